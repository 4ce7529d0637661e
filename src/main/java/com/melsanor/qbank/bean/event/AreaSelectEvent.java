/*
 * Event carrying the selected City in a public field.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.City;

public class AreaSelectEvent {
    public City city;

    public AreaSelectEvent(City city) {
        this.city = city;
    }
}
