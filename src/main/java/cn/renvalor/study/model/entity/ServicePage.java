/*
 * Builds the string-keyed paging map of pageIndex and pageSize. Extra string entries can be
 * chained on, and the map keeps insertion order.
 */
package cn.renvalor.study.model.entity;

import com.andframe.api.Paging;

import java.util.LinkedHashMap;

public class ServicePage extends LinkedHashMap<String, Object> {

    public static ServicePage page(int index, int size) {
        ServicePage page = new ServicePage();
        page.put("pageIndex", index);
        page.put("pageSize", size);
        return page;
    }

    public static ServicePage from(Paging paging) {
        if (paging == null) {
            // No paging falls back to the first page with size 1000.
            return page(0, 1000);
        }
        ServicePage page = new ServicePage();
        page.put("pageIndex", paging.pageIndex());
        page.put("pageSize", paging.pageSize());
        return page;
    }

    /**
     * Returns this, unlike Map.put, so calls can chain.
     */
    public ServicePage put(String key, String value) {
        super.put(key, value);
        return this;
    }
}
