package com.melsanor.qbank.fragment;

import com.facebook.react.ReactInstanceManager;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.contract.PresenterContracts;

import java.util.List;

/**
 * A React Native page in the main screen's pager. MainActivity's key handling reads its
 * {@link #reactInstanceManager}; no page of this kind is put in the pager yet.
 */
public class ReactPageFragment extends BaseFragment {
    public ReactInstanceManager reactInstanceManager;

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
    }
}
