/*
 * Adds to Pager an extra payload of a second type; toString prints only the inherited counters,
 * not data.
 */
package com.welbefen.lib.rx;

import java.io.Serializable;

public class PagerWithData<T,R> extends Pager<T> implements Serializable {

    public PagerWithData() {
    }

   public R data;

    @Override
    public String toString() {
        return "当前页：" + this.page + "，总共：" + this.pageCount + "页，每页"+this.rows+"条，总共"+this.rowCount+"条";
    }
}
