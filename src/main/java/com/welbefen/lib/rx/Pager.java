/*
 * Holds one page of results with its paging counters; toString reports page, pageCount, rows and
 * rowCount, but not list.
 */
package com.welbefen.lib.rx;

import java.io.Serializable;
import java.util.List;

public class Pager<T> implements Serializable {

    public Pager() {
    }


    public int rows;
    public int page;
    public int pageCount;
    public List<T> list;
    public int rowCount;

    @Override
    public String toString() {
       return "当前页：" + this.page + "，总共：" + this.pageCount + "页，每页"+this.rows+"条，总共"+this.rowCount+"条";
    }
}
