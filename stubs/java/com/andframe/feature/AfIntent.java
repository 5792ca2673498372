// Stand-in for com.andframe (not served): Intent that takes key/value extras of any type.
package com.andframe.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AfIntent extends Intent {

    public AfIntent() {
    }

    public AfIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    public AfIntent(Context context, Class<?> clazz) {
        super(context, clazz);
    }

    public AfIntent(Context context, Class<? extends Activity> clazz, Object... keyValues) {
        super(context, clazz);
        putKeyVaules(keyValues);
    }

    public AfIntent put(String key, Object value) {
        Bundle extras = new Bundle();
        AfBundle.putValue(extras, key, value);
        if (value == null) {
            removeExtra(key);
        } else {
            putExtras(extras);
        }
        return this;
    }

    public AfIntent putKeyVaules(String key, Object value) {
        return put(key, value);
    }

    /** key1, value1, key2, value2 ... */
    public AfIntent putKeyVaules(Object... keyValues) {
        if (keyValues != null) {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        }
        return this;
    }

    public <T> T get(String key, Class<T> type) {
        Bundle extras = getExtras();
        return extras == null ? null : AfBundle.convert(extras.get(key), type);
    }

    public AfIntent newTask() {
        addFlags(FLAG_ACTIVITY_NEW_TASK);
        return this;
    }
}
