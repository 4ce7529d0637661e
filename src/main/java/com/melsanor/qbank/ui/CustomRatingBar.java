/*
 * Rating bar made of five ImageView stars in a horizontal row; ratings may be fractional, and a
 * fractional star is shown partly full. initView creates the stars from the styled size and gap
 * and installs a touch listener that maps finger position to a whole-star rating, and setClickOnly
 * can swap it for per-star click listeners. Every path that changes the rating, whether touch,
 * click or setRating, goes through updateStars, which redraws the stars, stores the value and
 * notifies the listener.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsanor.qbank.R;

import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout implementation of a rating bar with partial star ratings like 2.5/5.0
 * and a custom star size / gap.
 */
public class CustomRatingBar extends LinearLayout {
    private static final int DEFAULT_ORIENTATION = LinearLayout.HORIZONTAL;
    private Bitmap fullStarBitmap;
    private Bitmap emptyStarBitmap;
    /**
     * Number of stars created and redrawn; the loops and the touch math compare against it as a
     * float.
     */
    private float starCount = 5.0f;
    private float starSize;
    private float starMargin;
    private float rating;
    private List<ImageView> starViews = new ArrayList<ImageView>();
    private OnRatingBarChangeListener changeListener;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_ORIENTATION);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int orientation) {

        super(context, attrs, orientation);
        initView(context, attrs);
    }

    // initialize stars to starviews
    private void initView(final Context context, final AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
        // Index 0 of the CustomRatingBar styleable is the gap between stars and index 1 the star
        // size, both in pixels and 0 when unset.
        starMargin = arr.getDimension(0, 0f);
        starSize = arr.getDimension(1, 0f);
        arr.recycle();
        for (int i = 0; i < starCount; i++) {
            ImageView iV = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams =
                    new LayoutParams((int) starSize, (int) starSize);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // The tag holds the zero-based star index, which the click listener reads back, plus
            // one, as the rating.
            iV.setTag(i);
            iV.setImageResource(R.drawable.ic_star_empty);
            if (i > 0) {
                // Only stars after the first get the gap as a left margin, so the row has no
                // leading space.
                layoutParams.setMargins((int) starMargin, 0, 0, 0);
            }else {
                layoutParams.setMargins(0,0,0,0);
            }
            iV.setLayoutParams(layoutParams);
            starViews.add(iV);
            addView(iV);
        }
        setOnTouchListener(touchListener);
    }

    // set onRaingBarChangeListener to interact with movement and click events
    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Passing false leaves the current listeners as they are; passing true removes dragging and
     * makes each star set the rating to its own position.
     */
    public void setClickOnly(final boolean clickOnly) {
        if (clickOnly) {
            setOnTouchListener(null);
            // click star view can set star
            for (ImageView starView : starViews) {
                starView.setOnClickListener(clickListener);
            }
        }
    }

    public float getRating() {
        return rating;
    }

    /**
     * Goes through updateStars, so the listener is notified for programmatic changes too.
     */
    public void setRating(final float rating) {
        updateStars(rating);
    }

    private void updateStars(float newRating) {

        // E.g. 2.5 gives floor 2 and diff 0.5: stars 0 and 1 full, star 2 drawn half full, stars 3
        // and 4 empty.
        int rating_index = (int) Math.floor(newRating);
        int ceil_index = (int) Math.ceil(newRating);

        float diff = newRating - rating_index;

        for (int i = 0; i < starCount; i++) {
            starViews.get(i).setImageResource(i < rating_index ? R.drawable.ic_star_full : R.drawable.ic_star_empty);
        }

        if (diff > 0) {

            if (fullStarBitmap == null) {

                fullStarBitmap =
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_full);
                emptyStarBitmap =
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_empty);
            }

            int width = fullStarBitmap.getWidth();
            int height = fullStarBitmap.getHeight();

            // The partial star is composed by drawing the empty star, then the full star clipped
            // to the left diff fraction of the width; with a 60 px bitmap and diff 0.5 the left 30
            // px show full.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // get a part star bitmap
            canvas.drawBitmap(emptyStarBitmap, 0, 0, null);
            canvas.clipRect(0, 0, width * diff, height);
            canvas.drawBitmap(fullStarBitmap, 0, 0, null);
            canvas.save();
            starViews.get(rating_index).setImageBitmap(bitmap);

            // The decoded bitmaps are freed after each composition and decoded again on the next
            // fractional rating.
            fullStarBitmap.recycle();
            fullStarBitmap = null;
            emptyStarBitmap.recycle();
            emptyStarBitmap = null;
        }
        rating = newRating;
        if (changeListener != null) {
            changeListener.onRatingChanged(rating);
        }
    }

    private int dpToPx(final float dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Width of one star's slot: the measured width split evenly over all stars, gaps
            // included.
            float viewWidth = getMeasuredWidth() * 1.0f / starCount;
            float newRating;

            switch (event.getAction()) {
                // Keeps a scrolling parent from taking over the drag until the finger lifts or the
                // gesture is cancelled.
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // E.g. a 500 px bar gives 100 px slots; a touch at x = 250 is 2.5, so the
                    // rating becomes 3, and any touch from slot 4 onward gives 5.
                    float action_touch = event.getX() / viewWidth;
                    if (action_touch < starCount - 1) {
                        newRating = ((int) action_touch) + 1;
                    }else {
                        newRating = starCount;
                    }

                    updateStars(newRating);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float move_touch = event.getX() / viewWidth;
                    // A position under 0.3 of a slot clears the rating, so dragging back to the
                    // left edge sets 0; e.g. x = 20 in a 100 px slot is 0.2 and gives 0.
                    if (move_touch < 0.3) {
                        newRating = 0f;
                    } else {
                        newRating = Math.min(((int) move_touch) + 1, starCount);
                    }

                    updateStars(newRating);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (changeListener != null) {
                        changeListener.onTouchReleased();
                    }
                    break;
            }

            // Consumes every event so later moves and the release keep arriving here.
            return true;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the star index set in initView.
            int rating = (int) v.getTag();
            updateStars(rating + 1);
        }
    };

    /**
     * onRatingChanged fires on every updateStars call, including each touch move; onTouchReleased
     * only when a touch ends or is cancelled.
     */
    public interface OnRatingBarChangeListener {
        void onRatingChanged(final float rating);
        void onTouchReleased();
    }
}
