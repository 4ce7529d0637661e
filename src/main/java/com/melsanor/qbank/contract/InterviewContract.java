/*
 * Declares the roles for interview subject groups: the model fetches a group by exam code, submits
 * a group name under an exam code and keeps the group locally; the presenter reacts to a chosen
 * target and subject and holds the current group; the view shows a subject or its detail.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.Target;

/**
 * <p>Description: 面试</p>
 */
public interface InterviewContract
{
    interface Presenter
    {
        void onTargetSubject(Target target, Subject subject);
        void onTargetSelected(Target target);

        void setSubjectGroup(InterviewSubjectGroup subjectGroup);
        InterviewSubjectGroup getSubjectGroup();
    }

    interface Model
    {
        /**
         * Both requests key on examCode; fetchSubjectGroup delivers the group itself while
         * submitGroup reports only a BaseResult<String>.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchSubjectGroup(String examCode, ResponseCallback<InterviewSubjectGroup> callback);
        io.reactivex.subscribers.ResourceSubscriber submitGroup(String examCode, String groupName, ResponseCallback<BaseResult<String>> callback);

        void saveSubjectGroup(InterviewSubjectGroup subjectGroup);
        InterviewSubjectGroup getSubjectGroup();
    }

    interface View2
    {
        void showSubjectDetail(Subject subject);
        void showSubject(Subject subject);

        // Screens that never load a subject group (the subject chooser) need not implement these.
        default void showSubjectChooser() {}
        default void showRehearseIndex() {}
        default void showLoadError() {}
    }
}
