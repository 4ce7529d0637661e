// Stand-in for BubbleView's BubbleLinearLayout (com.github.library.bubbleview, not served by any
// registry): not the library itself, but a LinearLayout on a speech-bubble background.
package com.github.library.bubbleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BubbleLinearLayout extends LinearLayout {
    private final float density = getResources().getDisplayMetrics().density;

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) (8 * density));
        setUpBubbleDrawable();
    }

    /** Builds the bubble background again (the menu calls this before each show). */
    public void setUpBubbleDrawable() {
        setBackground(new BubbleDrawable(Color.WHITE, 6 * density, 8 * density));
    }
}
