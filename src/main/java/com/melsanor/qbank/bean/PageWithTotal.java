/*
 * A page of records with a nullable total count and an update time string.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;
import java.util.List;

public class PageWithTotal<T> implements Serializable {

    public Integer total;
    public List<T> records;
    public String updateTime;

}
