package com.welbefen.lib.pulltorefresh.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Settings for a list shown inside another scrolling list: fixed size, no nested scrolling and
 * no over-scroll glow, so the outer list keeps the vertical drag.
 */
public class RecyclerViewHelper {

    public void configure(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
