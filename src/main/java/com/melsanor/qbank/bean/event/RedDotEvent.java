/*
 * Event carrying a single boolean, bool, set by its constructor.
 */
package com.melsanor.qbank.bean.event;

public class RedDotEvent {
    public boolean bool =  false;

    public  RedDotEvent(boolean bool){  this.bool = bool;}
}
