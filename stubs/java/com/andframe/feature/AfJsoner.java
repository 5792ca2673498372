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

    public static String toJson(Object value) {
        return GSON.toJson(value);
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
