package com.welbefen.lib.rx.network;

import io.a.f.h;
import io.a.l_2;

/**
 * Turns an upstream error into an error stream after passing it through ErrorConverter.
 */
public class ErrorFunction<T> implements h {
    @Override
    public Object apply(Object o) throws Exception {
        // Input that is not a Throwable fails with ClassCastException.
        return toErrorObservable((Throwable) o);
    }

    public l_2<T> toErrorObservable(Throwable exception) throws Exception {
        return l_2.b(ErrorConverter.convert(exception));
    }

}
