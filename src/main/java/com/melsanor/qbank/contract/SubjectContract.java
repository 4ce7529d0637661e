/*
 * Adds a current subject to the exam contract: each interface here extends its ExamContract
 * counterpart. The model adds the current subject, its data fetched as a Map<String,Object>
 * generally or by id, a save and clearCache2 beside the inherited clearCache; the presenter adds
 * subject selection, progress loading and reload; the view shows a target with a default subject
 * and progress with training plans.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Progress;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.TrainingPlan;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 科目</p>
 */
public interface SubjectContract
{
    interface Presenter extends ExamContract.Presenter
    {
        Subject getSubject();
        void loadProgress();
        void reload();
        void setSubject(Subject subject);
        void onSubjectChanged();
    }

    interface Model extends ExamContract.Model
    {
        Subject getCurrentSubject();
        /**
         * Results are untyped maps, so each reader must cast values to the types it expects.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchSubjectData(ResponseCallback<Map<String,Object>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchSubjectDataById(String id, ResponseCallback<Map<String,Object>> callback);
        void clearCache2();
        void saveSubject(Subject subject);
    }

    interface View2 extends ExamContract.View2
    {
        void showTarget(Target target, Subject defaultSubject);
        void showProgress(List<Progress> progressList, List<TrainingPlan> planList);
    }
}
