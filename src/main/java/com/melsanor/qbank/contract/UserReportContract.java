/*
 * Declares the roles for a user's data report: the model fetches a UserReport, the presenter can
 * retry, and the view shows it.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.UserReport;

/**
 * <p>Description: 用户数据报告</p>
 *
 */
public interface UserReportContract
{
    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber fetchUserReport(ResponseCallback<UserReport> callback);
    }

    interface Presenter
    {
        void retry();
    }

    interface View2
    {
        void showReport(UserReport report);
    }
}
