package com.melsanor.qbank.bean.event;

/**
 * Asks the screen of the given simple class name to load its list.
 */
public class ListLoadEvent {
    private String name;

    public ListLoadEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
