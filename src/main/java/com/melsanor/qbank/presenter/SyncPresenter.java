/*
 * Keeps answers, quiz results and a periodic heartbeat in step with the server through
 * QuizAnswerRepository. onAnswerSync and onQuizSync each send one sync and post AnswerUpdatedEvent
 * after storing the result; onQuizSync also shows a report behind a loading dialog. syncAnswers
 * starts a heartbeat loop held in heartbeatSubscription and gated by lastHeartbeatTime. startSync
 * restarts the loop at once, and stopSync drops it. A successful heartbeat enables the network
 * cache and posts UploadCheckEvent and NoteSyncEvent, while some error codes refresh the session
 * or disable the cache.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.CacheInterceptor;
import com.welbefen.logging.LogFacade;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.event.AnswerSyncEvent;
import com.melsanor.qbank.bean.event.AnswerUpdatedEvent;
import com.melsanor.qbank.bean.event.NoteSyncEvent;
import com.melsanor.qbank.bean.event.QuizSyncEvent;
import com.melsanor.qbank.bean.event.UploadCheckEvent;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.contract.AnswerSyncContract;
import com.melsanor.qbank.repository.QuizAnswerRepository;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;
import org.reactivestreams.Publisher;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncPresenter<T extends AnswerSyncContract.View2 & UiContract.DialogView> extends AccountPresenter<T> implements AnswerSyncContract.Presenter {

    private QuizAnswerRepository syncRepository;
    /**
     * Holds the running heartbeat loop. syncAnswers starts a new loop only when this is null or
     * disposed.
     */
    private ResourceSubscriber heartbeatSubscription;
    /**
     * The time in milliseconds of the last successful heartbeat, or of the last reply with code
     * 1004 or 1007. A value of 0 lets the next check pass at once.
     */
    private long lastHeartbeatTime;

    public SyncPresenter(Context context) {
        super(context);
        syncRepository = new QuizAnswerRepository(context);
    }


    @Override
    public void onAnswerSync(final AnswerSyncEvent answerSyncEvent) {
        addDisposable(
                syncRepository.syncAnswers(answerSyncEvent, new ResponseCallback<BaseResult<List<UserAnswers>>>() {

                    @Override
                    public void onStart() { }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onNext(BaseResult<List<UserAnswers>> result) {
                        // The server's answer list is stored before AnswerUpdatedEvent is posted,
                        // so listeners that read the repository see the new data.
                        syncRepository.saveAnswers(result.data);
                        RxBus.getDefault().post(new AnswerUpdatedEvent());
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void dispatchError(ApiException e) {
                        LogFacade.error(e.getMsg());
                        getView().showApiError(e);
                    }
                })
        );
    }

    @Override
    public void onQuizSync(final QuizSyncEvent quizSyncEvent) {
        addDisposable(
                syncRepository.syncQuiz(quizSyncEvent, new ResponseCallback<Report>(){
                    @Override
                    public void onStart() { getView().showLoadingDialog(); }

                    @Override
                    public void onCancel() { getView().dismissLoadingDialog(); }

                    @Override
                    public void onNext(Report report) {
                        getView().dismissLoadingDialog();
                        // The sync event is saved, and the report is tagged with the quiz id from
                        // that event, before the report is shown. dismissLoadingDialog runs again
                        // in onComplete.
                        syncRepository.saveQuizSync(quizSyncEvent);
                        report.setQuizId(quizSyncEvent.getQuiz().getQuizId());
                        getView().showReport(report);
                        RxBus.getDefault().post(new AnswerUpdatedEvent());
                    }

                    @Override
                    public void onComplete() {
                        getView().dismissLoadingDialog();
                    }

                    @Override
                    public void dispatchError(ApiException e) {
                        getView().dismissLoadingDialog();
                        getView().showApiError(e);
                    }
                }));
    }

    @Override
    public void syncAnswers() {
        // Calls made while a loop is alive do nothing, so repeated calls do not stack extra
        // heartbeat loops.
        if (heartbeatSubscription == null || heartbeatSubscription.isDisposed()) {
            // 每10秒检查一次，距上次心跳满60秒才发起心跳
            addDisposable(
                    heartbeatSubscription = Flowable.interval(0L, 10L, TimeUnit.SECONDS)
                            .doOnNext(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    LogFacade.debug("种子触发");
                                }
                            })
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .filter(new Predicate<Long>() {
                                @Override
                                public boolean test(Long aLong) throws Exception {
                                    LogFacade.debug("检查上次心跳时间");
                                    // Example: a heartbeat succeeds 0.3 s after the tick at 0 s,
                                    // so lastHeartbeatTime is 0.3 s. The tick at 60 s sees 59.7 s
                                    // and is dropped, and the tick at 70 s sends the next
                                    // heartbeat. This check runs on the main thread, where onNext
                                    // also updates the time.
                                    return System.currentTimeMillis() - lastHeartbeatTime >= 60_000;
                                }
                            })
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                            .flatMap(new Function<Long, Flowable<BaseResult<String>>>() {
                                @Override
                                public Flowable<BaseResult<String>> apply(Long aLong) throws Exception {
                                    LogFacade.debug("发起心跳");
                                    // Errors are turned into an empty Flowable here, so a failed
                                    // heartbeat never reaches the outer stream and the interval
                                    // keeps ticking.
                                    return syncRepository.observeSyncResult()
                                            .onErrorResumeNext(new Function<Throwable, Publisher<? extends BaseResult<String>>>() {
                                                @Override
                                                public Publisher<? extends BaseResult<String>> apply(Throwable throwable) throws Exception {
                                                    if (throwable instanceof ApiException) {
                                                        switch (((ApiException) throwable).getCode()) {
                                                            // For 1004 and 1007 the time is advanced as for a
                                                            // success, so the next heartbeat waits another 60 s.
                                                            // The session is then refreshed, a LoginEvent of
                                                            // type INVALID is posted and the cache is enabled.
                                                            case "1004":
                                                            case "1007":
                                                                long now = System.currentTimeMillis();
                                                                LogFacade.debug("心跳返回失败(token失效):" + (now - lastHeartbeatTime) + "ms");
                                                                lastHeartbeatTime = now;
                                                                SessionManager.getInstance(getViewContext()).refresh();
                                                                RxBus.getDefault().post(new LoginEvent(LoginEvent.EventType.INVALID));
                                                                CacheInterceptor.setCacheEnabled(true);
                                                                return Flowable.empty();
                                                            // For 1002 and 1003 the time is left unchanged, so
                                                            // the tick 10 s later tries again. The cache is
                                                            // disabled here, and a later success turns it back
                                                            // on.
                                                            case "1002":
                                                            case "1003":
                                                                LogFacade.debug("心跳返回失败");
                                                                CacheInterceptor.setCacheEnabled(false);
                                                                return Flowable.empty();
                                                        }
                                                    }
                                                    // Unlisted codes and errors that are not
                                                    // ApiException are logged and skipped, so the
                                                    // next check retries.
                                                    LogFacade.debug("心跳返回出错");
                                                    return Flowable.empty();
                                                }
                                            });
                                }
                            })
                            .switchIfEmpty(Flowable.<BaseResult<String>>just(new BaseResult<String>()))
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeWith(new ResourceSubscriber<BaseResult<String>>() {
                                @Override
                                public void onError(Throwable e) {
                                    LogFacade.debug("心跳返回出错");
                                }

                                @Override
                                public void onNext(BaseResult<String> result) {
                                    // Only a result whose code is in CODE_PAIR_DEFAULT counts as
                                    // success. That advances lastHeartbeatTime, re-enables the
                                    // cache and posts the upload-check and note-sync events; any
                                    // other code is only logged.
                                    if (QbankConstants.CODE_PAIR_DEFAULT.contains(result.code)) {
                                        long now = System.currentTimeMillis();
                                        LogFacade.debug("心跳返回:" + (now - lastHeartbeatTime) + "ms");
                                        lastHeartbeatTime = now;
                                        CacheInterceptor.setCacheEnabled(true);
                                        RxBus.getDefault().post(new UploadCheckEvent());
                                        RxBus.getDefault().post(new NoteSyncEvent(false));
                                    } else {
                                        LogFacade.debug("心跳返回空");
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    LogFacade.debug("心跳返回结束");
                                }
                            }));
        }
    }

    @Override
    public void startSync() {
        LogFacade.debug("立即发起心跳");
        // The old loop is disposed first so the guard in syncAnswers lets a new one start.
        // lastHeartbeatTime is reset to 0 so the new loop's first tick passes the 60 s check and
        // sends a heartbeat immediately.
        if (heartbeatSubscription != null && !heartbeatSubscription.isDisposed())
            heartbeatSubscription.dispose();
        lastHeartbeatTime = 0;
        syncAnswers();
    }

    @Override
    public void stopSync() {
        // Setting the field to null after removing the subscriber lets a later syncAnswers call
        // start a fresh loop.
        removeDisposable(heartbeatSubscription);
        heartbeatSubscription = null;
    }

}
