// Stand-in for com.andframe (not served): a persistent key/value store of JSON-serialised values.
package com.andframe.api;

import java.util.Date;
import java.util.List;

public interface Cacher {
    /** null removes the key */
    void put(String key, Object value);
    void putList(String key, List<?> list);
    <T> T get(String key, Class<T> type);
    <T> T get(String key, T defValue, Class<T> type);
    <T> List<T> getList(String key, Class<T> type);
    String getString(String key, String defValue);
    boolean getBoolean(String key, boolean defValue);
    int getInt(String key, int defValue);
    Date getDate(String key, Date defValue);
    boolean contains(String key);
    void remove(String key);
}
