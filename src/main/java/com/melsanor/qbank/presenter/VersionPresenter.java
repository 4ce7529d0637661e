/*
 * Asks the server for the latest and minimum Android versions and compares them with the installed
 * version code, to offer an optional or a forced update. Both versions arrive as name_code
 * strings. Only the code after the underscore is compared, and the name before it goes into the
 * message shown.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.util.DeviceInfo;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.VersionResult;
import com.melsanor.qbank.contract.VersionContract;
import com.melsanor.qbank.repository.VersionRepository;

public class VersionPresenter<T extends VersionContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements VersionContract.Presenter {

    private VersionRepository repository;

    public VersionPresenter(Context context) {
        super(context);
        repository = new VersionRepository(context);
    }

    @Override
    public void checkVersion() {

        // The platform is sent as the fixed string "android". Start, cancel and completion are
        // ignored.
        addDisposable(repository.checkVersion("android", new ResponseCallback<VersionResult>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRequestFinished(VersionResult result) {
                // Both strings must be non-empty, contain an underscore and split into exactly two
                // parts. Anything else leaves the view untouched.
                if (!TextUtils.isEmpty(result.latestVer) && !TextUtils.isEmpty(result.minVer) && result.latestVer.contains("_")) {
                    String[] s = result.latestVer.split("_");
                    if (s.length == 2 && result.minVer.contains("_")) {
                        String[] m = result.minVer.split("_");
                        if (m.length == 2) {
                            int toVersion = Integer.valueOf(s[1]);
                            int fromVersion = Integer.valueOf(m[1]);
                            int currVersion = DeviceInfo.getVersionCode(getViewContext());
                            // For example, latestVer 2.1.0_30 and minVer 2.0.0_20 with installed
                            // code 25 give an optional update. Installed code 15 forces one, and
                            // installed code 30 or more shows nothing.
                            if (toVersion > currVersion && fromVersion <= currVersion) {
                                getView().showVersion("发现新版本 V" + s[0], result);
                            } else if (toVersion > currVersion && fromVersion > currVersion) {
                                getView().showForceUpdate("发现新版本 V" + s[0], result);
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {

            }
        }));
    }
}
