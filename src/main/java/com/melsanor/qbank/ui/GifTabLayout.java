/*
 * Builds a horizontal strip of equal-width tabs in code. setTabData creates one icon, red dot and
 * title per entry and keeps them in lists indexed by position. Every change of the current tab,
 * whether by click or by setCurrentTab, goes through updateTabs, which recolors the titles and
 * picks each icon. Clicks also report to the listener as a select or a reselect. Red dots start
 * hidden after each rebuild.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melsanor.qbank.R;
import com.melsanor.qbank.common.TabIconSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one tab (icon over title) per {@link TabIconSource}. The current tab shows its
 * selected icon, or the image at {@link TabIconSource#getIconSelectUrl()} (a
 * file:///android_asset/ path, shown as a plain image) when there is one; the others show their
 * unselected icon. A tab may carry a red dot.
 */
public class GifTabLayout extends LinearLayout {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * These are parallel lists: index i of each belongs to tab i. tabs is filled by setTabData and
     * the other three by addTab, in position order.
     */
    private final ArrayList<TabIconSource> tabs = new ArrayList<>();
    private final ArrayList<ImageView> icons = new ArrayList<>();
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<View> dots = new ArrayList<>();
    private OnTabSelectListener listener;
    /**
     * setCurrentTab stores any int, and a value outside 0..size-1 leaves every tab drawn
     * unselected.
     */
    private int currentTab;

    public GifTabLayout(Context context) {
        this(context, null);
    }

    public GifTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(List<TabIconSource> tabData) {
        removeAllViews();
        tabs.clear();
        icons.clear();
        titles.clear();
        dots.clear();
        // The entries are copied into the bar's own list, so later changes to the caller's list
        // don't change the bar. tabData must not be null.
        tabs.addAll(tabData);
        for (int i = 0; i < tabs.size(); i++) {
            addTab(i, tabs.get(i));
        }
        // A current tab that no longer exists falls back to 0; for example, current tab 3 with two
        // new tabs becomes 0. With an empty list nothing is drawn.
        if (currentTab >= tabs.size()) {
            currentTab = 0;
        }
        updateTabs();
    }

    private void addTab(final int position, TabIconSource tab) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);

        FrameLayout iconFrame = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The frame holding the icon and the dot is sized like the icon, so the 8dp dot sits over
        // the icon's top-right corner.
        int iconSize = dp(26);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
        View dot = new View(getContext());
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.RED);
        dot.setBackground(dotShape);
        dot.setVisibility(GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END);
        iconFrame.addView(dot, dotParams);
        item.addView(iconFrame, new LayoutParams(iconSize, iconSize));

        TextView title = new TextView(getContext());
        title.setText(tab.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        item.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the current tab only reports a reselect and redraws nothing.
                // Otherwise the tab is switched first, so the listener already sees the new
                // getCurrentTab.
                if (currentTab == position) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                } else {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                }
            }
        });
        // Zero width with weight 1 gives every tab the same share of the bar's width.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        icons.add(icon);
        titles.add(title);
        dots.add(dot);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void showRedDot(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(VISIBLE);
        }
    }

    public void hideRedDot(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(GONE);
        }
    }

    private void updateTabs() {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        for (int i = 0; i < tabs.size(); i++) {
            TabIconSource tab = tabs.get(i);
            boolean selected = i == currentTab;
            titles.get(i).setTextColor(selected ? selectedColor : Color.GRAY);
            // Only the selected tab tries the asset image. When that image is absent or can't be
            // decoded, the selected resource icon is used instead.
            Bitmap image = selected ? loadAsset(tab.getIconSelectUrl()) : null;
            if (image != null) {
                icons.get(i).setImageBitmap(image);
            } else {
                int res = selected ? tab.getTabSelectedIcon() : tab.getTabUnselectedIcon();
                // -1 marks a tab with no icon for this state, and the old image is cleared.
                if (res != -1) {
                    icons.get(i).setImageResource(res);
                } else {
                    icons.get(i).setImageDrawable(null);
                }
            }
        }
    }

    /** The first frame of an asset image, or null when the URL names no readable asset. */
    private Bitmap loadAsset(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith(ASSET_PREFIX)) {
            return null;
        }
        // try-with-resources closes the stream. A missing file or any other exception yields null,
        // as does a stream that decodeStream can't decode.
        try (InputStream in = getContext().getAssets().open(url.substring(ASSET_PREFIX.length()))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private int dp(int value) {
        // The cast truncates: 26dp at density 2.625 is 68.25px, which becomes 68.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
