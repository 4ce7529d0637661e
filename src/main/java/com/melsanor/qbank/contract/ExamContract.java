/*
 * Declares the roles for choosing an exam and target. The model fetches the exam list and an exam
 * configuration map, keeps Exams and a saved Target locally, and submits a target by exam id and
 * subject code; the presenter exposes the current exams and target and reacts to changes.
 * SubjectContract extends all three interfaces, so methods added here are required there too.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.Target;

import java.util.Map;

/**
 * <p>Description: 考试科目</p>
 *
 */
public interface ExamContract
{
    interface Presenter
    {
        Exams getExams();
        void showExamPicker();
        void onExamChanged();
        void setTarget(Target target);
        void refreshTarget();

        Target getTarget();
    }

    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber fetchExams(ResponseCallback<Exams> callback);

        io.reactivex.subscribers.ResourceSubscriber fetchExamConfig(ResponseCallback<Map<String, String>> callback);

        Exams getExams();

        void saveExams(Exams exams);

        void clearCache();

        Target getSavedTarget();

        void saveTarget(Target target);

        /**
         * examId and subjectCode are both strings here, and the callback sees only a
         * BaseResult<String> status, not a Target.
         */
        io.reactivex.subscribers.ResourceSubscriber submitTarget(String examId, String subjectCode, ResponseCallback<BaseResult<String>> callback);
    }

    interface View2
    {
        void showExams(Exams exams);
        void openApplyConditions();
        void showTargetLoadError();
    }
}
