/*
 * Fetches exam lists, exam configuration and the chosen exam target from the server. It also
 * caches the chosen Target and the Exams list as JSON strings in preferences under fixed keys. The
 * three network methods subscribe a request chain to the callback and return the subscriber. The
 * save and get pairs round-trip through the same Gson instance, so a get returns a new object
 * parsed from the stored JSON, not the object that was saved.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.contract.ExamContract;
import com.melsanor.qbank.utils.DebugLogger;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.Map;

/**
 * 获取目标考试信息
 */
public class TargetRepository extends BaseRepository implements ExamContract.Model {

    private Gson gson;
    private PreferenceHelper prefs;

    public TargetRepository(Context context) {
        super(context);
        gson = new Gson();
        prefs = new PreferenceHelper(getContext());
    }

    @Override
    public ResourceSubscriber fetchExams(ResponseCallback<Exams> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .getExams()
                        .map(new ResultDataFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber fetchExamConfig(ResponseCallback<Map<String, String>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .getExamTarget()
                        .map(new ResultDataFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<>(callback));
    }

    @Override
    public ResourceSubscriber submitTarget(String tab, String key, ResponseCallback<BaseResult<String>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://qbank.example/ntce-c/", QbankApi.class)
                        .setExamTarget(tab, key)
                        .map(new ResultFunction<>())
                        .onErrorResumeNext(new ErrorFunction<>()),
                new CallbackObserver<BaseResult<String>>(callback));
    }

    @Override
    public void saveTarget(Target target) {
        DebugLogger.log(target);
        prefs.putString("TARGET_ID", gson.toJson(target));
    }

    @Override
    public Target getSavedTarget() {
        String value = prefs.getString("TARGET_ID");
        if (!TextUtils.isEmpty(value)) {
            return gson.fromJson(value, new TypeToken<Target>() {
            }.getType());
        }
        else {
            return null;
        }
    }

    @Override
    public void clearCache() {
        prefs.remove("TARGET_ID");
    }

    @Override
    public void saveExams(Exams exams) {
        if (exams != null) {
            prefs.putString("TARGET_LIST", gson.toJson(exams));
        }
    }

    @Override
    public Exams getExams() {
        String value = prefs.getString("TARGET_LIST");
        if (!TextUtils.isEmpty(value)) {
            return gson.fromJson(value, new TypeToken<Exams>() {
            }.getType());
        }
        else {
            return null;
        }
    }
}
