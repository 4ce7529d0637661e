/*
 * Declares the report roles: the presenter asks for a plan's report, the model fetches it through
 * a callback, and the view shows it.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Report;

public interface ReportContract {

    interface ReportModel {

        io.reactivex.subscribers.ResourceSubscriber fetchReport(Long planId, ResponseCallback<Report> callback);

    }

    interface ReportPresenter {

        void loadReport(Long planId);

    }

    interface ReportView {

        void showReport(Report report);

    }
}
