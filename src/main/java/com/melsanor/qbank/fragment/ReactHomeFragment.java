/*
 * Hosts a React Native root view. On the first view creation it builds an instance manager that
 * runs the JS bundle packaged in the app assets, starts the app in the root view, and then keeps
 * both for the fragment's lifetime. onDestroy tears them down in host, view, manager order.
 */
package com.melsanor.qbank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.melsanor.qbank.R;
import com.melsanor.qbank.RNPackage;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.contract.PresenterContracts;

import java.util.List;

/**
 * Home tab of the main screen: a React Native page ("MyReactNativeApp" from the asset bundle),
 * set up as QBankFragment and RNActivity set up theirs.
 */
public class ReactHomeFragment extends BaseFragment {
    private ReactRootView reactRootView;
    public ReactInstanceManager reactInstanceManager;

    public static ReactHomeFragment newInstance() {
        return new ReactHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per fragment instance. Later calls reuse the same root view and first detach
        // it from its old parent, because adding a view that already has a parent throws
        // IllegalStateException.
        if (reactRootView == null) {
            reactRootView = new ReactRootView(getActivity());
            // Developer support is off, so the bundle always comes from the asset file rather than
            // from a packager server.
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getActivity().getApplication())
                    .setCurrentActivity(getActivity())
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index")
                    .addPackage(new MainReactPackage())
                    .addPackage(new RNPackage())
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();
            reactRootView.setBackgroundResource(R.color.white);
            // The module name must match the component registered by the JS bundle, or the page
            // cannot start.
            reactRootView.startReactApplication(reactInstanceManager, "MyReactNativeApp", null);
        } else if (reactRootView.getParent() != null) {
            ((ViewGroup) reactRootView.getParent()).removeView(reactRootView);
        }
        return reactRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(getActivity());
        }
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
    }
}
