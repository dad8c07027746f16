// Stand-in for the EZVIZ open SDK (com.videogo.openapi.EzvizAPI), written for this app; not the real SDK.
package com.videogo.openapi;

import android.content.Context;

/**
 * Keeps the access token of the video service; talks to no server.
 */
public class EzvizAPI {

    private static final EzvizAPI INSTANCE = new EzvizAPI();

    private volatile String accessToken;

    private EzvizAPI() {
    }

    /** Called once by the Application; the app key is not needed without a server. */
    public static void init(Context application, String appKey) {
    }

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
