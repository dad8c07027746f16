package com.telterel.util;

import android.content.Context;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.telterel.R;

/**
 * The one server setting: the string resource server_url replaces scheme and host of every
 * URL the app requests.
 */
public class ServerUrl {

    /** files up to this size go in one form upload (the resumable upload drops the port) */
    private static final int PUT_THRESHOLD = 64 * 1024 * 1024;

    /**
     * @return server_url without a trailing "/"
     */
    public static String base(Context context) {
        String base = context.getString(R.string.server_url).trim();
        // Trailing slashes go so that base + "/path" never gives a double slash; "x//" becomes
        // "x".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * @return url with its scheme and host[:port] replaced by server_url, path and query kept;
     *         urls other than http(s) unchanged
     */
    public static String swap(Context context, String url) {
        if (url == null) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        // Compared in lower case, so "HTTP" is swapped as well.
        String scheme = url.substring(0, schemeEnd).toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int restStart = url.length();
        // Host, port and user info end at the first '/', '?' or '#' after "://"; with none of them
        // the result is server_url alone.
        for (char c : new char[] { '/', '?', '#' }) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < restStart) {
                restStart = i;
            }
        }
        String rest = url.substring(restStart);
        // A query or fragment right after the host gets a "/" in front: "?q" becomes "/?q".
        if (rest.length() > 0 && rest.charAt(0) != '/') {
            rest = "/" + rest;
        }
        return base(context) + rest;
    }

    /**
     * @return the Qiniu configuration whose upload host is server_url
     */
    public static Configuration qiniuConfig(Context context) {
        // Files up to 64 * 1024 * 1024 = 67,108,864 bytes go in one form upload.
        return new Configuration.Builder()
                .zone(new Zone(new ServiceAddress(base(context)), null))
                .dns(null)
                .putThreshhold(PUT_THRESHOLD)
                .build();
    }
}
