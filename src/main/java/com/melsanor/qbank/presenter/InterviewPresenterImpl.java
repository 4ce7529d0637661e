/*
 * Handles the choice of exam target and subject. onTargetSelected fetches the subject groups for
 * an exam and may preselect a subject. It then saves the groups in the repository and passes them
 * to setSubjectGroup. setSubjectGroup searches the groups for the target subject id and shows
 * either that subject or the chooser. onTargetSubject submits a choice, then updates the saved
 * groups' target id and shows the subject's detail. The groups saved in the repository are the
 * state these steps share, and getSubjectGroup returns them.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.SubjectGroup;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.contract.InterviewContract;
import com.melsanor.qbank.repository.InterviewRepository;

public class InterviewPresenterImpl<T extends InterviewContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements InterviewContract.Presenter{
    private InterviewRepository repository;

    public InterviewPresenterImpl(Context context) {
        super(context);
        repository = new InterviewRepository(context);
    }

    @Override
    public void onTargetSelected(Target target) {
        // target must be non-null, since its exam id keys the request.
        addDisposable(repository.fetchSubjectGroup(target.getExamId(), new ResponseCallback<InterviewSubjectGroup>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(InterviewSubjectGroup data) {
                getView().dismissLoadingDialog();

                // A single kindergarten group with only one subject gets that subject selected automatically
                if (data.getGroups() != null && data.getGroups().size() == 1 && data.getGroups().get(0).getGroupName().startsWith("幼儿") && data.getGroups().get(0).getSubjects().size() == 1){
                    data.setTargetSubjectId(data.getGroups().get(0).getSubjects().get(0).getSubjectId());
                }

                // Saving comes before setSubjectGroup, so the repository already holds any
                // preselected id when the view is updated.
                repository.saveSubjectGroup(data);
                setSubjectGroup(data);
            }

            @Override
            public void onError(ApiException error) {
                getView().dismissLoadingDialog();
                getView().showApiError(error);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void setSubjectGroup(InterviewSubjectGroup data) {
        Subject subject = null;

        // The checks run in this order: a missing target id shows the chooser even when there are
        // no groups, and only a target id with no groups shows the load error.
        if (TextUtils.isEmpty(data.getTargetSubjectId())){
            getView().showSubjectChooser();
            return;
        }

        if (data.getGroups() == null || data.getGroups().isEmpty()){
            getView().showLoadError();
            return;
        }

        String subjectId = data.getTargetSubjectId();
        int size = data.getGroups().size();

        for (int i=0; i<size && subjectId != null; i++){
            SubjectGroup item = data.getGroups().get(i);
            int n = item.getSubjects().size();

            for (int j=0; j<n; j++){
                if (subjectId.equals(item.getSubjects().get(j).getSubjectId())){
                    subject = item.getSubjects().get(j);
                    // break leaves only the inner loop; the check below then stops the outer one,
                    // so the first match in group order wins.
                    break;
                }
            }

            if (subject != null){
                break;
            }
        }

        // Example: a target id "s2" found in the second group shows the rehearse index and that
        // subject. An id that matches no subject falls back to the chooser.
        if (subject != null){
            getView().showRehearseIndex();
            getView().showSubject(subject);
        }else {
            getView().showSubjectChooser();
        }
    }

    @Override
    public void onTargetSubject(Target target, Subject subject) {
        addDisposable(repository.submitGroup(target.getExamId(), subject.getSubjectId(), new ResponseCallback<BaseResult<String>>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(BaseResult<String> data) {
                getView().dismissLoadingDialog();

                // Reads the groups that onTargetSelected saved and records the submitted subject
                // as the target, so a later setSubjectGroup on the stored data shows this subject.
                InterviewSubjectGroup subjectGroup = repository.getSubjectGroup();
                subjectGroup.setTargetSubjectId(subject.getSubjectId());
                repository.saveSubjectGroup(subjectGroup);
                getView().showSubjectDetail(subject);
            }

            @Override
            public void onError(ApiException error) {
                getView().dismissLoadingDialog();
                getView().showApiError(error);
            }

            @Override
            public void onComplete() {
                getView().dismissLoadingDialog();
            }
        }));
    }

    @Override
    public InterviewSubjectGroup getSubjectGroup() {
        return repository.getSubjectGroup();
    }
}
