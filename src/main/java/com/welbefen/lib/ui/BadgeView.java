/*
 * Wraps a count TextView around a target view. setTargetView detaches the badge from any earlier
 * target, then adds it over the new one, either directly into a FrameLayout parent or into a new
 * FrameLayout that takes the target's place. The gravity and margin setters edit the
 * FrameLayout.LayoutParams set in the constructor.
 */
package com.welbefen.lib.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count shown over a corner of another view. setTargetView puts the target into a FrameLayout
 * (its own parent when that is one) and adds the badge on top of it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // FrameLayout params with top-right gravity, so by default the badge sits in the target's
        // top-right corner.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        int padding = dp(5);
        setPadding(padding, 0, padding, 0);
    }

    public void setTargetView(View target) {
        // Detaching first keeps the badge on one target at a time. A null target leaves it
        // detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // Added as the last child, so the FrameLayout draws it above the target.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The container takes the target's index and layout params, so the parent lays it out
            // where the target was. The target then fills the container. A target with no parent
            // gets no badge.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            container.setLayoutParams(params);
            target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(target);
            container.addView(this);
            parent.addView(container, index);
        }
    }

    public void setBadgeGravity(int gravity) {
        // The cast relies on the FrameLayout params set in the constructor.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Rounded background; radius in dp.
     */
    public void setBadgeBackground(int radius, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(radius));
        background.setColor(color);
        setBackground(background);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(params);
    }

    /**
     * Shows the count; a count of 0 or less hides the badge.
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // The text is still updated when the count is 0 or below; only the visibility changes.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private int dp(float value) {
        // Converts dp to pixels and rounds half up. At density 1.5, 5dp gives 7.5 + 0.5, truncated
        // to 8.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()) + 0.5f);
    }
}
