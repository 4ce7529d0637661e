/*
 * Fetches the report for a quiz id and shows it in the view, writing that id onto the report
 * first. A loading dialog is shown on start and dismissed on every other path. dispatchError also
 * passes the exception to showApiError, and only onNext with a non-null report calls hideLoading
 * and showReport.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract.DialogView;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.contract.ReportContract;
import com.melsanor.qbank.repository.ReportRepository;

public class ReportPresenter2<T extends ReportContract.ReportView & DialogView> extends BasePresenter<T> implements ReportContract.ReportPresenter {

    private ReportRepository reportModel;

    public ReportPresenter2(Context context) {
        super(context);

        reportModel = new ReportRepository(getViewContext());
    }

    @Override
    public void loadReport(final Long quizId) {
        addDisposable(reportModel.fetchReport(quizId, new ResponseCallback<Report>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onComplete() {
                // Runs after onNext on a normal finish, so dismissLoadingDialog follows even a shown report.
                getView().dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void dispatchError(ApiException ex) {
                getView().dismissLoadingDialog();
                getView().showApiError(ex);
            }

            @Override
            public void onNext(Report report) {
                getView().dismissLoadingDialog();
                // For a null report only dismissLoadingDialog runs; hideLoading and showReport are skipped.
                if (report != null) {
                    // The requested quizId is set on the report before it reaches showReport, so
                    // the view sees the id that was asked for.
                    report.setQuizId(quizId);
                    // hideLoading runs before showReport, so the report is shown after the view's
                    // own loading state is cleared.
                    getView().hideLoading();
                    getView().showReport(report);
                }
            }
        }));
    }
}
