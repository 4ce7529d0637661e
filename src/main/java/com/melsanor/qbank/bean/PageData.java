/*
 * Carries one page of results: an offset and size, the list of items, and an optional map of extra
 * keyed values. The map is created on the first put, and get and remove treat a missing map as
 * empty, so callers never need to create it.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageData<T> implements Serializable {

    public int offset;
    public int size;
    public List<T> data;

    public Map<String,Object> map;

    public PageData(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }

    public PageData(int offset, int size, List<T> data) {
        this.offset = offset;
        this.size = size;
        this.data = data;
    }

    public PageData(int offset, int size, List<T> data, Map<String, Object> map) {
        this.offset = offset;
        this.size = size;
        this.data = data;
        this.map = map;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * The first put on a PageData built without a map creates a HashMap; a map already given by
     * setMap or a constructor is reused.
     */
    public void put(String key, Object value) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, value);
    }

    public void remove(String key) {
        if (map != null) {
            map.remove(key);
        }
    }

    public Object get(String key) {
        return map == null ? null : map.get(key);
    }
}
