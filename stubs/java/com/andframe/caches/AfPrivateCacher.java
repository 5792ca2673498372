// Stand-in for com.andframe (not served): Cacher on private SharedPreferences, values as JSON (Gson).
package com.andframe.caches;

import android.content.Context;
import android.content.SharedPreferences;

import com.andframe.api.Cacher;
import com.andframe.feature.AfJsoner;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;

public class AfPrivateCacher implements Cacher {

    protected final SharedPreferences mShared;

    public AfPrivateCacher(Context context, String name) {
        mShared = context.getSharedPreferences(name == null || name.isEmpty() ? "AfPrivateCacher" : name, Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            mShared.edit().putString(key, AfJsoner.toJson(value)).apply();
        }
    }

    @Override
    public void putList(String key, List<?> list) {
        put(key, list);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return get(key, null, type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue, Class<T> type) {
        String json = mShared.getString(key, null);
        if (json == null) {
            return defValue;
        }
        try {
            T value = (T) AfJsoner.GSON.fromJson(json, (Class<Object>) boxed(type));
            return value == null ? defValue : value;
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public <T> List<T> getList(String key, Class<T> type) {
        // Never null: a missing or unreadable list is an empty one.
        String json = mShared.getString(key, null);
        try {
            List<T> list = json == null ? null : AfJsoner.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public String getString(String key, String defValue) {
        return get(key, defValue, String.class);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return get(key, defValue, Boolean.class);
    }

    @Override
    public int getInt(String key, int defValue) {
        return get(key, defValue, Integer.class);
    }

    @Override
    public Date getDate(String key, Date defValue) {
        return get(key, defValue, Date.class);
    }

    @Override
    public boolean contains(String key) {
        return mShared.contains(key);
    }

    @Override
    public void remove(String key) {
        mShared.edit().remove(key).apply();
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        return type;
    }
}
