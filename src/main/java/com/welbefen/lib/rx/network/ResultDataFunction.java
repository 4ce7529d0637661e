/*
 * Checks an ApiResponse code against the accepted list and returns only its data, throwing
 * ResultException for any other code.
 */
package com.welbefen.lib.rx.network;

import com.welbefen.lib.rx.callback.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

public class ResultDataFunction<T> implements Function {
    public static List<String> DEFAULT_CODES = new ArrayList<String>() {
        {
            add("0000");
        }
    };

    List<String> codes = null;

    @Override
    public Object apply(Object o) throws Exception {
        return extractData((ApiResponse) o);
    }

    public ResultDataFunction() {
        codes = new ArrayList<>();
        codes.addAll(DEFAULT_CODES);
    }

    /**
     * Null keeps the "0000" default; otherwise the given codes are copied in its place.
     */
    public ResultDataFunction(List<String> codes) {
        this();
        if (codes != null) {
            this.codes.clear();
            this.codes.addAll(codes);
        }
    }

    public T extractData(ApiResponse<T> response) throws Exception {
        if (!getCodes().contains(response.getCode())) {
            throw new ResultException(response);
        }
        // Data may be null here, unlike MapValueFunction, which rejects null data.
        return response.getData();
    }


    public List<String> getCodes() {
        return codes;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setCodes(List<String> codes) {
        this.codes = codes;
    }
}
