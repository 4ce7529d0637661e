/*
 * Footer view for loading more items, with two states. The loading state shows the loading text,
 * plus an animated image when showCat is set. The end state stops the animation, sets the end text
 * and image, and hides the whole footer with GONE. The constructor inflates the layout, pins the
 * inner frame to the top and starts the animation. setTexts and setShowCat only store values,
 * which the next startLoading or showEnd applies. isLoading reports which of the two ran last.
 */
package com.welbefen.lib.pulltorefresh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.lib.pulltorefresh.R;

/*
 * 上拉加载更多的布局封装
 */
public class FooterLoadingLayout extends FrameLayout {
    private ImageView catImage;
    private TextView textView;
    private FrameLayout innerLayout;
    private AnimationDrawable catAnimation;
    /**
     * True after construction and after startLoading; false after showEnd.
     */
    private boolean loading = true;
    private boolean showCat = false;

    private String loadingText = "加载中...";
    private String endText = "已加载全部";

    private int loadingTextColor = Color.parseColor("#323744");
    /**
     * The end text is transparent, and showEnd also hides the footer.
     */
    private int endTextColor = Color.TRANSPARENT;

    public FooterLoadingLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.footer_loadinglayout, this);
        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        catImage = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_cat);
        textView = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_tv);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
        // This edits, in place, the params the inner frame got from inflation.
        lp.gravity = Gravity.TOP;
        catImage.setImageResource(R.drawable.refreshing_footer_anim);
        catAnimation = (AnimationDrawable) catImage.getDrawable();
        loading = true;
        // The animation starts here, before any startLoading call has decided whether the image is
        // shown.
        catAnimation.start();
    }

    public void setShowCat(boolean showCat) {
        this.showCat = showCat;
    }

    /**
     * Resolves both string resources with the view's context, then stores them as setTexts does.
     */
    public void setTextResources(boolean showCat,@StringRes int loadingText,@StringRes int endText){
        setTexts(showCat,getContext().getString(loadingText), getContext().getString(endText));
    }

    public void setTexts(boolean showCat,String loadingText,String endText){
        this.showCat = showCat;
        this.loadingText = loadingText;
        this.endText = endText;
    }

    public void startLoading() {
        // showEnd and the no-image branch below drop the animation, and showEnd also swaps in a
        // static image, so the animated drawable is loaded again here.
        if(catAnimation==null) {
            catImage.setImageResource(R.drawable.refreshing_footer_anim);
            catAnimation = (AnimationDrawable) catImage.getDrawable();
        }
        textView.setText(loadingText);
        textView.setTextColor(loadingTextColor);
        // When showCat is false, the animation is stopped and discarded, and the image is removed
        // from layout.
        if (showCat) {
            if(catAnimation != null)
                catAnimation.start();
            catImage.setVisibility(VISIBLE);
        } else {
            if(catAnimation != null) {
                catAnimation.stop();
                catAnimation = null;
            }
            catImage.setVisibility(GONE);
        }
        loading = true;
        this.setVisibility(VISIBLE);
    }

    public void showEnd() {
        if(catAnimation != null) {
            catAnimation.stop();
            catAnimation = null;
        }
        loading = false;
        textView.setText(endText);
        textView.setTextColor(endTextColor);
        // After this static image replaces the animated drawable, the next startLoading reloads
        // the animation.
        catImage.setImageResource(R.mipmap.tm_load_cat_end);
        if (showCat) {
            catImage.setVisibility(VISIBLE);
        } else {
            catImage.setVisibility(GONE);
        }
        // GONE removes the footer from layout; only startLoading makes it visible again.
        this.setVisibility(GONE);
    }

    public boolean isLoading() {
        return loading;
    }
}
