package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * One day of the study report: date in epoch milliseconds as text, rate a number as text.
 */
public class DailyReport implements Serializable {
    private String date;
    private String rate;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
