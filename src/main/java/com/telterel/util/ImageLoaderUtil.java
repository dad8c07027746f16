package com.telterel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Wrapper of Universal Image Loader. init(Context) configures ImageLoader once (the
 * Application calls it); http(s) images are fetched from server_url (ServerUrl.swap), while
 * the caches keep the original URI.
 */
public class ImageLoaderUtil {

    private static ImageLoaderUtil instance;

    private final DisplayImageOptions defaultOptions;
    private final DisplayImageOptions preloadOptions;

    private ImageLoaderUtil() {
        // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha; power-of-two sampling
        // decodes large images at a half, a quarter and so on.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Preloading skips the memory cache so it doesn't push out images on screen; only the disk
        // copy is kept.
        preloadOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    /**
     * Configures ImageLoader (memory and disk cache, downloader through server_url); does
     * nothing when it is configured already.
     */
    public static synchronized void init(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // Repeated calls are no-ops, so any component may call init.
        if (loader.isInited()) {
            return;
        }
        // The application context keeps the loader from holding an Activity.
        Context appContext = context.getApplicationContext();
        // Disk cache: 50 * 1024 * 1024 = 52,428,800 bytes and at most 500 files; memory keeps one
        // decoded size per URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(500)
                .imageDownloader(new ServerUrlDownloader(appContext))
                .defaultDisplayImageOptions(getInstance().defaultOptions)
                .build();
        loader.init(config);
    }

    /**
     * Shows the image at uri (http, file://, drawable://id) in imageView.
     */
    public void displayImg(ImageView imageView, String uri, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public void displayImg(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, defaultOptions);
    }

    /**
     * Loads the image at uri into the disk cache in the background.
     */
    public void loadImgASync(String uri) {
        ImageLoader.getInstance().loadImage(uri, preloadOptions, null);
    }

    /**
     * Fetches http(s) images from server_url instead of the host named in the URI.
     */
    static class ServerUrlDownloader extends BaseImageDownloader {

        ServerUrlDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            // Only the connection uses the swapped URL; the URI passed in stays the cache key.
            return super.createConnection(ServerUrl.swap(context, url), extra);
        }
    }
}
