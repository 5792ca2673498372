package com.nostra13.universalimageloader.cache.disc.impl.ext;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * The app's LRU disk cache (documents, images) with its current size. It sits in UIL's package
 * because the underlying DiskLruCache is package-private there.
 */
public class ApDiskCache extends LruDiskCache {

    public ApDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
        super(cacheDir, fileNameGenerator, cacheMaxSize);
    }

    /** Bytes the cached files take up now. */
    public long size() {
        return cache.size();
    }
}
