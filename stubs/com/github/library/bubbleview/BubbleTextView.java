// Stand-in for BubbleView's BubbleTextView (com.github.library.bubbleview, not served by any
// registry): not the library itself, but a TextView on a speech-bubble background.
package com.github.library.bubbleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView {
    private final float density = getResources().getDisplayMetrics().density;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // room for the arrow below the text
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) (8 * density));
        setUpBubbleDrawable();
    }

    /** Builds the bubble background again (after a size or style change). */
    public void setUpBubbleDrawable() {
        setBackground(new BubbleDrawable(Color.parseColor("#CC333333"), 6 * density, 8 * density));
    }
}
