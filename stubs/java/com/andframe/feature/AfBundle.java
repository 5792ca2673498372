// Stand-in for com.andframe (not served): Bundle wrapper that stores any object (models as JSON).
package com.andframe.feature;

import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Type;

public class AfBundle {

    protected final Bundle mBundle;

    public AfBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public AfBundle put(String key, Object value) {
        putValue(mBundle, key, value);
        return this;
    }

    public <T> T get(String key, Class<T> type) {
        return convert(mBundle.get(key), type);
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** Strings, primitives and Parcelables go in as they are; anything else as JSON text. */
    public static void putValue(Bundle bundle, String key, Object value) {
        if (value == null) {
            bundle.remove(key);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Short) {
            bundle.putShort(key, (Short) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (Byte) value);
        } else if (value instanceof Character) {
            bundle.putChar(key, (Character) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else {
            bundle.putString(key, AfJsoner.toJson(value));
        }
    }

    /** Turns a stored value back into the wanted type (JSON text is parsed, numbers are converted). */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw.isPrimitive()) {
            raw = boxed(raw);
        }
        if (raw.isInstance(value) && (type instanceof Class || !(value instanceof String))) {
            return (T) value;
        }
        if (value instanceof Number && Number.class.isAssignableFrom(raw)) {
            Number n = (Number) value;
            if (raw == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (raw == Long.class) return (T) Long.valueOf(n.longValue());
            if (raw == Float.class) return (T) Float.valueOf(n.floatValue());
            if (raw == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (raw == Short.class) return (T) Short.valueOf(n.shortValue());
            if (raw == Byte.class) return (T) Byte.valueOf(n.byteValue());
        }
        if (raw == String.class) {
            return (T) value.toString();
        }
        if (value instanceof String) {
            return AfJsoner.fromJson((String) value, type);
        }
        return AfJsoner.fromJson(AfJsoner.toJson(value), type);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof java.lang.reflect.ParameterizedType) {
            return (Class<?>) ((java.lang.reflect.ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Class<?> boxed(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }
}
