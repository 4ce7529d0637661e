/*
 * Describes one local image or audio file attached to a note that must be uploaded, stored as an
 * ObjectBox entity so pending uploads can be persisted. createList walks a note's description and
 * turns each non-http image or voice URI that resolves to a readable file into a task. Each task
 * carries the note ids, the original URI as key and the resolved path. toFlowable then compresses
 * and uploads that file, and emits the same task with web set to the returned URL, or to an empty
 * string when the upload failed, so no upload error is passed downstream.
 */
package com.melsanor.qbank.bean.note;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.welbefen.util.ByteStringCodec;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.StoragePaths;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultException;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.converter.MediaTypeConverter;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.reactivestreams.Publisher;

import org.wordpress.android.util.helpers.MediaFile;

@Entity
public class FileUploadTask implements Serializable {
    /**
     * FileUploadTaskCursor.put writes the id returned by the store back into this field.
     */
    @Id(assignable = true)
    long id;
    /**
     * Copied from the note's getId() in createList, while noteId holds getNoteId(), which may be
     * null.
     */
    long localNoteId;
    String uid;
    Long noteId;
    @Convert(converter = MediaTypeConverter.class, dbType = String.class)
    MediaFile.MediaType type;
    /**
     * The URI string exactly as it appears in the note description. sign is derived from it with
     * ByteStringCodec.encode only in the full constructor, so setKey does not refresh sign.
     */
    String key;
    String sign;
    /**
     * Filesystem path resolved from key, used both as the upload source and as the Glide model
     * string.
     */
    String local;
    String fileName;
    long lastModifyTime;
    /**
     * Uploaded file URL set by toFlowable; an empty string means the upload failed.
     */
    String web;

    public FileUploadTask() {
    }

    public FileUploadTask(String local) {
        this.local = local;
    }

