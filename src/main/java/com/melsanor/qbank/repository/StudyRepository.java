/*
 * Sends question collection and deletion requests and structured-text saves to QbankApi, and
 * forwards file task handling to the FileUploadManager singleton and FileUtils. The four question
 * methods share one shape. Each zips the server call with the local question object, so the
 * callback receives a BaseResult with the server's code and message and the caller's question as
 * data. The task methods hold no state of their own: each looks up
 * FileUploadManager.getInstance(getContext()) per call and passes its arguments straight through.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.FileTask;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.contract.FileTaskContract;
import com.melsanor.qbank.utils.FileUploadManager;
import com.melsanor.qbank.utils.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

public class StudyRepository extends SessionRepository implements FileTaskContract.Model {

    public StudyRepository(Context context) {
        super(context);
    }

    /**
     * Sends the question's qid to collectStructQuestion; the reply's own data is dropped and only
     * its code and message are kept.
     */
    @Override
    public ResourceSubscriber submitStruct(StructQuestion structQuestion,
                            ResponseCallback<BaseResult<StructQuestion>> callback) {
        Flowable<BaseResult<String>> content = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .collectStructQuestion(structQuestion.getQid());
        // Answer with the local question, keeping the server's code and message
        Flowable<BaseResult<StructQuestion>> combine = Flowable.zip(content, Flowable.just(structQuestion), new io.reactivex.functions.BiFunction<BaseResult<String>, StructQuestion, BaseResult<StructQuestion>>() {
            @Override
            public BaseResult<StructQuestion> apply(BaseResult<String> value1, StructQuestion value2) throws Exception {
                // A new BaseResult is built instead of reusing the reply, because the reply's data
                // type is String while the callback expects the question.
                BaseResult<StructQuestion> result = new BaseResult<>();
                result.code = value1.getCode();
                result.msg = value1.getMsg();
                result.data = value2;
                return result;
            }
        })
                .map(new ResultFunction())
                .onErrorResumeNext(new ErrorFunction());
        // ResultFunction and ErrorFunction run after the zip, so they see the server's code with
        // the local question as data. Zip emits only after both the request and Flowable.just have
        // emitted, so a request that emits nothing yields no combined item.
        return subscribeWithLogging(combine, new CallbackObserver<BaseResult<StructQuestion>>(callback));
    }

    @Override
    public ResourceSubscriber uploadFile(Long id, String link, ResponseCallback<BaseResult<String>> callback) {
        Flowable<BaseResult<String>> result = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .saveStructText(id, link)
                .map(new ResultFunction())
                .onErrorResumeNext(new ErrorFunction());
        return subscribeWithLogging(result, new CallbackObserver<BaseResult<String>>(callback));
    }

    /**
     * Same shape as submitStruct, except that the qid goes to deleteStructQuestion.
     */
    @Override
    public ResourceSubscriber updateStruct(StructQuestion structQuestion,
                            ResponseCallback<BaseResult<StructQuestion>> callback) {
        Flowable<BaseResult<String>> content = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .deleteStructQuestion(structQuestion.getQid());
        // Answer with the local question, keeping the server's code and message
        Flowable<BaseResult<StructQuestion>> combine = Flowable.zip(content, Flowable.just(structQuestion), new io.reactivex.functions.BiFunction<BaseResult<String>, StructQuestion, BaseResult<StructQuestion>>() {
            @Override
            public BaseResult<StructQuestion> apply(BaseResult<String> value1, StructQuestion value2) throws Exception {
                BaseResult<StructQuestion> result = new BaseResult<>();
                result.code = value1.getCode();
                result.msg = value1.getMsg();
                result.data = value2;
                return result;
            }
        })
                .map(new ResultFunction())
                .onErrorResumeNext(new ErrorFunction());
        return subscribeWithLogging(combine, new CallbackObserver<BaseResult<StructQuestion>>(callback));
    }

    /**
     * Rehearsal counterpart of submitStruct. The qid goes to collectRehearseQuestion, and the
     * callback gets the local RehearseQuestion with the server's code and message.
     */
    @Override
    public ResourceSubscriber submitRehearse(RehearseQuestion rehearseQuestion,
                              ResponseCallback<BaseResult<RehearseQuestion>> callback) {
        Flowable<BaseResult<String>> content = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .collectRehearseQuestion(rehearseQuestion.getQid());
        // Answer with the local question, keeping the server's code and message
        Flowable<BaseResult<RehearseQuestion>> combine = Flowable.zip(content, Flowable.just(rehearseQuestion), new io.reactivex.functions.BiFunction<BaseResult<String>, RehearseQuestion, BaseResult<RehearseQuestion>>() {
            @Override
            public BaseResult<RehearseQuestion> apply(BaseResult<String> value1, RehearseQuestion value2) throws Exception {
                BaseResult<RehearseQuestion> result = new BaseResult<>();
                result.code = value1.getCode();
                result.msg = value1.getMsg();
                result.data = value2;
                return result;
            }
        }).map(new ResultFunction())
                .onErrorResumeNext(new ErrorFunction());
        return subscribeWithLogging(combine, new CallbackObserver<BaseResult<RehearseQuestion>>(callback));
    }

    /**
     * Same as submitRehearse, except that the qid is sent to deleteRehearseQuestion.
     */
    @Override
    public ResourceSubscriber updateRehearse(RehearseQuestion rehearseQuestion,
                              ResponseCallback<BaseResult<RehearseQuestion>> callback) {
        Flowable<BaseResult<String>> content = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .deleteRehearseQuestion(rehearseQuestion.getQid());
        // Answer with the local question, keeping the server's code and message
        Flowable<BaseResult<RehearseQuestion>> combine = Flowable.zip(content, Flowable.just(rehearseQuestion), new io.reactivex.functions.BiFunction<BaseResult<String>, RehearseQuestion, BaseResult<RehearseQuestion>>() {
            @Override
            public BaseResult<RehearseQuestion> apply(BaseResult<String> value1, RehearseQuestion value2) throws Exception {
                BaseResult<RehearseQuestion> result = new BaseResult<>();
                result.code = value1.getCode();
                result.msg = value1.getMsg();
                result.data = value2;
                return result;
            }
        }).map(new ResultFunction())
                .onErrorResumeNext(new ErrorFunction());
        return subscribeWithLogging(combine, new CallbackObserver<BaseResult<RehearseQuestion>>(callback));
    }

    /**
     * Asks FileUploadManager.findTask for the path, tid and type, always passing true as the last
     * argument, and returns whatever it gives back.
     */
    @Override
    public FileTask createTask(String path, Long tid, int type) {
        return FileUploadManager.getInstance(getContext()).findTask(path, tid, type, true);
    }

    @Override
    public void saveTask(FileTask task) {
        FileUploadManager.getInstance(getContext()).saveTask(task);
    }

    /**
     * Several contract methods here forward to differently named manager calls: updateTask to
     * enqueueTask, pauseTask to retryTask, resumeTask to finishTask and cancelTask to replaceTask.
     */
    @Override
    public void updateTask(FileTask task) {
        FileUploadManager.getInstance(getContext()).enqueueTask(task);
    }

    @Override
    public void pauseTask(FileTask task) {
        FileUploadManager.getInstance(getContext()).retryTask(task);
    }

    @Override
    public String getTaskPath(FileTask task) {
        // The path comes from the manager's getAudioPath for this task.
        return FileUploadManager.getInstance(getContext()).getAudioPath(task);
    }

    @Override
    public void resumeTask(FileTask task) {
        FileUploadManager.getInstance(getContext()).finishTask(task);
    }

    @Override
    public void cancelTask(FileTask task) {
        FileUploadManager.getInstance(getContext()).replaceTask(task);
    }

    @Override
    public void deleteTask(FileTask task) {
        FileUploadManager.getInstance(getContext()).deleteTask(task);
    }

    @Override
    public void deleteFile(String path) {
        // Deletes only the file at path through FileUtils.deleteAudioFile; no task record in
        // FileUploadManager is changed by this call.
        FileUtils.deleteAudioFile(path);
    }

    @Override
    public void startRecording(Context context, String source, int type, Long id, String... ignores) {
        // Only removes stale records through FileUtils.deleteStaleRecords, passing source, type,
        // id and ignores through unchanged. It uses the context argument rather than getContext().
        FileUtils.deleteStaleRecords(context, source, type, id, ignores);
    }

}
