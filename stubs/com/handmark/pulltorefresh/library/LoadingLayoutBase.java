// Stand-in for LoadingLayoutBase of the Android-PullToRefresh fork the app uses
// (com.handmark.pulltorefresh.library, not served by any registry): not the library itself, but
// the base of the header/footer shown while pulling and refreshing, written from the app's
// subclass (HeaderLoadingLayout) and its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class LoadingLayoutBase extends FrameLayout {

    public LoadingLayoutBase(Context context) {
        super(context);
    }

    /** Height of the visible content; pulling past it means "release to refresh". */
    public abstract int getContentSize();

    /** The user pulls, not yet far enough. */
    public abstract void pullToRefresh();

    /** Pulled far enough: releasing now refreshes. */
    public abstract void releaseToRefresh();

    /** How far the user has pulled, as a share of getContentSize(). */
    public abstract void onPull(float scaleOfLayout);

    public abstract void refreshing();

    public abstract void reset();

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);

    /** Makes the children invisible (another layout shows the refresh instead). */
    public void hideAllViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Undoes hideAllViews. */
    public void showInvisibleViews() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.INVISIBLE) {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }
}
