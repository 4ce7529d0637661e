/*
 * Declares the roles for an app update check: the model checks the current version string, the
 * presenter starts the check, and the view shows either a version notice or a forced update.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.VersionResult;

/**
 * <p>Description: 升级版本</p>
 *
 */
public interface VersionContract
{
    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber checkVersion(String currentVersion, ResponseCallback<VersionResult> callback);
    }

    interface Presenter
    {
        void checkVersion();
    }

    interface View2
    {
        void showVersion(String version, VersionResult result);
        /**
         * Shares showVersion's parameters, so choosing the forced path is left to whoever calls
         * the view.
         */
        void showForceUpdate(String version, VersionResult result);
    }
}
