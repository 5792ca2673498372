/*
 * Builds form fields for uploaded image ids as a map that keeps insertion order.
 */
package cn.renvalor.study.model.entity;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Form fields for uploaded images: "imgUrls" holds their ids joined with ",".
 */
public class ServiceImageUrls extends LinkedHashMap<String, Object> {

    public static ServiceImageUrls from(List<String> images) {
        ServiceImageUrls urls = new ServiceImageUrls();
        urls.add("imgUrls", images);
        return urls;
    }

    /**
     * Null or empty ids add no key at all, so the field is left out. For example, [a, b] puts
     * "a,b".
     */
    protected void add(String key, List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            put(key, TextUtils.join(",", ids));
        }
    }
}
