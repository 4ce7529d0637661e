/*
 * Keeps a per-user queue of audio upload tasks in an ObjectBox store and uploads them one at a
 * time in 102400-byte chunks. Tasks are keyed by user id, question id and type, and most mutators
 * only rewrite the stored record's state number. uploadNext picks the first task in state 3 or 6
 * while none is in state 4. upload then runs an RxJava chain that prepares the file, splits it,
 * sends the chunks in order and deletes the task after the last one. Errors mark the task failed,
 * reset it or drop it, and completion calls uploadNext again. Because paused starts true,
 * setUserId must run before uploadNext does anything.
 */
package com.melsanor.qbank.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultException;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.util.ByteStringCodec;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.FileTask;
import com.melsanor.qbank.bean.FileTask_;
import com.melsanor.qbank.bean.event.UploadCheckEvent;
import com.melsanor.qbank.bean.exception.FileUploadTaskException;

import io.reactivex.Flowable;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 上传任务管理
 *
 */

public class FileUploadManager {

  private static final String TAG = FileUploadManager.class.getSimpleName();

  /**
   * Holds the running upload chain so cancelCurrentUpload can dispose of it. It is replaced on
   * each upload call.
   */
  private io.reactivex.disposables.Disposable uploadSubscription;

  private static FileUploadManager instance;

  private Context context;
  private io.objectbox.Box<FileTask> taskBox;
  private String userId;
  /**
   * Starts true, so nothing uploads until setUserId runs. pause sets it again, and only setUserId
   * clears it.
   */
  private boolean paused = true;
  /**
   * Read by uploadNext and by the restore thread, and written from the Rx chain, which runs on an
   * io scheduler thread.
   */
  private volatile boolean uploading = false;

  private FileUploadManager(Context context) {
    this.context = context;
    // The application context must be a CustomApplication, or this cast throws.
    taskBox = ((CustomApplication) context.getApplicationContext()).getFileTaskBox();

  }

