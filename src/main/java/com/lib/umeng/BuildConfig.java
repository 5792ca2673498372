package com.lib.umeng;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.lib.umeng";
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.lib.umeng";
}
