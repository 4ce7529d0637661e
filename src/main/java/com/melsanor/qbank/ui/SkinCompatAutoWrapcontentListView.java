/*
 * Extends AutoWrapcontentListView so its background follows skin changes: each constructor creates
 * a SkinCompatBackgroundHelper bound to this view and, when attributes are given, loads the
 * background from them, and applySkin forwards to that helper.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.lib.ui.AutoWrapcontentListView;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * 自适应高度的listview 针对skin框架做的适配
 */
public class SkinCompatAutoWrapcontentListView extends AutoWrapcontentListView implements SkinCompatSupportable {
    /**
     * applySkin checks for null because this field is assigned only after the superclass
     * constructor returns.
     */
    private SkinCompatBackgroundHelper skinHelper;

    public SkinCompatAutoWrapcontentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinCompatBackgroundHelper(this);
        skinHelper.loadFromAttributes(attrs, 0);
    }

    public SkinCompatAutoWrapcontentListView(Context context) {
        super(context);
        skinHelper = new SkinCompatBackgroundHelper(this);
    }

    public SkinCompatAutoWrapcontentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinCompatBackgroundHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        if (skinHelper != null) {
            skinHelper.applySkin();
        }
    }
}