  /**
   * Double-checked lazy singleton. The context from the first call is kept, and the arguments of
   * later calls are ignored.
   */
  public static FileUploadManager getInstance(Context context) {
    if (instance == null) {
      synchronized (FileUploadManager.class) {
        if (instance == null) {
          instance = new FileUploadManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Clears both paused and uploading, so the next uploadNext call can start an upload for this
   * user.
   */
  public void setUserId(String userId) {
    this.userId = userId;
    paused = false;
    uploading = false;
  }

  /**
   * With checkNull false the inputs are not checked. findFirst returns null when no record matches
   * the user, question and type.
   */
  public FileTask findTask(String userId, Long questionId, int type, boolean checkNull) {
    if (checkNull && (TextUtils.isEmpty(userId) || questionId == null || type <= 0)) {
      return null;
    }
    FileTask task = taskBox.query().equal(FileTask_.uid, userId, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
            .equal(FileTask_.qid, questionId).equal(FileTask_.type, type).build().findFirst();
    return task;
  }

  /**
   * Stores the task as given, without the type check that the other methods apply.
   */
  public void saveTask(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    taskBox.put(task);
  }

  /**
   * 添加到队列
   *
   * @param task
   */
  public void enqueueTask(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // An existing record keeps all its fields except state, which moves to 2 unless it is 4. The
    // passed task is stored only when no record matches.
    FileTask db_task = findTask(task.getUid(), task.getQid(), task.getType(), false);
    if (db_task != null) {
      if (db_task.getState() != 4) {
        db_task.setState(2);
        taskBox.put(db_task);
      }
    } else {
      taskBox.put(task);
    }
  }

  /**
   * 重试任务
   *
   * @param task
   */
  public void retryTask(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // Only an existing record is reset to state 0, and nothing is stored when none matches. A
    // record in state 4 first has its running chain disposed.
    FileTask db_task = findTask(task.getUid(), task.getQid(), task.getType(), false);
    if (db_task != null) {
      if (db_task.getState() == 4) {
        cancelCurrentUpload();
      }
      db_task.setState(0);
      taskBox.put(db_task);
    }
  }

  /**
   * 替代任务
   *
   * @param task
   */
  public void replaceTask(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // Removes the matching record, disposing of the running chain if that record was in state 4,
    // and then stores the passed task under its own id.
    FileTask db_task = findTask(task.getUid(), task.getQid(), task.getType(), false);
    if (db_task != null) {
      if (db_task.getState() == 4) {
        cancelCurrentUpload();
      }
      taskBox.remove(db_task.getId());
    }
    taskBox.put(task);
  }

  /**
   * 将音频文件移动到主存储目录，返回移动后的路径
   */
  public String getAudioPath(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return null;
    }
    // Moves the file to primary storage. For a .pcm path it then moves the .mp3 twin and returns
    // that result instead. For an .mp3 path it also moves the .pcm twin but keeps the .mp3 result.
    // Example: a.pcm returns the moved a.mp3 path.
    String targetPath = FileUtils.moveToDir(task.getFilePath(), FileUtils.getPrimaryStorageDir());
    if (task.getFilePath().endsWith(".pcm")) {
      targetPath = FileUtils.moveToDir(task.getFilePath().replace(".pcm", ".mp3"), FileUtils.getPrimaryStorageDir());
    } else if (task.getFilePath().endsWith(".mp3")) {
      FileUtils.moveToDir(task.getFilePath().replace(".mp3", ".pcm"), FileUtils.getPrimaryStorageDir());
    }
    return targetPath;
  }

  /**
   * 任务完成
   *
   * @param task
   */
  public void finishTask(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // State 3 is one of the two states uploadNext picks. replaceTask swaps any stored record for
    // this task before the check event is posted.
    task.setState(3);
    replaceTask(task);

    // 通知上传检查
    RxBus.getDefault().post(new UploadCheckEvent());
  }

  /**
   * 删除完成的任务
   *
   * @param task
   */
  public void deleteTask(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // Removes by the task's id. It is reached after the finish chunk succeeds and when the task's
    // file cannot be uploaded.
    taskBox.remove(task.getId());
  }

  private void setUploading(boolean uploading) {
    this.uploading = uploading;
  }

  /**
   * 标记为正在上传
   *
   * @param task
   */
  private void markUploading(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // While any record is in state 4, uploadNext starts nothing.
    task.setState(4);
    taskBox.put(task);
  }

  /**
   * 标记为上传失败
   *
   * @param task
   */
  public void markFailed(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // State 6 is still picked by uploadNext, so a failed task is tried again on a later call.
    task.setState(6);
    taskBox.put(task);
  }

  public void resetTask(FileTask task) {
    if (task == null || TextUtils.isEmpty(task.getUid()) || task.getQid() == null
            || task.getType() <= 0 || TextUtils.isEmpty(task.getFilePath())) {
      return;
    }
    // An offset of 0 makes the next upload start again from the first byte.
    task.setState(3);
    task.setOffset(0L);
    taskBox.put(task);
  }

  public void restoreTasks() {
    if(TextUtils.isEmpty(userId)) {
      return;
    }
    // Tasks in state 0, and tasks in state 1 whose audio could be moved, are deleted along with
    // their local files. State 2 tasks with a moved file become state 3 at the new path. State 4
    // becomes 3 when no upload is running. The rest are written back unchanged.
    new Thread() {
      @Override
      public void run() {
        List<FileTask> list = taskBox.query().equal(FileTask_.uid, userId, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE).build().find();
        if (list == null || list.size() == 0) {
          return;
        }
        List<FileTask> frontList = new ArrayList<>();
        Iterator<FileTask> iterator = list.iterator();
        while (iterator.hasNext()) {
          FileTask f = iterator.next();
          switch (f.getState()) {
            case 0: {
              frontList.add(f);
              // Taking the task out of list keeps it out of the final put, which would otherwise
              // store the deleted record again.
              iterator.remove();
              break;
            }
            case 1: {
              String audioPath = getAudioPath(f);
              if (!TextUtils.isEmpty(audioPath)) {
                frontList.add(f);
                iterator.remove();
              }
              break;
            }
            case 2: {
              String audioPath = getAudioPath(f);
              if (!TextUtils.isEmpty(audioPath)) {
                f.setFilePath(audioPath);
                f.setState(3);
              }
              break;
            }
            case 4: {
              if (!uploading) {
                // A record left in state 4 with no upload running would make uploadNext return
                // early every time, so it is put back to 3.
                f.setState(3);
              }
              break;
            }
            case 6: {
              break;
            }
          }
        }
        if (frontList.size() > 0) {
          long[] ids = new long[frontList.size()];
          for (int i = 0; i < frontList.size(); i++) {
            FileTask task = frontList.get(i);
            ids[i] = task.getId();
            deleteLocalFiles(task.getFilePath(), false);
          }
          taskBox.remove(ids);
        }
        // Writes back every task still in the list, including those whose state or path changed
        // above.
        taskBox.put(list);
      }
    }.start();
  }

  /**
   * For an .mp3 path this deletes the .pcm twin, and also the .mp3 unless ignoreMp3 is set. A .pcm
   * path deletes only that file, and other extensions are left alone.
   */
  private void deleteLocalFiles(String pathname, boolean ignoreMp3) {
    if(TextUtils.isEmpty(pathname)) {
      return;
    }
    if (pathname.endsWith(".mp3")) {
      if (!ignoreMp3) {
        File file = new File(pathname);
        file.delete();
      }
      String pcm = pathname.replace(".mp3", ".pcm");
      File file = new File(pcm);
      file.delete();
    } else if (pathname.endsWith(".pcm")) {
      File file = new File(pathname);
      file.delete();
    }
  }

  /**
   * Synchronized so two callers cannot both pass the checks and start two chains. Any record in
   * state 4 ends the search, otherwise the first record in state 3 or 6, in query order, is
   * uploaded.
   */
  public synchronized void uploadNext() {
    // 正在上传  或者 暂停上传
    if (uploading == true || paused == true || TextUtils.isEmpty(userId)) {
      return;
    }
    List<FileTask> list = taskBox.query().equal(FileTask_.uid, userId, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE).build().find();
    if (list == null || list.size() == 0) {
      return;
    }
    FileTask ready_task = null;
    for (FileTask f : list) {
      if (f.getState() == 4) {
        return;
      } else if (ready_task == null && (f.getState() == 3 || f.getState() == 6)) {
        ready_task = f;
      }
    }
    if (ready_task != null) {
      upload(ready_task);
    }

  }

  public void pause() {
    paused = true;
  }

  private void cancelCurrentUpload() {
    if (uploadSubscription != null) {
      uploadSubscription.dispose();
      uploadSubscription = null;
    }
    setUploading(false);
  }

  /**
   * The chain prepares the file on an io thread, splits it into chunk tasks, and sends them
   * through concatMap, so chunks go strictly in order and an error ends the rest. Results then
   * pass through ResultFunction, and errors through ErrorFunction. Setting the flag before
   * subscribing makes uploadNext return early in the meantime.
   */
  public void upload(FileTask task) {
    setUploading(true);
    uploadSubscription = Flowable.just(task)
            .flatMap(new io.reactivex.functions.Function<FileTask, org.reactivestreams.Publisher<FileTask>>() {
              @Override
              public org.reactivestreams.Publisher<FileTask> apply(final FileTask newTask) throws Exception {
                setUploading(true);
                markUploading(newTask);
                // A missing path, a missing file or a directory each end the chain with a
                // FileUploadTaskException that carries the task. When that exception reaches
                // handleFinalError as the cause, the record and its files are deleted.
                if (TextUtils.isEmpty(newTask.getFilePath())) {
                  return Flowable.error(new FileUploadTaskException(newTask.getQid() + " file path is null", newTask));
                }
                File file = new File(newTask.getFilePath());
                if (!file.exists()) {
                  return Flowable.error(new FileUploadTaskException(newTask.getQid() + " file not exist", newTask));
                } else if (file.isDirectory()) {
                  return Flowable.error(new FileUploadTaskException(newTask.getQid() + " file path is directory", newTask));
                }
                // A .pcm path is swapped for its existing .mp3 twin, or encoded into one. An empty
                // md5 from the encoder marks the task failed and ends with an error.
                if (newTask.getFilePath().endsWith(".pcm")) {
                  String encode = newTask.getFilePath().replace(".pcm", ".mp3");
                  if (new File(encode).exists()) {
                    newTask.setFilePath(encode);
                  } else {
                    encode = newTask.getFilePath().replace(".pcm", ".mp3");
                    String md5 = Mp3Encoder.getInstance().encodeFile(newTask.getFilePath(), encode, -1L);
                    if (TextUtils.isEmpty(md5)) {
                      markFailed(newTask);
                      return Flowable.error(new Exception(newTask.getQid() + " encode failed"));
                    }
                    newTask.setFilePath(encode);
                    newTask.setMd5(md5);
                  }
                }
                if (newTask.getFilePath().endsWith(".mp3")) {
                  // An md5 already set by the encoder is kept. Otherwise the md5 is computed from
                  // the file contents and lowercased.
                  if (TextUtils.isEmpty(newTask.getMd5())) {
                    String md5 = ByteStringCodec.fileMd5(context, new File(newTask.getFilePath())).toLowerCase();
                    newTask.setMd5(md5);
                  }
                  // 删除PCM文件
                  deleteLocalFiles(newTask.getFilePath(), true);
                }
                File audio = new File(newTask.getFilePath());
                final long fileLength = audio.length();
                // A zero-length file also ends with a FileUploadTaskException carrying the task.
                if (fileLength <= 0) {
                  return Flowable.error(new FileUploadTaskException("file length is 0", newTask));
                }
                newTask.setFileLength(fileLength);
                return Flowable.just(newTask);
              }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap(new io.reactivex.functions.Function<FileTask, org.reactivestreams.Publisher<FileTask>>() {
              @Override
              public org.reactivestreams.Publisher<FileTask> apply(FileTask newTask) throws Exception {
                // 按 102400 字节分片
                List<FileTask> list = new ArrayList<>();
                // Example: offset 0 and length 250000 give result 2 and remainder 50000. That
                // makes chunks at 0 and 102400, plus a finish chunk at 204800. When the length
                // divides evenly, the last full chunk is marked finish instead.
                long startIndex = newTask.getOffset();
                long fileLength = newTask.getFileLength();
                long result = (fileLength - startIndex) / 102400L;
                long remainder = fileLength % 102400L;
                for (int i = 0; i < result; i++) {
                  // Each chunk is a separate clone, so setting the offset and finish on one chunk
                  // does not change the others.
                  FileTask task = (FileTask) newTask.clone();
                  task.setOffset(102400 * i + startIndex);
                  task.setPageSize(102400L);
                  list.add(task);
                }
                if (remainder > 0) {
                  FileTask task = (FileTask) newTask.clone();
                  task.setOffset(startIndex + result * 102400L);
                  task.setPageSize(102400L);
                  task.setFinish(true);
                  list.add(task);
                } else if (remainder == 0) {
                  list.get(list.size() - 1).setFinish(true);
                }
                return Flowable.fromIterable(list);
              }
            })
            .concatMap(new io.reactivex.functions.Function<FileTask, org.reactivestreams.Publisher<BaseResult<FileTask>>>() {
              @Override
              public org.reactivestreams.Publisher<BaseResult<FileTask>> apply(final FileTask newTask) throws Exception {
                // Reads at most 102400 bytes from the chunk's offset. length is the count actually
                // read, and it bounds the request body, so the shorter last chunk sends only its
                // own bytes.
                RandomAccessFile accessFile = new RandomAccessFile(newTask.getFilePath(), "r");
                byte[] buffer = new byte[102400];
                accessFile.seek(newTask.getOffset());
                int length = accessFile.read(buffer);
                accessFile.close();
                setUploading(true);
                // Stores this chunk task, offset included, in state 4 while its bytes are sent.
                markUploading(newTask);
                RequestBody fileBody = RequestBody.create(MediaType.parse("text/plain"), buffer, 0, length);
                // Types other than 1 and 2 keep this empty Flowable, so that chunk sends nothing
                // and yields no result.
                Flowable<BaseResult<FileTask>> observable = Flowable.empty();
                if (newTask.getType() == 1) {
                  // zip pairs the server's string result with the chunk task, so the later stages
                  // and error handlers can tell which task the response belongs to.
                  observable =
                          Flowable.zip(
                                  ApiServiceFactory.INSTANCE.create(context, "https://api.exam.example/ntce-c/", QbankApi.class)
                                          .uploadStructAudio(newTask.getQid(), newTask.getOffset(), newTask.isFinish(), newTask.getMd5(), fileBody),
                                  Flowable.just(newTask),
                                  new io.reactivex.functions.BiFunction<BaseResult<String>, FileTask, BaseResult<FileTask>>() {
                                    @Override
                                    public BaseResult<FileTask> apply(BaseResult<String> result, FileTask fileTask) throws Exception {
                                      BaseResult<FileTask> base = new BaseResult<>();
                                      base.code = result.getCode();
                                      base.msg = result.getMsg();
                                      base.data = fileTask;
                                      return base;
                                    }
                                  }
                          );
                } else if (newTask.getType() == 2) {
                  observable =
                          Flowable.zip(
                                  ApiServiceFactory.INSTANCE.create(context, "https://api.exam.example/ntce-c/", QbankApi.class)
                                          .uploadRehearseAudio(newTask.getQid(), newTask.getOffset(), newTask.isFinish(), newTask.getMd5(), fileBody),
                                  Flowable.just(newTask),
                                  new io.reactivex.functions.BiFunction<BaseResult<String>, FileTask, BaseResult<FileTask>>() {
                                    @Override
                                    public BaseResult<FileTask> apply(BaseResult<String> result, FileTask fileTask) throws Exception {
                                      BaseResult<FileTask> base = new BaseResult<>();
                                      base.code = result.getCode();
                                      base.msg = result.getMsg();
                                      base.data = fileTask;
                                      return base;
                                    }
                                  }
                          );
                }
                return observable;
              }
            })
            .map(new ResultFunction())
            .onErrorResumeNext(new ErrorFunction())
            .subscribe(new io.reactivex.functions.Consumer<BaseResult<FileTask>>() {
              @Override
              public void accept(BaseResult<FileTask> fileTaskBaseResult) throws Exception {
                // 发送成功
                if (fileTaskBaseResult.data != null && fileTaskBaseResult.data.isFinish()) {
                  deleteTask(fileTaskBaseResult.data);
                }
              }
            }, new io.reactivex.functions.Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                setUploading(false);
                ApiException apiException;
                if (throwable instanceof ApiException) {
                  apiException = (ApiException) throwable;
                } else {
                  // Any error that is not an ApiException is wrapped with code 1000 and so goes to
                  // handleFinalError.
                  apiException = new ApiException("1000", throwable);
                }
                // Codes 1001 to 1003, 1005, 1006 and 10702 go to handleFailure. 1004 also pauses
                // the queue and posts LoginEvent(false). Any other code goes to handleFinalError.
                switch (apiException.getCode()) {
                  case "1000": {
                    // error 这里是最终不成功了
                    handleFinalError(apiException);
                    break;
                  }
                  case "1001": {
                    handleFailure(apiException);
                    Log.e(TAG, apiException.getMessage());
                    break;
                  }
                  case "1002": {
                    handleFailure(apiException);
                    Log.e(TAG, apiException.getMessage());
                    break;
                  }
                  case "1003": {
                    handleFailure(apiException);
                    Log.e(TAG, apiException.getMessage());
                    break;
                  }
                  case "1004": {
                    pause();
                    handleFailure(apiException);
                    RxBus.getDefault().post(new LoginEvent(false));
                    break;
                  }
                  case "1005": {
                    handleFailure(apiException);
                    Log.e(TAG, apiException.getMessage());
                    break;
                  }
                  case "1006": {
                    handleFailure(apiException);
                    Log.e(TAG, apiException.getMessage());
                    break;
                  }
                  case "10702": {
                    handleFailure(apiException);
                    break;
                  }
                  default: {
                    Log.e(TAG, apiException.getMessage());
                    handleFinalError(apiException);
                  }
                }
              }
            }, new io.reactivex.functions.Action() {
              @Override
              public void run() throws Exception {
                // Completion clears the flag and pulls the next ready task, so the queue drains
                // one task after another. The error path only clears the flag and does not call
                // uploadNext.
                setUploading(false);
                uploadNext();
              }
            });
  }

  /**
   * The task is taken from the exception's data, either inside a BaseResult or directly. Code
   * 10702 clears the md5 and resets the task to state 3 at offset 0, so the md5 is computed again
   * on the next upload. Other codes mark the task state 6, and null data changes nothing.
   */
  private void handleFailure(ApiException apiException) {
    Object exObj = apiException.getData();
    if (exObj != null) {
      FileTask fileTask = null;
      if (exObj instanceof BaseResult) {
        fileTask = (FileTask) ((BaseResult) exObj).getData();
      } else if (exObj instanceof FileTask) {
        fileTask = (FileTask) exObj;
      }
      if ("10702".equals(apiException.getCode()) && fileTask != null) {
        // 清空 md5 并重置任务
        fileTask.setMd5("");
        resetTask(fileTask);
      } else {
        markFailed(fileTask);
      }
    }
  }

  /**
   * A FileUploadTaskException cause deletes the record and its local files. A ResultException
   * cause resets the task to state 3 at offset 0. Any other cause changes nothing, and a missing
   * cause is only logged.
   */
  private void handleFinalError(ApiException apiException) {
    if (apiException != null) {
      if (apiException.getCause() != null) {
        if (apiException.getCause() instanceof FileUploadTaskException) {
          FileUploadTaskException taskException = (FileUploadTaskException) apiException.getCause();
          FileTask fileTask = taskException.getFileTask();
          deleteTask(fileTask);
          // 删除未删除的文件
          deleteLocalFiles(fileTask.getFilePath(), false);
        } else if (apiException.getCause() instanceof ResultException) {
          ResultException resultException = (ResultException) apiException.getCause();
          Object exObj = resultException.getData();
          if (exObj != null) {
            FileTask fileTask = null;
            if (exObj instanceof BaseResult) {
              fileTask = (FileTask) ((BaseResult) exObj).getData();
            } else if (exObj instanceof FileTask) {
              fileTask = (FileTask) exObj;
            }
            // 重置文件状态
            resetTask(fileTask);
          }
        }
      } else {
        Log.e(TAG, apiException.getMessage());
      }
    }
  }

}
