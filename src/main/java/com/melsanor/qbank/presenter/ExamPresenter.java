/*
 * Manages the exam list and the user's chosen target through a TargetRepository, for a view that
 * can show dialogs. showExamPicker fetches the exams, preloads their images at low priority with
 * Glide, saves them in the repository and shows them. getExams and refreshTarget read that saved
 * copy back. setTarget saves a target and announces it with a TargetChangeEvent on RxBus, and
 * onExamChanged clears the repository's cache.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.event.TargetChangeEvent;
import com.melsanor.qbank.contract.ExamContract;
import com.melsanor.qbank.repository.TargetRepository;

/**
 * 考试目标presenter
 */
public class ExamPresenter<T extends ExamContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements ExamContract.Presenter {

    private TargetRepository repository;

    public ExamPresenter(Context context) {
        super(context);
        repository = new TargetRepository(context);
    }

    @Override
    public void showExamPicker() {
        // The fetch is registered through addDisposable. onRequestStart calls showLoadingDialog, and
        // every other path calls dismissLoadingDialog first.
        addDisposable(repository.fetchExams(new ResponseCallback<Exams>() {
            @Override
            public void onRequestStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onRequestFinished(Exams result) {
                // dismissLoadingDialog runs on every finish before the result is checked. A null result only
                // shows the empty view: nothing is preloaded or saved.
                getView().dismissLoadingDialog();
                if (result == null) {
                    getView().showEmpty();
                } else {
                    preloadImages(result);
                    repository.saveExams(result);
                    getView().showExams(result);
                }
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().dismissLoadingDialog();
                // On error the content view is shown again before the error is reported.
                getView().showContent();
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {

            }
        }));
    }

    //这里低优先级来一波预加载
    protected void preloadImages(Exams result) {
        // Returns at once for a null result, or for a null or empty exam list.
        if (result == null || result.getExams() == null || result.getExams().size() == 0) {
            return;
        }
        // For each target, every non-empty image URL among the three gets its own preload request.
        // Null or empty URLs are skipped.
        for (Target t : result.getExams()) {
            if (!TextUtils.isEmpty(t.getBibleImgUrl())) {
                // The application context ties the preload to the application's lifecycle rather
                // than the view's.
                Glide.with(getViewContext().getApplicationContext()).load(t.getBibleImgUrl()).apply(new RequestOptions().priority(Priority.LOW)).preload();
            }
            if (!TextUtils.isEmpty(t.getInterviewFlowImgUrl())) {
                Glide.with(getViewContext().getApplicationContext()).load(t.getInterviewFlowImgUrl()).apply(new RequestOptions().priority(Priority.LOW)).preload();
            }
            if (!TextUtils.isEmpty(t.getMiniImgUrl())) {
                Glide.with(getViewContext().getApplicationContext()).load(t.getMiniImgUrl()).apply(new RequestOptions().priority(Priority.LOW)).preload();
            }
        }
    }

    @Override
    public Exams getExams() {
        return repository.getExams();
    }

    @Override
    public void setTarget(Target target) {
        // Saves first, then posts a TargetChangeEvent carrying the same target to RxBus
        // subscribers.
        repository.saveTarget(target);
        RxBus.getDefault().post(new TargetChangeEvent(target));
    }

    @Override
    public Target getTarget() {
        return repository.getSavedTarget();
    }

    @Override
    public void refreshTarget() {
        // Shows the exams the repository currently holds again, without a network request.
        getView().showExams(repository.getExams());
    }

    @Override
    public void onExamChanged() {
        repository.clearCache();
    }


}
