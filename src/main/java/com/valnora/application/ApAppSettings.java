/*
 * Settings singleton that adds an auto-update flag, stored under one key through the
 * shared-preferences wrapper. settings() creates the instance lazily through the application's
 * factory and then casts it, so that factory must return this subclass.
 */
package com.valnora.application;

import android.content.Context;

import com.andframe.application.AfApp;
import com.andframe.application.AppSettings;

public class ApAppSettings extends AppSettings {

    public static final String KEY_BL_ISAUTOUPDATE = "KEY_BL_ISAUTOUPDATE";

    protected ApAppSettings(Context context) {
        super(context);
        setDefault(KEY_BL_ISAUTOUPDATE, true);
    }

    public static ApAppSettings settings() {
        if (mInstance == null) {
            mInstance = AfApp.get().newAppSetting();
        }
        return (ApAppSettings) mInstance;
    }

    @Override
    public boolean isAutoUpdate() {
        return mShared.get(KEY_BL_ISAUTOUPDATE, false, boolean.class);
    }

    @Override
    public void setAutoUpdate(boolean check) {
        mShared.put(KEY_BL_ISAUTOUPDATE, check);
    }
}
