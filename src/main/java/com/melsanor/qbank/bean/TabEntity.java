/*
 * Supplies a tab's title, its selected and unselected icon resource ids, and a selected-icon URL
 * through the TabIconSource methods.
 */
package com.melsanor.qbank.bean;

import com.melsanor.qbank.common.TabIconSource;

public class TabEntity implements TabIconSource {
    String mTitle;
    /**
     * Both icon ids start at -1, and the title-only constructor leaves them there with a null URL,
     * so -1 marks a tab given no icon.
     */
    int mIconSelectId = -1;
    int mIconUnselectId = -1;
    String mIconSelectUrl;

    public TabEntity(String title) {
        mTitle = title;
    }

    public TabEntity(String title, int iconSelectId,int iconUnselectId, String iconSelectUrl) {
        mTitle = title;
        mIconSelectId = iconSelectId;
        mIconUnselectId = iconUnselectId;
        this.mIconSelectUrl = iconSelectUrl;
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return mIconSelectId;
    }

    @Override
    public int getTabUnselectedIcon() {
        return mIconUnselectId;
    }

    @Override
    public String getIconSelectUrl() {
        return mIconSelectUrl;
    }
}
