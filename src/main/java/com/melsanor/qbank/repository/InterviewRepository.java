/*
 * Fetches interview rehearsal subject groups and sets the user's rehearsal target through
 * QbankApi, and keeps a local copy of one subject group as JSON in preferences. The network
 * methods build a Flowable, shape it with the rx result and error functions and subscribe it with
 * a CallbackObserver. saveSubjectGroup and getSubjectGroup form a round trip through the same
 * preference key.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.contract.InterviewContract;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

public class InterviewRepository extends BaseRepository implements InterviewContract.Model {
    private Gson gson = new Gson();
    /**
     * Preference store created in the constructor, after super(context), because it needs
     * getContext().
     */
    private PreferenceHelper cache;

    public InterviewRepository(Context context) {
        super(context);
        this.cache = new PreferenceHelper(getContext());
    }

    @Override
    public ResourceSubscriber fetchSubjectGroup(String levelId, ResponseCallback<InterviewSubjectGroup> callback) {
        // ResultDataFunction turns the BaseResult reply into the bare InterviewSubjectGroup, so
        // the callback receives the group itself rather than a wrapper.
        Flowable<InterviewSubjectGroup> result = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .getRehearseSubjects(levelId)
                .map(new ResultDataFunction<InterviewSubjectGroup>())
                .onErrorResumeNext(new ErrorFunction<InterviewSubjectGroup>());
        return subscribeWithLogging(result, new CallbackObserver<InterviewSubjectGroup>(callback));
    }

    @Override
    public ResourceSubscriber submitGroup(String uid, String tid, ResponseCallback<BaseResult<String>> callback) {
        // Sends the uid and tid to setRehearseTarget and returns the server's BaseResult of String
        // after ResultFunction and ErrorFunction.
        Flowable<BaseResult<String>> result = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .setRehearseTarget(uid, tid)
                .map(new ResultFunction())
                .onErrorResumeNext(new ErrorFunction());
        return subscribeWithLogging(result, new CallbackObserver<BaseResult<String>>(callback));

    }

    @Override
    public void saveSubjectGroup(InterviewSubjectGroup group) {
        // Overwrites any earlier copy, since only one group is kept under this key.
        String content = gson.toJson(group);
        cache.put("INTERVIEW_GROUP_LIST", content);
    }

    @Override
    public InterviewSubjectGroup getSubjectGroup() {
        String content = cache.get("INTERVIEW_GROUP_LIST");
        InterviewSubjectGroup group = null;
        // An absent or empty stored string yields null, so callers must handle the case where
        // nothing has been saved yet.
        if (!TextUtils.isEmpty(content)) {
            group = gson.fromJson(content, new TypeToken<InterviewSubjectGroup>() {
            }.getType());
        }
        return group;
    }
}
