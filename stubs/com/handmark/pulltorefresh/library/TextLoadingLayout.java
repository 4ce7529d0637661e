// Part of the stand-in for the Android-PullToRefresh fork (com.handmark.pulltorefresh.library, not
// served by any registry): not the library itself. The default loading layout: one line of text at
// the edge next to the list, telling the pull state.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

class TextLoadingLayout extends LoadingLayoutBase {
    private final TextView label;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    TextLoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        boolean start = mode == PullToRefreshBase.Mode.PULL_FROM_START;
        pullLabel = start ? "下拉刷新" : "上拉加载更多";
        releaseLabel = start ? "松开刷新" : "松开加载";
        refreshingLabel = start ? "正在刷新..." : "正在加载...";
        label = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                start ? Gravity.BOTTOM : Gravity.TOP));
        reset();
    }

    @Override
    public int getContentSize() {
        return label.getHeight();
    }

    @Override
    public void pullToRefresh() {
        label.setText(pullLabel);
    }

    @Override
    public void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    /**
     * Ignores the pull distance, so the text changes only on the state calls; the library's own
     * default loading layouts also show an image that turns or flips as the user pulls.
     */
    @Override
    public void onPull(float scaleOfLayout) {
    }

    @Override
    public void refreshing() {
        label.setText(refreshingLabel);
    }

    @Override
    public void reset() {
        label.setText(pullLabel);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }
}
