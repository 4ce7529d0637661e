/*
 * Passes an ApiResponse through unchanged when its code is in the accepted list and throws a
 * ResultException built from it otherwise, so later stages see only accepted responses.
 */
package com.welbefen.lib.rx.network;

import com.welbefen.lib.rx.callback.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

public class ResultFunction<T extends ApiResponse> implements Function {
    public static List<String> DEFAULT_CODES = new ArrayList<String>() {
        {
            add("0000");
        }
    };

    List<String> codes = null;

    @Override
    public Object apply(Object o) throws Exception {
        // Unchecked cast; an input that is not an ApiResponse fails with ClassCastException when
        // checkResult is called.
        return checkResult((T) o);
    }

    public ResultFunction() {
        codes = new ArrayList<>();
        codes.addAll(DEFAULT_CODES);
    }

    /**
     * Null keeps the "0000" default; any other list is copied in its place.
     */
    public ResultFunction(List<String> codes) {
        this();
        if (codes != null) {
            this.codes.clear();
            this.codes.addAll(codes);
        }
    }

    public T checkResult(T response) throws Exception {
        if (!getCodes().contains(response.getCode())) {
            throw new ResultException(response);
        }
        return response;
    }


    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }
}
