/*
 * Checked exception for a failed file upload that can carry the FileTask involved. Only the
 * message-and-task constructor stores a task, so getFileTask returns null after every other
 * constructor.
 */
package com.melsanor.qbank.bean.exception;

import android.support.annotation.RequiresApi;

import com.melsanor.qbank.bean.FileTask;

public class FileUploadTaskException extends Exception {

    private FileTask fileTask;

    public FileUploadTaskException() {
        super();
    }

    public FileUploadTaskException(String message, FileTask fileTask) {
        super(message);
        this.fileTask = fileTask;
    }
    public FileUploadTaskException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileUploadTaskException(Throwable cause) {
        super(cause);
    }

    /**
     * The four-argument Throwable constructor is available on Android only from API level 24, so
     * callers of this one need that level.
     */
    @RequiresApi(api = 24)
    public FileUploadTaskException(String message, Throwable cause,
                                   boolean enableSuppression,
                                   boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public FileTask getFileTask() {
        return fileTask;
    }
}
