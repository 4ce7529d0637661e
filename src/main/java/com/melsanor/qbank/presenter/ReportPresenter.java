/*
 * Fetches the user's report through a UserReportRepository and hands it to the view, or shows the
 * API error if the request fails. The subscription is registered with addDisposable.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.contract.UserReportContract;
import com.melsanor.qbank.repository.UserReportRepository;

public class ReportPresenter<T extends UserReportContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements UserReportContract.Presenter {

    /**
     * Final and set once in the constructor.
     */
    private final UserReportRepository repository;

    public ReportPresenter(Context context) {
        super(context);
        repository = new UserReportRepository(context);
    }

    @Override
    public void retry() {
        // Each call starts a new fetch. There is no loading dialog, and start, cancel and
        // completion do nothing.
        addDisposable(repository.fetchUserReport(new ResponseCallback<UserReport>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRequestFinished(UserReport result) {
                getView().showReport(result);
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
