/*
 * Reads and writes a single notification-reminder setting on the server and keeps a switch on the
 * view in step with it. updateNoticeSetting sends the new value under a loading dialog, and sets
 * the switch to the opposite value when the request is cancelled or fails. loadNoticeSetting keeps
 * the switch disabled until the server's stored value arrives.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.contract.SettingsContract;
import com.melsanor.qbank.repository.RemindRepository;

public class SettingPresenter<T extends SettingsContract.SettingsView & UiContract.DialogView> extends AccountPresenterImpl<T> implements SettingsContract.SettingsPresenter {

    private RemindRepository settingRepository;

    public SettingPresenter(Context context) {
        super(context);
        this.settingRepository = new RemindRepository(context);
    }

    @Override
    public void updateNoticeSetting(final boolean enabled) {
        // The boolean is sent as 1 for on and 0 for off, matching the value loadNoticeSetting
        // compares against.
        addDisposable(settingRepository.setRemindEnabled(enabled ? 1 : 0, new ResponseCallback<BaseResult<String>>() {
            @Override
            public void onStart() {
                // showLoadingDialog() here is paired with dismissLoadingDialog() in onCancel, onNext and onError.
                getView().showLoadingDialog();
            }


            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
                // Setting the switch to !enabled on cancel and on error puts it at the opposite of
                // what was requested. Success leaves the switch untouched.
                getView().setNotificationSwitch(!enabled);
            }

            @Override
            public void onNext(BaseResult<String> stringBaseResult) {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onError(ApiException exeption) {
                getView().dismissLoadingDialog();
                getView().showApiError(exeption);
                getView().setNotificationSwitch(!enabled);
            }

            @Override
            public void onComplete() {


            }
        }));
    }

    /**
     * The switch stays disabled until a state arrives. An error is only logged and a cancel only
     * calls dismissLoadingDialog(), so in both cases it remains disabled.
     */
    @Override
    public void loadNoticeSetting() {
        addDisposable(settingRepository.getRemindEnabled(new ResponseCallback<Integer>() {
            @Override
            public void onStart() {
                getView().setSwitchEnabled(false);
            }


            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(Integer stringBaseResult) {
                // Only the value 1 turns the switch on, and 0 or any other number shows it off.
                // The switch is enabled only after its state is set, so it cannot be toggled
                // before it shows the loaded value.
                getView().setNotificationSwitch(stringBaseResult == 1);
                getView().setSwitchEnabled(true);
            }

            @Override
            public void onError(ApiException exeption) {
                LogFacade.error(exeption.getMsg());
            }

            @Override
            public void onComplete() {

            }
        }));
    }
}
