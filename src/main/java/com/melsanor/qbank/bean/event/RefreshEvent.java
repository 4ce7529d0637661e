/*
 * Event with an optional Bundle; the no-argument constructor leaves it null.
 */
package com.melsanor.qbank.bean.event;

import android.os.Bundle;

public class RefreshEvent {
    public Bundle bundle;

    public RefreshEvent(){}
    public RefreshEvent(Bundle bundle){this.bundle = bundle;}
}
