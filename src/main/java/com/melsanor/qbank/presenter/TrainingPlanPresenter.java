/*
 * Reads and changes the training-plan state through a PlanStateRepository, for a view that can
 * show state, dialogs and errors. updateRemindState sends a state change with a loading dialog
 * around it, and refreshState loads the current state while the view is disabled. Both register
 * their requests with addDisposable and show the server's state on success. A failed refresh shows
 * a new TrainingPlanState instead, while a failed update only shows the error.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.TrainingPlanState;
import com.melsanor.qbank.contract.TrainingStateContract;
import com.melsanor.qbank.repository.PlanStateRepository;

public class TrainingPlanPresenter<T extends TrainingStateContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements TrainingStateContract.Presenter {

    private PlanStateRepository repository;
    public TrainingPlanPresenter(Context context) {
        super(context);
        repository = new PlanStateRepository(context);
    }

    @Override
    public void updateRemindState(boolean planRunning) {
        // planRunning true sends 1 to fetchState, and false sends 2.
        addDisposable(repository.fetchState(planRunning ? 1 : 2, new ResponseCallback<BaseResult<TrainingPlanState>>() {

            @Override
            public void onRequestStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onRequestFinished(BaseResult<TrainingPlanState> result) {
                getView().dismissLoadingDialog();
                getView().showState(result.data);
                // showSaveSuccess follows only when the returned data is non-null and its config
                // equals 1. Any other config shows the state without that confirmation.
                if (result.getData()!=null&&result.getData().getConfig()==1){
                    getView().showSaveSuccess();
                }
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().dismissLoadingDialog();
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {

            }
        }));

    }

    @Override
    public void refreshState() {


        addDisposable(repository.loadState(new ResponseCallback<TrainingPlanState>() {
            @Override
            public void onRequestStart() {
                // The view stays disabled for the request. It is turned back on when the request
                // finishes, fails or is cancelled.
                getView().setEnabled(false);

            }

            @Override
            public void onCancel() {
                getView().setEnabled(true);
            }

            @Override
            public void onRequestFinished(TrainingPlanState result) {
                getView().showState(result);
                getView().setEnabled(true);
            }

            @Override
            public void onRequestError(ApiException ex) {
                LogFacade.error(ex.getMsg());
                getView().setEnabled(true);
                // A failed load is logged, and the view gets a freshly constructed
                // TrainingPlanState instead of the server's state.
                getView().showState(new TrainingPlanState());
            }

            @Override
            public void onRequestCompleted() {

            }
        }));

    }
}
