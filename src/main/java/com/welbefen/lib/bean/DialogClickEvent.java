/*
 * Pairs a Dialog with an Integer view ID in one mutable object; the constructor sets both, each
 * has its own getter and setter, and neither is checked for null.
 */
package com.welbefen.lib.bean;

import android.app.Dialog;

public class DialogClickEvent {

    //对话框
    private Dialog dialog;
    //控件ID
    private Integer viewId;

    public DialogClickEvent(Dialog dialog, Integer viewId) {
        this.dialog = dialog;
        this.viewId = viewId;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Integer getViewId() {
        return viewId;
    }

    public void setViewId(Integer viewId) {
        this.viewId = viewId;
    }
}
