package com.melsanor.qbank.bean;

/**
 * A menu row: a section header (title and type only) or an item with id and icon. left, top, right
 * and bottom are the row's spacing, set while laying out the grid; data is what the row shows.
 */
public class MenuInfo {
    public int id;
    public String title;
    public int type;
    public int icon;
    public int left;
    public int top;
    public int right;
    public int bottom;
    private String subTitle;
    private Object data;

    public MenuInfo(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public MenuInfo(int id, String title, int type, int icon) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
