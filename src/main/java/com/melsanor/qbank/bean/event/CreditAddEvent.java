/*
 * Event carrying an int record type for an added credit.
 */
package com.melsanor.qbank.bean.event;

public class CreditAddEvent {
    public int recordType;

    public CreditAddEvent(int recordType) {
        this.recordType = recordType;
    }
}
