// Stand-in for com.andframe (not served): persistent app settings on a private cache.
package com.andframe.application;

import android.content.Context;

import com.andframe.caches.AfPrivateCacher;

public class AppSettings {

    public static final String KEY_AUTO_UPDATE = "KEY_AUTO_UPDATE";

    protected static AppSettings mInstance;

    protected AfPrivateCacher mShared;

    protected AppSettings(Context context) {
        mShared = new AfPrivateCacher(context, "AppSettings");
    }

    public static AppSettings getInstance() {
        if (mInstance == null) {
            mInstance = AfApp.get().newAppSetting();
        }
        return mInstance;
    }

    /** stores value unless the key already has one */
    public void setDefault(String key, Object value) {
        if (!mShared.contains(key)) {
            mShared.put(key, value);
        }
    }

    public boolean isAutoUpdate() {
        return mShared.getBoolean(KEY_AUTO_UPDATE, true);
    }

    public void setAutoUpdate(boolean auto) {
        mShared.put(KEY_AUTO_UPDATE, auto);
    }
}
