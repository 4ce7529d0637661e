/*
 * Pairs a PopupWindow with an Integer view ID in one mutable object, set together by the
 * constructor and changed separately by the setters; neither field is checked, so either may be
 * null.
 */
package com.welbefen.lib.bean;

import android.widget.PopupWindow;

public class PopupClickEvent {

    //气泡
    private PopupWindow popupWindow;
    //控件ID
    private Integer viewId;

    public PopupClickEvent(PopupWindow popupWindow, Integer viewId) {
        this.popupWindow = popupWindow;
        this.viewId = viewId;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public Integer getViewId() {
        return viewId;
    }

    public void setViewId(Integer viewId) {
        this.viewId = viewId;
    }
}
