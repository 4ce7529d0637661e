/*
 * Pull-to-refresh header on LoadingLayoutBase, showing one text label and a bike image. The pull
 * library calls pullToRefresh, releaseToRefresh, refreshing and reset as the gesture goes on. The
 * first two change only the label. refreshing also loads and starts the animated drawable, and
 * reset stops it and shows the static frame. The constructor loads the three default labels from
 * string resources, then calls reset so the static image is in place before the first pull.
 */
package com.welbefen.lib.pulltorefresh.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.lib.pulltorefresh.R;
import com.handmark.pulltorefresh.library.LoadingLayoutBase;

/*
 * 下拉刷新的布局封装
 */
public class HeaderLoadingLayout extends LoadingLayoutBase {
    private ImageView bikeImage;
    private TextView textView;
    private FrameLayout innerLayout;
    private AnimationDrawable bikeAnimation;
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    public HeaderLoadingLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.header_loadinglayout, this);
        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        textView = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_text);
        bikeImage = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_bike);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        pullLabel = context.getString(R.string.tmall_pull_label);
        refreshingLabel = context.getString(R.string.tmall_refreshing_label);
        releaseLabel = context.getString(R.string.tmall_release_label);
        reset();
    }

    /**
     * Returns the inner frame's height, which is 0 until layout has run.
     */
    @Override
    public int getContentSize() {
        return innerLayout.getHeight();
    }

    @Override
    public void pullToRefresh() {
        textView.setText(pullLabel);
    }

    @Override
    public void releaseToRefresh() {
        textView.setText(releaseLabel);
    }


    /**
     * The pull scale is ignored, so the image does not follow the pull distance.
     */
    @Override
    public void onPull(float scaleOfLayout) {
        // no-op
    }

    @Override
    public void refreshing() {
        textView.setText(refreshingLabel);
        // reset() drops the animation, so each refresh loads the animated drawable again.
        if(bikeAnimation==null) {
            bikeImage.setImageResource(R.drawable.refreshing_header_anim);
            bikeAnimation = (AnimationDrawable)bikeImage.getDrawable();
        }
        bikeAnimation.start();
    }

    @Override
    public void reset() {
        if(bikeAnimation!=null) {
            bikeAnimation.stop();
            // Cleared so that refreshing() reloads the animated drawable, since the static image set next
            // replaces it in the view.
            bikeAnimation = null;
        }
        bikeImage.setImageResource(R.mipmap.tm_mui_bike_1);
    }

    /**
     * The setters only store labels. The visible text changes on the next pullToRefresh(), releaseToRefresh() or refreshing() call.
     */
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
