/*
 * Subject repository. It combines two zipped network loads with a stored current Subject, which is
 * kept as Gson JSON under the SUBJECT_ID preference key. fetchSubjectData pairs the exam list with
 * the exam target and returns one map with exams, examId and subjectId. fetchSubjectDataById pairs
 * a subject's progresses with its training plans, keyed by NORMAL_TYPE and PLAN_TYPE. saveSubject,
 * getCurrentSubject and clearCache2 write, read and remove the stored JSON.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.Progress;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.contract.SubjectContract;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectImpl extends TargetRepository implements SubjectContract.Model {

    private PreferenceHelper prefs;

    /**
     * One Gson instance serves both saveSubject and getCurrentSubject, so the written JSON and the
     * parsed JSON use the same settings.
     */
    private Gson gson;

    public SubjectImpl(Context context) {
        super(context);
        gson = new Gson();
        prefs = new PreferenceHelper(getContext());
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchSubjectData(ResponseCallback<Map<String, Object>> callback) {
        // A single API instance is created and reused for both requests below.
        QbankApi api = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://api.qbank.example/ntce-c/", QbankApi.class);

        Flowable<Exams> exams = api.getExams()
                .map(new ResultDataFunction())
                .onErrorResumeNext(new ErrorFunction());
        // The target result is kept as a whole BaseResult rather than unwrapped to its data, so
        // the zip below can check whether data is null.
        Flowable<BaseResult<Map<String, String>>> result = api.getExamTarget()
                .map(new ResultFunction<BaseResult<Map<String, String>>>() {

                    @Override
                    public List<String> getCodes() {
                        // The inherited code list is extended by one entry before it is returned,
                        // so ResultFunction also takes that code into account.
                        List<String> ret = super.getCodes();
                        ret.add("10302");
                        return ret;
                    }
                })
                .onErrorResumeNext(new ErrorFunction());

        // The map is built only once both requests have emitted; if either one fails, the callback
        // gets the error instead.
        Flowable<Map<String, Object>> flowable =
                Flowable.zip(exams, result, new io.reactivex.functions.BiFunction<Exams, BaseResult<Map<String, String>>,
                        Map<String, Object>>() {

                    @Override
                    public Map<String, Object> apply(Exams exams,
                            BaseResult<Map<String, String>> result) throws Exception {
                        Map<String, Object> data = new HashMap<>();
                        data.put("exams", exams);
                        // When the target has no data, examId and subjectId are set to empty
                        // strings rather than left out, so readers of the map find both keys.
                        if (result.getData() == null) {
                            data.put("examId", "");
                            data.put("subjectId", "");
                        } else {
                            // When data is present, a missing examId or subjectId entry comes
                            // through as null from the map lookup.
                            data.put("examId", result.getData().get("examId"));
                            data.put("subjectId", result.getData().get("subjectId"));
                        }

                        return data;
                    }
                });
        return subscribeWithLogging(flowable, new CallbackObserver<>(callback));
    }

    @Override
    public void saveSubject(Subject data) {
        String json = gson.toJson(data);
        // The whole Subject is stored as JSON, and the key SUBJECT_ID holds that JSON, not a bare
        // id.
        prefs.putString("SUBJECT_ID", json);
    }

    @Override
    public void clearCache2() {
        prefs.remove("SUBJECT_ID");
    }

    @Override
    public Subject getCurrentSubject() {
        Subject subject = null;
        String json = prefs.getString("SUBJECT_ID");
        // Nothing stored, or an empty string, gives null, so a caller must handle having no
        // current subject.
        if (!TextUtils.isEmpty(json)) {
            subject = gson.fromJson(json, new TypeToken<Subject>() {
            }.getType());
        }
        return subject;
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchSubjectDataById(String subjectId, ResponseCallback<Map<String, Object>> callback) {
        // The two requests are zipped: progresses come from the progresses entry and plans from
        // the camps entry, both for the same subjectId.
        return subscribeWithLogging(Flowable.zip(ApiServiceFactory.INSTANCE.create(getContext(),
                "https://api.qbank.example/ntce-c/", QbankApi.class)
                .getSubjectProgresses(subjectId)
                .map(new MapValueFunction<List<Progress>>("progresses"))
                .onErrorResumeNext(new ErrorFunction<List<Progress>>()),
                ApiServiceFactory.INSTANCE.create(getContext(),
                        "https://api.qbank.example/ntce-c/", QbankApi.class)
                        .getPlanListBySubject(subjectId)
                        .map(new MapValueFunction<List<TrainingPlan>>("camps"))
                        .onErrorResumeNext(new ErrorFunction<List<TrainingPlan>>()),
                new io.reactivex.functions.BiFunction<List<Progress>, List<TrainingPlan>, Map<String, Object>>() {

                    @Override
                    public Map<String, Object> apply(List<Progress> progresses,
                            List<TrainingPlan> trainingPlans) throws Exception {
                        Map<String, Object> data = new HashMap<>();
                        // The two lists are stored under the public constants below, so callers
                        // look them up by NORMAL_TYPE and PLAN_TYPE.
                        data.put(NORMAL_TYPE, progresses);
                        data.put(PLAN_TYPE, trainingPlans);
                        return data;
                    }
                }), new CallbackObserver<>(callback));
    }

    public static final String NORMAL_TYPE = "TYPE_NORMAL";
    public static final String PLAN_TYPE = "TYPE_PLAN";

}
