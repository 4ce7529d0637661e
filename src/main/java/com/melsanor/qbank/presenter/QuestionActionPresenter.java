/*
 * Adds questions to, or removes them from, the user's collection, and tracks recording upload
 * tasks for the view. bindData picks a path by question kind and current isCollect value. Removals
 * and rehearse additions go through StudyRepository callbacks. Adding a struct question runs an Rx
 * chain instead: it settles the answer text from the view's RecordSession, may ask the user
 * through a dialog while recognition runs, saves that text when non-empty, then calls the collect
 * API. The FileTask callbacks forward task lifecycle events to the repository, and attachQuestion
 * saves a note and posts the updated question on RxBus.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.AnswerWaitRecog;
import com.melsanor.qbank.bean.AnswerWithText;
import com.melsanor.qbank.bean.FileTask;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.contract.FileTaskContract;
import com.melsanor.qbank.repository.StudyRepository;
import com.melsanor.qbank.utils.FileUploadManager;
import com.melsanor.qbank.utils.RecordSession;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;

public class QuestionActionPresenter<T extends UiContract.DialogView & FileTaskContract.View2>
        extends AccountPresenter<T> implements FileTaskContract.Presenter {

    /**
     * Created in the constructor; serves the collect updates, the task records and the recordings.
     */
    private StudyRepository repository;

    public QuestionActionPresenter(Context context) {
        super(context);
        repository = new StudyRepository(context);
    }

    /**
     * Whichever branch runs, the request it starts is handed to the single addDisposable call at
     * the end.
     */
    @Override
    public void bindData(final Object data) {
        // Stays null for other data types.
        Disposable temp = null;
        if (data instanceof StructQuestion) {
            final StructQuestion question = (StructQuestion) data;
            // Only an isCollect of exactly 1 takes the removal path; null or any other value adds
            // the question.
            if (question.getIsCollect() != null && question.getIsCollect() == 1) {
                temp = repository.updateStruct(question, new ResponseCallback<BaseResult<StructQuestion>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNext(BaseResult<StructQuestion> result) {
                        getView().showToast("已移出背题本");
                        // false is the flag this presenter passes for a removal; the add paths
                        // pass true.
                        getView().updateItem(result.data, false);
                    }

                    @Override
                    public void dispatchError(ApiException e) {
                        // On error the item is left as it was and only showApiError runs.
                        getView().showApiError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                // The session and question are captured on the calling thread, since the body of
                // Flowable.create runs later on an io thread.
                final RecordSession session = getView().getCurrentSession();
                final StructQuestion q = question;
                // Emits at most one item. A null session uses the question's own answer, an
                // unnamed session or ERROR state gives null text, STOPPED gives the session
                // result, and PROGRESSING defers to the user. Any other state emits nothing, so
                // the chain just completes and only the empty completion action runs.
                temp = Flowable.create(new FlowableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                        if (session == null) {
                            emitter.onNext(new AnswerWithText(q, q.getAnswer()));
                        } else if (TextUtils.isEmpty(session.getName())) {
                            emitter.onNext(new AnswerWithText(q, null));
                        } else if (session.getState() == RecordSession.RecordState.STOPPED) {
                            emitter.onNext(new AnswerWithText(q, session.getResult()));
                        } else if (session.getState() == RecordSession.RecordState.ERROR) {
                            emitter.onNext(new AnswerWithText(q, null));
                        } else if (session.getState() == RecordSession.RecordState.PROGRESSING) {
                            emitter.onNext(new AnswerWaitRecog(q));
                        }
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<Object, Publisher<AnswerWithText>>() {
                            // Runs on the main thread because the waiting case opens a dialog; a
                            // ready answer passes straight through as a one-item Flowable.
                            @Override
                            public Publisher<AnswerWithText> apply(Object o) throws Exception {
                                if (o instanceof AnswerWithText) {
                                    return Flowable.just((AnswerWithText) o);
                                } else if (o instanceof AnswerWaitRecog) {
                                    final AnswerWaitRecog recog = (AnswerWaitRecog) o;
                                    // Nothing is emitted until the user taps a button. The first
                                    // listener completes without an item, so the question is not
                                    // collected. The second emits empty text, which later skips
                                    // the text save and goes straight to collecting.
                                    return Flowable.create(new FlowableOnSubscribe<AnswerWithText>() {
                                        @Override
                                        public void subscribe(final FlowableEmitter<AnswerWithText> emitter) throws Exception {
                                            getView().showDialog(
                                                    true, "",
                                                    getViewContext().getString(R.string.tip_recognizing),
                                                    getViewContext().getString(R.string.wait_moment),
                                                    getViewContext().getString(R.string.collect_immediately),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            getView().dismissAlertDialog();
                                                            emitter.onComplete();
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            getView().dismissAlertDialog();
                                                            emitter.onNext(new AnswerWithText(recog.q, ""));
                                                        }
                                                    }
                                            );
                                        }
                                    }, BackpressureStrategy.ERROR);
                                }
                                // Upstream emits only the two types handled above.
                                return null;
                            }
                        }).observeOn(Schedulers.io())
                        .flatMap(new Function<Object, Publisher<?>>() {
                            // Empty or null text passes the data on unchanged. Otherwise the save
                            // call is zipped with the data into a BaseResult that holds the save's
                            // code and msg, with the question as data. The next stage accepts both
                            // forms.
                            public Publisher<?> submitText(final AnswerWithText data) throws Exception {
                                if (TextUtils.isEmpty(data.text)) {
                                    return Flowable.just(data);
                                }
                                return Flowable.zip(
                                        ApiServiceFactory.INSTANCE.create(getViewContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                                                .saveStructText(data.q.getQid(), data.text),
                                        Flowable.just(data),
                                        new BiFunction<BaseResult<String>, AnswerWithText, BaseResult<StructQuestion>>() {
                                            @Override
                                            public BaseResult<StructQuestion> apply(BaseResult<String> result, AnswerWithText question) throws Exception {
                                                BaseResult<StructQuestion> temp = new BaseResult<>();
                                                temp.code = result.getCode();
                                                temp.msg = result.getMsg();
                                                temp.data = question.q;
                                                return temp;
                                            }
                                        }
                                );
                            }

                            @Override
                            public Publisher<?> apply(Object o) throws Exception {
                                // The previous stage emits only AnswerWithText, so the cast holds.
                                return submitText((AnswerWithText) o);
                            }
                        }).flatMap(new Function<Object, Publisher<BaseResult<StructQuestion>>>() {
                    // Accepts either form the previous stage emits. A BaseResult with a failed
                    // save code raises an error; otherwise only its data is used.
                    public Publisher<BaseResult<StructQuestion>> fetchQuestion(Object o) throws Exception {
                        StructQuestion temp = null;
                        if (o instanceof AnswerWithText) {
                            temp = ((AnswerWithText) o).q;
                        } else if (o instanceof BaseResult) {
                            new ResultFunction<BaseResult<StructQuestion>>().apply(o);
                            temp = ((BaseResult<StructQuestion>) o).data;
                        }
                        if (temp == null) {
                            // With no question there is no collect call, and the chain completes
                            // without reaching either consumer's item or error handler.
                            return Flowable.empty();
                        }
                        // The resulting BaseResult carries the collect call's code and msg with
                        // the question as data, and it goes through ResultFunction in the map
                        // below.
                        return Flowable.zip(
                                ApiServiceFactory.INSTANCE.create(getViewContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                                        .collectStructQuestion(temp.getQid()),
                                Flowable.just(temp),
                                new BiFunction<BaseResult<String>, StructQuestion, BaseResult<StructQuestion>>() {
                                    @Override
                                    public BaseResult<StructQuestion> apply(BaseResult<String> result, StructQuestion question) throws Exception {
                                        BaseResult<StructQuestion> temp = new BaseResult<>();
                                        temp.code = result.getCode();
                                        temp.msg = result.getMsg();
                                        temp.data = question;
                                        return temp;
                                    }
                                }
                        );
                    }

                    @Override
                    public Publisher<BaseResult<StructQuestion>> apply(Object o) throws Exception {
                        return fetchQuestion(o);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .map(new ResultFunction<>())
                        .onErrorResumeNext(new ErrorFunction<StructQuestion>())
                        .subscribe(new Consumer<BaseResult<StructQuestion>>() {
                            @Override
                            public void accept(BaseResult<StructQuestion> temp) throws Exception {
                                // Marks the item collected, then shows the upload prompt.
                                getView().updateItem(temp.data, true);
                                getView().showUploadPrompt();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // getView is null-checked only on this error path.
                                if (getView() != null) {
                                    getView().showToast("加入失败，请重试");
                                }
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {

                            }
                        });
            }
        } else if (data instanceof RehearseQuestion) {
            RehearseQuestion question = (RehearseQuestion) data;
            if (question.getIsCollect() != null && question.getIsCollect() == 1) {
                temp = repository.updateRehearse(question, new ResponseCallback<BaseResult<RehearseQuestion>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNext(BaseResult<RehearseQuestion> result) {
                        // The view is updated only if isItemSelected, asked with false, confirms
                        // the returned item.
                        if (getView().isItemSelected(result.data, false)) {
                            getView().showToast("已移出背题本");
                            getView().updateItem(result.data, false);
                        }
                    }

                    @Override
                    public void dispatchError(ApiException e) {
                        getView().showApiError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                // A rehearse question that is not yet collected is submitted through the
                // repository, not through the Rx chain used for struct questions.
                temp = repository.submitRehearse(question, new ResponseCallback<BaseResult<RehearseQuestion>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNext(BaseResult<RehearseQuestion> result) {
                        // Same guard as the removal path, but asked with true.
                        if (getView().isItemSelected(result.data, true)) {
                            getView().updateItem(result.data, true);
                            getView().showUploadPrompt();
                        }
                    }

                    @Override
                    public void dispatchError(ApiException e) {
                        getView().showApiError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        }
        addDisposable(temp);
    }

    /**
     * Passes the account uid from getFilePath as the path argument to FileUploadManager.findTask.
     */
    @Override
    public FileTask createTask(Long qid, int type) {
        return FileUploadManager.getInstance(getViewContext()).findTask(getFilePath(), qid, type, true);
    }

    /**
     * The created, started and paused callbacks each pass the task straight to the matching
     * repository call.
     */
    @Override
    public void onTaskCreated(FileTask task) {
        repository.saveTask(task);
    }

    @Override
    public void onTaskStarted(FileTask task) {
        repository.updateTask(task);
    }

    @Override
    public void onTaskPaused(FileTask task) {
        repository.pauseTask(task);
    }

    /**
     * Ignores a null task and does the repository work on a new thread, returning before that work
     * finishes; nothing is reported back to the view.
     */
    @Override
    public void onTaskFinished(final FileTask task) {
        if (task == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // State 0 drops the task and starts a recording for the same uid, type and qid
                // with no file paths. States 1 and 2 need a stored path and register the recorded
                // files first. After that, state 1 deletes the task and its file, while state 2
                // stores the path on the task and resumes it. Any other state does nothing.
                switch (task.getState()) {
                    case 0:
                        repository.deleteTask(task);
                        repository.startRecording(getViewContext(), task.getUid(), task.getType(), task.getQid());
                        break;
                    case 1:
                        String tempPath = repository.getTaskPath(task);
                        if (!TextUtils.isEmpty(tempPath)) {
                            saveRecordedFile(task, tempPath);
                            repository.deleteTask(task);
                            // Deletes the file at the task's own path, which can differ from the
                            // path the repository returned.
                            repository.deleteFile(task.getFilePath());
                        }
                        break;
                    case 2:
                        String path = repository.getTaskPath(task);
                        if (!TextUtils.isEmpty(path)) {
                            saveRecordedFile(task, path);
                            task.setFilePath(path);
                            repository.resumeTask(task);
                        }
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }

    /**
     * Derives the mp3 and pcm pair from either name: "a.mp3" and "a.pcm" both give mp3 "a.mp3" and
     * pcm "a.pcm". Any other ending leaves both empty. replace changes every occurrence, so an
     * extension that also appears earlier in the path is changed there too.
     */
    private void saveRecordedFile(FileTask task, String tempFile) {
        String pcm = "";
        String mp3 = "";
        if (tempFile.endsWith(".mp3")) {
            mp3 = tempFile;
            pcm = tempFile.replace(".mp3", ".pcm");
        } else if (tempFile.endsWith(".pcm")) {
            mp3 = tempFile.replace(".pcm", ".mp3");
            pcm = tempFile;
        }
        repository.startRecording(getViewContext(), task.getUid(), task.getType(), task.getQid(), mp3, pcm);
    }

    @Override
    public void onTaskFailed(FileTask task) {
        // Tasks missing a uid or qid are dropped without cancelling.
        if (TextUtils.isEmpty(task.getUid()) || task.getQid() == null) {
            return;
        }
        repository.cancelTask(task);
    }

    /**
     * No-op, like setFileName below.
     */
    @Override
    public void onPathChanged(String path) {

    }

    @Override
    public void setFileName(String fileName) {

    }

    @Override
    public String getFilePath() {
        // getAccountInfo supplies the login; without one the path is "".
        LoginInfo loginInfo = getAccountInfo();
        return loginInfo == null ? "" : loginInfo.getUid();
    }

    @Override
    public void attachQuestion(final StructQuestion question, final String text) {
        // TextUtils.isEmpty handles null first, so trim is only reached on non-null text. Empty
        // and whitespace-only text such as "  " get the same toast and no request.
        if (TextUtils.isEmpty(text)) {
            getView().showToast("笔记不能为空");
        } else if (TextUtils.isEmpty(text.trim())) {
            getView().showToast("笔记不能为空");
        } else {
            repository.uploadFile(question.getQid(), text, new ResponseCallback<BaseResult<String>>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onNext(BaseResult<String> baseResult) {
                    getView().showToast("修改成功");
                    // The answer changes only after the server accepts it, and the same mutated
                    // object is posted on RxBus for any subscriber.
                    question.setAnswer(text);
                    RxBus.getDefault().post(question);
                }

                @Override
                public void dispatchError(ApiException e) {
                    getView().showToast("修改失败");
                    getView().showApiError(e);
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }
}
