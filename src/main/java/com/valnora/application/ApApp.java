package com.valnora.application;

import com.andframe.application.AfApp;
import com.andframe.application.AppSettings;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnora.annotation.statusbar.StatusBarTranslucent;

import java.io.File;

/**
 * Application base of the com.valnora layer: sets up the image loader (with its disk cache) and
 * gives the app-wide defaults of the layer's pages.
 */
public class ApApp extends AfApp {

    private ApDiskCache mImageDiskCache;

    public static ApApp getApp() {
        return (ApApp) get();
    }

    @Override
    protected void initApp() throws Exception {
        super.initApp();
        File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // 100 * 1024 * 1024 bytes of downloaded images, under MD5 file names
        mImageDiskCache = new ApDiskCache(new File(cacheDir, "images"), new Md5FileNameGenerator(), 100 * 1024 * 1024);
        if (ImageLoader.getInstance().isInited()) {
            // a new application object (e.g. a restart in the same VM) brings its own cache
            ImageLoader.getInstance().destroy();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(mImageDiskCache).defaultDisplayImageOptions(options).build());
    }

    /** the disk cache of the images shown by the image loader */
    public ApDiskCache getImageDiskCache() {
        return mImageDiskCache;
    }

    /** The status bar of the pages without @StatusBarTranslucent; null: pages do not draw under it. */
    public StatusBarTranslucent defaultStatusBarTranslucent() {
        return null;
    }

    @Override
    public AppSettings newAppSetting() {
        return new ApAppSettings(this);
    }
}
