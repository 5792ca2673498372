// Stand-in for com.andframe (not served): JSON helpers on Gson.
package com.andframe.feature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class AfJsoner {

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /** an anonymous subclass (a model filled in its initializer) is written as the model it extends */
    public static String toJson(Object value) {
        Class<?> type = value == null ? null : value.getClass();
        while (type != null && type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        return type == null ? GSON.toJson(value) : GSON.toJson(value, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /** whole numbers stay whole, so a form field reads 1 and not 1.0 */
    public static Map<String, Object> toMap(Object model) {
        return GSON.newBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                .fromJson(GSON.toJson(model), new TypeToken<Map<String, Object>>() {}.getType());
    }

    /** JSON round trip of src into another type */
    public static <T> T clone(Object src, Class<T> type) {
        return GSON.fromJson(GSON.toJson(src), type);
    }
}
