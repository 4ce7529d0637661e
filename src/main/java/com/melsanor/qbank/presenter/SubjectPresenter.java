/*
 * Keeps the chosen subject in SubjectImpl, announces changes on RxBus and keeps the exam and
 * subject choice in step with the server. setSubject saves the subject and posts a
 * SubjectChangeEvent. onSubjectChanged submits the current target and subject, then reloads
 * progress. reload fetches the exam list, saves it and works out which exam and subject the view
 * should show. The current target comes from the ExamPresenter superclass through getTarget and
 * setTarget, while the subject lives in the repository. A missing target or subject is sent to the
 * server as an empty id.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.logging.LogFacade;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.event.SubjectChangeEvent;
import com.melsanor.qbank.contract.SubjectContract;
import com.melsanor.qbank.repository.SubjectImpl;

import java.util.List;
import java.util.Map;

public class SubjectPresenter<T extends SubjectContract.View2 & UiContract.DialogView> extends ExamPresenter<T> implements SubjectContract.Presenter {

    private SubjectImpl subjectRepository;

    public SubjectPresenter(Context context) {
        super(context);
        subjectRepository = new SubjectImpl(context);
    }


    @Override
    public void setSubject(Subject subject) {
        // The previous subject is read before saveSubject, so the comparison below sees the old
        // value rather than the one just saved.
        Subject oldSubject = subjectRepository.getCurrentSubject();
        subjectRepository.saveSubject(subject);
        // The event is posted only when equals reports a different subject, so saving the same
        // subject again posts nothing.
        if (!subject.equals(oldSubject)) {
            RxBus.getDefault().post(new SubjectChangeEvent(subject));
        }
    }

    @Override
    public Subject getSubject() {
        return subjectRepository.getCurrentSubject();
    }

    @Override
    public void onSubjectChanged() {
        Target target = getTarget();
        Subject subject = getSubject();
        // A missing target or subject does not stop the request; its id is sent as an empty string
        // instead.
        addDisposable(
                subjectRepository.submitTarget(target == null ? "" : target.getExamId(), subject == null ? "" : subject.getSubjectId(), new ResponseCallback<BaseResult<String>>() {

                    @Override
                    public void onStart() { }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onNext(BaseResult<String> user) {
                        LogFacade.debug("保存用户选择成功");
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void dispatchError(ApiException e) {
                        getView().showApiError(e);
                    }
                })
        );
        // loadProgress starts right after the submit request is started, not from its callback, so
        // progress loading neither waits for the submit nor depends on it succeeding.
        loadProgress();
    }

    @Override
    public void loadProgress() {
        Subject subject = getSubject();
        addDisposable(
                subjectRepository.fetchSubjectDataById(subject == null ? "" : subject.getSubjectId(), new ResponseCallback<Map<String, Object>>() {

                    @Override
                    public void onStart() { }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onNext(Map<String, Object> result) {
                        // The result map carries the normal and plan progress lists under these
                        // two keys. A missing key yields null, which is passed to the view
                        // unchanged.
                        List normals = (List) result.get("TYPE_NORMAL");
                        List plans = (List) result.get("TYPE_PLAN");
                        getView().showProgress(normals, plans);
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void dispatchError(ApiException e) {
                        // On error the view receives two nulls, the same shape as a result in
                        // which both keys are missing.
                        getView().showProgress(null, null);
                    }
                })
        );
    }

    @Override
    public void reload() {
        addDisposable(
            subjectRepository.fetchSubjectData(new ResponseCallback<Map<String, Object>>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onCancel() {

                }

                // Fallback selection: the first exam whose subject list is non-empty becomes the
                // current target and is shown with its first subject. If no exam has subjects,
                // nothing is set or shown.
                private void selectTarget(Exams exams) {
                    int size = exams.getExams().size();
                    for (int i = 0; i < size; i++) {
                        Target target = exams.getExams().get(i);
                        List<Subject> subjects = target.getSubjects();
                        if (subjects != null && subjects.size() > 0) {
                            setTarget(target);
                            getView().showTarget(target, subjects.get(0));
                            break;
                        }
                    }
                }

                @Override
                public void onNext(Map<String, Object> result) {
                    Exams exams = (Exams) result.get("exams");
                    String currentExamId = (String) result.get("examId");
                    String currentSubjectId = (String) result.get("subjectId");

                    if (exams != null) {
                        // The images are preloaded and the exam list is saved before any
                        // selection, so both steps run even when the selection below falls back.
                        preloadImages(exams);
                        subjectRepository.saveExams(exams);
                        int size = exams.getExams().size();
                        Target currentTarget = getTarget();
                        Subject currentSubject = getSubject();

                        // Ids from the response take priority. If either is empty, the stored
                        // target and subject supply both ids. Only when one of those is also
                        // missing does selectTarget pick the first usable exam.
                        if (TextUtils.isEmpty(currentExamId) || TextUtils.isEmpty(currentSubjectId)) {

                            if (currentTarget != null && currentSubject != null) {
                                currentExamId = currentTarget.getExamId();
                                currentSubjectId = currentSubject.getSubjectId();
                            } else {
                                selectTarget(exams);
                                return;
                            }

                        }

                        // This is a linear search for the exam id. target is reset to null on each
                        // miss, so after the loop it is non-null only on a match. Example: with
                        // exams e1 and e2 and id e2, the loop stops at index 1; with id e3 it ends
                        // with null and selectTarget runs.
                        Target target = null;
                        for (int i = 0; i < size; i++) {
                            target = exams.getExams().get(i);
                            if (currentExamId.equals(target.getExamId())) {
                                break;
                            } else {
                                target = null;
                            }
                        }
                        if (target == null) {
                            selectTarget(exams);
                            return;
                        }

                        // The matched exam becomes the current target before its subjects are
                        // searched, so it stays set even when the subject id is not found among
                        // them.
                        setTarget(target);
                        int subjectSize = target.getSubjects() == null ? 0 : target.getSubjects().size();
                        Subject subject = null;
                        for (int i = 0; i < subjectSize; i++) {
                            subject = target.getSubjects().get(i);
                            if (currentSubjectId.equals(subject.getSubjectId())) {
                                break;
                            } else {
                                subject = null;
                            }
                        }
                        // An unknown subject id falls back to the exam's first subject. For
                        // example, subjects s1 and s3 with id s9 show s1. An exam with no subjects
                        // defers to selectTarget. None of these paths calls setSubject; only the
                        // view is told.
                        if (subject == null) {
                            if (subjectSize > 0) {
                                getView().showTarget(target, target.getSubjects().get(0));
                            } else {
                                selectTarget(exams);
                            }
                        } else {
                            getView().showTarget(target, subject);
                        }
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void dispatchError(ApiException e) {
                    getView().showApiError(e);
                }
            })
        );
    }

    @Override
    public void onExamChanged() {
        super.onExamChanged();

        subjectRepository.clearCache2();
    }
}
