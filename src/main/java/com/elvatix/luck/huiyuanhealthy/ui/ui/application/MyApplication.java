/*
 * Starts process-wide services once, when the application is created: it stores itself as a static
 * instance, caches the screen size in pixels, initialises the Ioc view injection and configures
 * the global image loader. Other code reads these statics after onCreate; before that the instance
 * is null and the sizes are zero. getOptions builds fresh per-call display options that add a
 * placeholder image on top of the same caching and decoding settings.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.android.pc.ioc.app.Ioc;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static int screenWidth;
    public static int screenHeight;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Read once per process, so the sizes reflect the orientation at start and are not updated
        // here on rotation.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // view injection of @InjectLayer/@InjectView/@InjectInit screens
        Ioc.init(this);
        // Default for every load that passes no options of its own: cache in memory and on disk,
        // and decode as RGB_565, two bytes per pixel with no alpha instead of four.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** image options showing placeholderRes while loading, for an empty uri and on failure */
    public DisplayImageOptions getOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
