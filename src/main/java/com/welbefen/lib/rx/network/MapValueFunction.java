/*
 * Unwraps an ApiResponse whose data is a map and returns the entry under key, throwing
 * ResultException when the code is not accepted, the data is null or the key is absent.
 */
package com.welbefen.lib.rx.network;

import com.welbefen.lib.rx.callback.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Function;

public class MapValueFunction<T> implements Function {
    /**
     * Public and mutable; each constructor copies it, so later edits reach only instances built
     * afterwards.
     */
    public static List<String> DEFAULT_CODES = new ArrayList<String>() {
        {
            add("0000");
        }
    };

    List<String> codes = null;

    @Override
    public Object apply(Object o) throws Exception {
        return extractValue((ApiResponse) o);
    }

    public MapValueFunction() {
        codes = new ArrayList<>();
        codes.addAll(DEFAULT_CODES);
    }

    /**
     * A null codes list keeps the "0000" default; a non-null one replaces it.
     */
    public MapValueFunction(List<String> codes, String key) {
        this();
        if (codes != null) {
            this.codes.clear();
            this.codes.addAll(codes);
        }
        this.key = key;
    }

    public MapValueFunction(String key) {
        this(null,key);
    }

    public T extractValue(ApiResponse<Map<String, T>> response) throws Exception {
        if (!getCodes().contains(response.getCode())||response.getData() == null) {
            throw new ResultException(response);
        }

        // With data {"user": u} and key "user" this returns u; with key "name" it throws with
        // dataMissing true. A key mapped to null returns null.
        if (!response.getData().containsKey(key)) {
            throw new ResultException(response,true);
        }

        return response.getData().get(key);
    }

    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
