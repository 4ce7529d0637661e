/*
 * Copies the rvList view of an inflated layout into the fragment's mRvList field, and clears that
 * field on unbind. The lookup happens in the constructor, so the layout must hold that id as an
 * UltimateRecyclerView or binding fails there.
 */
package com.melsanor.qbank.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.melsanor.qbank.R;

public class AccountRewardRulesFragment_ViewBinding implements Unbinder {
    private AccountRewardRulesFragment target;

    @UiThread
    public AccountRewardRulesFragment_ViewBinding(AccountRewardRulesFragment target, View source) {
        this.target = target;

        target.mRvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRvList'", UltimateRecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AccountRewardRulesFragment target = this.target;
        // The target is dropped before its field is cleared, so each binding can be undone once
        // and a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvList = null;
    }
}
