/*
 * Declares the roles for recording, uploading and submitting files tied to struct and rehearse
 * questions. Model and Presenter extend their BaseContract counterparts, so they also carry login
 * and permission methods. Model creates, stores, pauses, resumes and cancels FileTask records,
 * starts a recording to a path, uploads a file and submits or updates StructQuestion and
 * RehearseQuestion entries; Presenter holds the file path and receives the task lifecycle
 * callbacks, and View2 tracks selected items and the current recording session.
 */
package com.melsanor.qbank.contract;

import android.content.Context;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.FileTask;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.utils.RecordSession;

/**
 * <p>Description: 文件任务</p>
 *
 */
public interface FileTaskContract
{
    interface Model extends BaseContract.Model
    {
        /**
         * The model's createTask takes the task id explicitly, while the presenter's version takes
         * only userId and type.
         */
        FileTask createTask(String id, Long userId, int type);

        void saveTask(FileTask task);
        void updateTask(FileTask task);
        void deleteTask(FileTask task);

        io.reactivex.subscribers.ResourceSubscriber uploadFile(Long userId, String path, ResponseCallback<BaseResult<String>> callback);

        io.reactivex.subscribers.ResourceSubscriber submitStruct(StructQuestion structQuestion, ResponseCallback<BaseResult<StructQuestion>> callback);
        io.reactivex.subscribers.ResourceSubscriber submitRehearse(RehearseQuestion rehearseQuestion, ResponseCallback<BaseResult<RehearseQuestion>> callback);

        io.reactivex.subscribers.ResourceSubscriber updateStruct(StructQuestion structQuestion, ResponseCallback<BaseResult<StructQuestion>> callback);
        io.reactivex.subscribers.ResourceSubscriber updateRehearse(RehearseQuestion rehearseQuestion, ResponseCallback<BaseResult<RehearseQuestion>> callback);

        void pauseTask(FileTask task);
        void resumeTask(FileTask task);
        void cancelTask(FileTask task);

        /**
         * names is a varargs parameter, so callers may pass none, and an implementation then sees
         * an empty array.
         */
        void startRecording(Context context, String path, int compFlag, Long questionId, String... names);
        void deleteFile(String path);

        String getTaskPath(FileTask task);
    }

    interface Presenter extends BaseContract.Presenter
    {
        FileTask createTask(Long userId, int type);

        String getFilePath();

        void setFileName(String path);
        void attachQuestion(StructQuestion structQuestion, String questionType);
        void bindData(Object data);

        /**
         * Called with the affected FileTask on each lifecycle change; failure has its own callback
         * rather than a flag on onTaskFinished.
         */
        void onTaskFailed(FileTask task);
        void onTaskCreated(FileTask task);
        void onTaskStarted(FileTask task);
        void onTaskPaused(FileTask task);
        void onTaskFinished(FileTask task);

        void onPathChanged(String newPath);
    }

    interface View2 extends BaseContract.Listener
    {
        /**
         * Items are passed as plain Object, so the view and presenter must agree on the item type
         * themselves.
         */
        boolean isItemSelected(Object itemData, boolean checked);
        void updateItem(Object itemData, boolean checked);

        /**
         * The recording session of the question being shown (null when there is none).
         */
        RecordSession getCurrentSession();
        void showUploadPrompt();
    }
}
