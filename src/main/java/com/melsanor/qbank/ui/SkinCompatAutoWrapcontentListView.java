package com.melsanor.qbank.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.lib.ui.AutoWrapcontentListView;

import skin.support.widget.a_2;
import skin.support.widget.g;

/**
 * 自适应高度的listview 针对skin框架做的适配
 */
public class SkinCompatAutoWrapcontentListView extends AutoWrapcontentListView implements g {
    private a_2 skinHelper;

    public SkinCompatAutoWrapcontentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created after super(...) in every constructor.
        skinHelper = new a_2(this);
    }

    public SkinCompatAutoWrapcontentListView(Context context) {
        super(context);
        skinHelper = new a_2(this);
    }

    public SkinCompatAutoWrapcontentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new a_2(this);
    }

    @Override
    public void b() {
        // skinHelper is still null until the super constructor returns, so a call arriving before
        // then does nothing.
        if (skinHelper != null) {
            skinHelper.a();
        }
    }
}
