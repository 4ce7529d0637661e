/*
 * Declares the settings roles for a notification switch. Each role extends the matching
 * LoginViewContract role, so a settings model, presenter or view also has to provide every login
 * member.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;

public interface SettingsContract {

    interface SettingsModel extends LoginViewContract.Model {

        /**
         * The setting travels as an int column status in both directions, while the presenter and
         * view deal in a boolean switch state, so the two have to be converted at the presenter.
         */
        io.reactivex.subscribers.ResourceSubscriber setRemindEnabled(int columnStatus, ResponseCallback<BaseResult<String>> callback);

        io.reactivex.subscribers.ResourceSubscriber getRemindEnabled(ResponseCallback<Integer> callback);
    }

    interface SettingsPresenter extends LoginViewContract.Presenter {

        void updateNoticeSetting(boolean switchChecked);

        void loadNoticeSetting();
    }

    interface SettingsView extends LoginViewContract.View2 {

        void setNotificationSwitch(boolean checked);

        /**
         * Despite the parameter name, this sets whether the switch can be used, separate from its
         * checked state set above.
         */
        void setSwitchEnabled(boolean checked);

    }
}
