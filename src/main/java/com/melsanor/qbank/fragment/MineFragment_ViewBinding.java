/*
 * Copies five views of an inflated layout into MineFragment fields and clears them on unbind. Each
 * lookup happens in the constructor and is required, so a missing id or a view of the wrong type
 * fails binding there. unbind nulls the same five fields it set.
 */
package com.melsanor.qbank.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.melsanor.qbank.R;

public class MineFragment_ViewBinding implements Unbinder {
    private MineFragment target;

    @UiThread
    public MineFragment_ViewBinding(MineFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.imgUserAvatar = Utils.findRequiredViewAsType(source, R.id.imgUserAvatar, "field 'imgUserAvatar'", SelectableRoundedImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
        target.imgUserVip = Utils.findRequiredViewAsType(source, R.id.imgUserVip, "field 'imgUserVip'", ImageView.class);
        // This is an untyped lookup, so the header can be any View subclass. The four lookups
        // above also check the view's class.
        target.layoutMineHeader = Utils.findRequiredView(source, R.id.layoutMineHeader, "field 'layoutMineHeader'");
    }

    @CallSuper
    @Override
    public void unbind() {
        MineFragment target = this.target;
        // Clearing the target first makes a second unbind throw, so each binding is released once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.imgUserAvatar = null;
        target.tvUserName = null;
        target.imgUserVip = null;
        target.layoutMineHeader = null;
    }
}
