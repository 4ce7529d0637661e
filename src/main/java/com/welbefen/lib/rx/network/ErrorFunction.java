/*
 * Maps a throwable to a Flowable that fails at once with whatever ErrorConverter.convert returns;
 * apply casts its raw argument to Throwable.
 */
package com.welbefen.lib.rx.network;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

public class ErrorFunction<T> implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        return toErrorObservable((Throwable) o);
    }

    public Flowable<T> toErrorObservable(Throwable exception) throws Exception {
        return Flowable.error(ErrorConverter.convert(exception));
    }

}
