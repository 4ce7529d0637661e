/*
 * Drives a training-plan screen through a TrainingPlanRepository and a PreferenceHelper.
 * updateProgress sends a plan status, shows the returned plan id and posts an AnswerUpdatedEvent
 * on RxBus. updatePlan saves a plan and shows it or an empty view. onItemSelected requests share
 * info for a training item and opens sharing when there is content. getPlanTitle reads a
 * JSON-encoded Subject from preferences, and every request is registered with addDisposable and
 * reports failures through showApiError.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.bean.TrainingShareInfo;
import com.melsanor.qbank.bean.event.AnswerUpdatedEvent;
import com.melsanor.qbank.contract.TrainingContract;
import com.melsanor.qbank.repository.TrainingPlanRepository;

public class TrainingPresenter<T extends TrainingContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements TrainingContract.Presenter {

    /**
     * Read only by getPlanTitle, for the SUBJECT_ID entry.
     */
    private PreferenceHelper prefs;
    private TrainingPlanRepository repository;

    public TrainingPresenter(Context context) {
        super(context);
        repository = new TrainingPlanRepository(context);
        prefs = new PreferenceHelper(context);
    }


    /**
     * planId and status go to the repository unchanged. The server's returned Long goes to
     * showPlanId, or showEmpty is called when it is null.
     */
    @Override
    public void updateProgress(Long planId, int status) {

        // dismissLoadingDialog runs on finish and again in onRequestCompleted, so it can be called twice for
        // one request.
        addDisposable(repository.updateTrainingStatus(planId, status, new ResponseCallback<Long>() {
            @Override
            public void onRequestStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onRequestFinished(Long result) {
                getView().dismissLoadingDialog();
                if (result == null) {
                    getView().showEmpty();
                } else {
                    getView().showPlanId(result);
                }
                // The AnswerUpdatedEvent is posted for a null result too, after the view has been
                // updated.
                RxBus.getDefault().post(new AnswerUpdatedEvent());
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().dismissLoadingDialog();
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {
                getView().dismissLoadingDialog();
            }
        }));


    }

    @Override
    public void updatePlan(Long planId, TrainingPlan plan) {
        // Nothing happens at start. hideRefreshing (end of refresh) is called on cancel, on finish and on error.
        addDisposable(repository.savePlan(planId, plan, new ResponseCallback<TrainingPlan>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onCancel() {
                // Cancel only ends the refresh indicator and leaves the view's content as it was.
                getView().hideRefreshing();
            }

            @Override
            public void onRequestFinished(TrainingPlan result) {
                getView().hideRefreshing();
                // A null anywhere along this chain, or an empty daily list, counts as empty. For
                // example, a plan whose user plan has a daily list of size 0 shows the empty view.
                if (result == null || result.getUserPlan() == null || result.getUserPlan().getDailyList() == null || result.getUserPlan().getDailyList().size() == 0) {
                    getView().showEmptyView();
                } else {
                    // hideLoading (the error view) runs only on the non-empty path, before showPlan.
                    getView().hideLoading();
                    getView().showPlan(result);
                }
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().hideRefreshing();
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {

            }
        }));
    }


    @Override
    public void onItemSelected(TrainingItem item) {
        // Requests share info for the selected item, with the loading dialog shown while the
        // request runs.
        addDisposable(repository.shareTraining(item, new ResponseCallback<TrainingShareInfo>() {
            @Override
            public void onRequestStart() {
                getView().showLoadingDialog();

            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onRequestFinished(TrainingShareInfo result) {
                getView().dismissLoadingDialog();
                // A null result or empty content shows nothing further. dismissLoadingDialog has already run.
                if (result == null || TextUtils.isEmpty(result.getContent())) {
                    return;
                } else {
                    getView().showShare(result);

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
    public String getPlanTitle() {
        // The SUBJECT_ID preference is parsed as a whole Subject serialized to JSON, not as a bare
        // id.
        String subjectjson = prefs.get("SUBJECT_ID");
        String title;
        // Any exception yields an empty title instead of propagating. This includes a JSON parse
        // error, and the null Subject that Gson returns when the preference is missing or holds
        // JSON null.
        try {
            Gson g = new Gson();
            Subject sub = g.fromJson(subjectjson, new TypeToken<Subject>() {
            }.getType());
            title = sub.getSubjectName();
        } catch (Exception e) {
            title = "";
        }
        return title;
    }
}