    /**
     * Resolves the URI string with getPathFromUri on KitKat and later and with getFilePathFromUri
     * before that. If no path results, or the file is missing or unreadable, local and fileName
     * stay null rather than holding the raw URI.
     */
    public FileUploadTask(Context context, String local) {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            path = StoragePaths.getPathFromUri(context, Uri.parse(local));
        } else {
            path = StoragePaths.getFilePathFromUri(context, Uri.parse(local));
        }
        if (!TextUtils.isEmpty(path)) {
            File file1 = new File(path);
            if (file1.exists() && file1.canRead()) {
                this.fileName = file1.getName();
                this.local = path;
            }
        }
    }

    public FileUploadTask(long localNoteId, String uid, Long noteId, MediaFile.MediaType type, String key, String local, String fileName, long lastModifyTime) {
        this.localNoteId = localNoteId;
        this.uid = uid;
        this.noteId = noteId;
        this.type = type;
        this.key = key;
        this.sign = ByteStringCodec.encode(key);
        this.local = local;
        this.fileName = fileName;
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Returns an empty list for a null node, note or description. Strings starting with "http" are
     * treated as already uploaded and skipped, as are voices with an empty URL and any entry that
     * does not resolve to a readable file. For example, a content URI for a readable photo becomes
     * an IMAGE task whose key is that URI, whose local is the resolved path and whose
     * lastModifyTime is the file's modification time in milliseconds.
     */
    public static List<FileUploadTask> createList(Context context, NoteNode node) {
        List<FileUploadTask> list = new ArrayList<>();
        if(node != null && node.getNote() != null && node.getDesc() != null) {
            long id = node.getNote().getId();
            Long noteId = node.getNote().getNoteId();
            String uid = node.getNote().getUid();
            if (node.getDesc().getImages() != null) {
                for (String image : node.getDesc().getImages()) {
                    if (!image.startsWith("http")) {
                        String path;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            path = StoragePaths.getPathFromUri(context, Uri.parse(image));
                        } else {
                            path = StoragePaths.getFilePathFromUri(context, Uri.parse(image));
                        }
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists() && file.canRead()) {
                                list.add(new FileUploadTask(id, uid, noteId, MediaFile.MediaType.IMAGE, image, path, file.getName(), file.lastModified()));
                            }
                        }
                    }
                }
            }
            // Voices go through the same resolution as images but are tagged AUDIO.
            if (node.getDesc().getVoices() != null) {
                for (VoicesDesc voice : node.getDesc().getVoices()) {
                    if (!TextUtils.isEmpty(voice.getUrl())) {
                        String url = voice.getUrl();
                        if (!url.startsWith("http")) {
                            String path;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                path = StoragePaths.getPathFromUri(context, Uri.parse(url));
                            } else {
                                path = StoragePaths.getFilePathFromUri(context, Uri.parse(url));
                            }
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists() && file.canRead()) {
                                    list.add(new FileUploadTask(id, uid, noteId, MediaFile.MediaType.AUDIO, url, path, file.getName(), file.lastModified()));
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * The request body is built eagerly here, so decoding and compression run on the calling
     * thread before anything subscribes. An empty local or a missing file throws
     * IllegalArgumentException from this call instead of signalling an error through the Flowable.
     */
    public Flowable<FileUploadTask> toFlowable(final Context context) {
        // Bounds are capped at 1080 by 1920 and at the screen size, which the body applies again.
        // A 1440 by 2560 screen gives 1080 by 1920, while a 720 by 1280 screen keeps 720 by 1280.
        ImageCompressRequestBody body = new ImageCompressRequestBody(
                context, local, Math.min(1080, DensityUtils.getScreenWidth(context)), Math.min(1920, DensityUtils.getScreenHeight(context)));
        // Sent as the multipart part named "file", carrying the task's file name.
        MultipartBody.Part data = MultipartBody.Part.createFormData("file", fileName, body);
        Flowable<FileUploadTask> f1 = Flowable.just(this);
        // on upload failure the error is logged and an empty url is emitted
        Flowable<String> f2 = ApiServiceFactory.INSTANCE
                .create(context, "https://exam.example/ntce-c/", QbankApi.class)
                .uploadNoteFile(fileName, data)
                .map(new MapValueFunction("url"))
                .onErrorResumeNext(new Function<Throwable, Publisher<? extends String>>() {
                    // Logs the server message for ApiException and ResultException, or the plain
                    // exception message otherwise. It then replaces the error with an empty
                    // string, so the zip below still emits a task.
                    @Override
                    public Publisher<? extends String> apply(Throwable throwable) throws Exception {
                        if(throwable != null){
                            if(throwable instanceof ApiException){
                                LogFacade.error(((ApiException)throwable).getMsg());
                            } else if(throwable instanceof ResultException){
                                LogFacade.error(((ResultException)throwable).getMsg());
                            } else {
                                LogFacade.error(throwable.getMessage());
                            }
                        }
                        return Flowable.just("");
                    }
                });
        // f1 emits this task once. zip pairs it with the single URL string, sets web on the same
        // instance and emits it, so the result is this object mutated, not a copy.
        return Flowable.zip(f1, f2, new BiFunction<FileUploadTask, String, FileUploadTask>() {
            @Override
            public FileUploadTask apply(FileUploadTask fileUploadTask, String s) throws Exception {
                fileUploadTask.setWeb(s);
                return fileUploadTask;
            }
        });
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocalNoteId() {
        return localNoteId;
    }

    public void setLocalNoteId(long localNoteId) {
        this.localNoteId = localNoteId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getNoteId() {
        return noteId;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

    public MediaFile.MediaType getType() {
        return type;
    }

    public void setType(MediaFile.MediaType type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Leaves out uid, localNoteId, local, fileName, sign and lastModifyTime.
     */
    @Override
    public String toString() {
        return "FileUploadTask{" +
                "id=" + id +
                ", noteId=" + noteId +
                ", type=" + type +
                ", key='" + key + '\'' +
                ", web='" + web + '\'' +
                '}';
    }
}
