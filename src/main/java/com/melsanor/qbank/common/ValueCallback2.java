/*
 * Generic single-method callback that receives one value of type T.
 */
package com.melsanor.qbank.common;

public interface ValueCallback2<T> {
    void accept(T t);
}
