/*
 * Runs one MediaPlayer inside a bound service that clients drive with Messenger messages, and
 * reports back to every registered client. MessageHandler maps incoming codes to prepare, start,
 * pause, resume, release and seek. The player's own callbacks and a one-second progress timer push
 * duration, position, progress, completion and error messages out through the clients list. A
 * client must register its replyTo Messenger to receive anything, then set a source so the player
 * is prepared asynchronously, then send MSG_PLAY, because preparing never starts playback. The
 * player, the timer subscription, the current source and the last reported position are shared
 * fields, and release() resets them together.
 */
package com.melsanor.qbank;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MediaPlayService extends Service
        implements MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnErrorListener,
                   MediaPlayer.OnPreparedListener,
                   MediaPlayer.OnSeekCompleteListener {

    /**
     * Created lazily by initPlayer and set back to null by release, so every command checks it for
     * null and does nothing while there is no player.
     */
    private MediaPlayer             mediaPlayer;
    /**
     * Subscription of the progress timer; it is non-null only while ticks are running.
     */
    private Disposable              progressDisposable;
    private String                  dataSource;
    /**
     * Last position in milliseconds sent as MSG_PROGRESS; a tick is reported only when the
     * player's position differs from it.
     */
    private long                    lastPosition = 0;

    // Client 注册
    public static final int MSG_REGISTER_CLIENT     = 1;
    // Client 注销
    public static final int MSG_UNREGISTER_CLIENT   = 2;
    // 播放源
    public static final int MSG_SET_SOURCE          = 3;
    // 播放
    public static final int MSG_PLAY                = 4;
    // 暂停
    public static final int MSG_PAUSE               = 5;
    // 继续
    public static final int MSG_RESUME              = 6;
    // 停止
    public static final int MSG_STOP                = 7;
    // 获取播放源时长
    public static final int MSG_GET_DURATION        = 8;
    // 播放进度
    public static final int MSG_PROGRESS            = 9;
    // 进度拖动/继续
    public static final int MSG_SEEK                = 10;
    // 播放完成
    public static final int MSG_COMPLETION          = 11;
    // 播放错误
    public static final int MSG_ERROR               = 12;

    // 保存需要监听的Client
    ArrayList<Messenger> clients = new ArrayList<>();
    // 消息接收者
    final Messenger messenger  = new Messenger(new MessageHandler());

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger, whose MessageHandler receives
        // every command code.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopProgressTimer();
        release();
    }

    @Override
    public void onPrepared (MediaPlayer mp){
        // Runs after prepareAsync finishes, so clients receive the prepared source's duration;
        // playback still waits for MSG_PLAY.
        notifyDuration();
    }

    @Override
    public void onSeekComplete (MediaPlayer mp){
        // Reports the position reached after a seek, reusing the MSG_SEEK code for the reply.
        notifyPosition(mp.getCurrentPosition());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops ticking and resets lastPosition to 0, so the next playback compares new positions
        // against 0 rather than against the final position.
        stopProgressTimer();
        notifyCompletion();
        lastPosition = 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clients are told first; release then also clears dataSource, so a new MSG_SET_SOURCE is
        // needed before playing again. Returning true marks the error as handled, so MediaPlayer
        // does not also call onCompletion.
        notifyError();
        release();

        return true;
    }

    /**
     * 启动播放进度定时器
     */
    private void startProgressTimer(){
        // Any earlier subscription is disposed first, so repeated start or resume calls never
        // leave two timers running.
        stopProgressTimer();

        // Emits once per second and is observed on the main thread, where the player's position is
        // read.
        progressDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .take(Long.MAX_VALUE).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (null != mediaPlayer){
                            int position = mediaPlayer.getCurrentPosition();

                            // For example, ticks reading 4000, 5000, 5000 and 6000 send three
                            // progress messages, because the repeated 5000 matches lastPosition.
                            if (position != lastPosition){
                                lastPosition = position;
                                notifyProgress(lastPosition);
                            }
                        }
                    }
                });
    }

    private void stopProgressTimer(){
        if (null != progressDisposable){
            progressDisposable.dispose();
            progressDisposable = null;
        }
    }

    /**
     * 播放器初始化
     */
    private void initPlayer(){
        // Listeners are attached only when the player is created; a reused player keeps them.
        if (null == mediaPlayer){
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }
    }

    /**
     * 准备播放资源
     */
    private void prepare(){
        initPlayer();

        try{
            // reset returns an existing player to its idle state, so a new data source can be set
            // after an earlier one.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setDataSource(dataSource);
            // Asynchronous preparation ends in onPrepared, which sends the duration, or in
            // onError.
            mediaPlayer.prepareAsync();
        }
        catch(IOException ex){
            // A source that cannot be set discards the player entirely, and clients get MSG_ERROR.
            dataSource = null;
            release();
            ex.printStackTrace();
            notifyError();
        }
    }

    /**
     * 开始播放
     */
    private void start(){
        if (null != mediaPlayer){
            mediaPlayer.start();
            // Starting also starts the progress timer, which first disposes any earlier one.
            startProgressTimer();
        }
    }

    /**
     * 暂停播放
     */
    private void pause(){
        // 处于正在暂停或停止不理睬
        if (null != mediaPlayer){
            // Only a playing player is paused, but the timer is stopped in either case.
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }

            stopProgressTimer();
        }
    }

    /**
     * 继续播放
     */
    private void resume(){
        if (null != mediaPlayer){
            // Only a player that is not playing is started and given a timer.
            if (!mediaPlayer.isPlaying()){
                mediaPlayer.start();
                startProgressTimer();
            }
        }
    }

    /**
     * 停止播放
     */
    private void release(){
        stopProgressTimer();

        if (null != mediaPlayer){
            // stop is called only while playing; release follows in every case.
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
            // After MSG_STOP or an error, the service holds no source until the next
            // MSG_SET_SOURCE.
            lastPosition = 0;
            dataSource = null;
        }
    }

    /**
     * 播放进度跳转
     * @param milliseconds 待跳转进度
     */
    private void seekTo(int milliseconds){
        if (null != mediaPlayer){
            // Takes milliseconds; the handler converts the client's seconds before calling, and
            // onSeekComplete reports the result.
            mediaPlayer.seekTo(milliseconds);
        }
    }

    /**
     * 通知进度
     * @param position 播放进度
     */
    private void notifyPosition(long position){
        Message msg = null;

        // A failed send drops that client, and index-- makes the loop revisit the same slot. With
        // clients A, B and C where B fails at index 1, B is removed, index goes to 0 and then 1,
        // and C is sent next.
        for (int index = 0; index < clients.size(); ++index){
            try{
                // The position is narrowed to int to fit arg1, and each send gets its own Message.
                msg = Message.obtain(null, MSG_SEEK, (int)position, 0);
                clients.get(index).send(msg);
            }
            catch(RemoteException ex){
                clients.remove(index--);
                ex.printStackTrace();
            }
        }
    }

    /**
     * 将播放时长送给客户端
     */
    private int notifyDuration(){
        int duration = 0;

        if (null != mediaPlayer){
            duration = mediaPlayer.getDuration();

            Message msg = null;

            for (int index = 0; index < clients.size(); ++index){
                try{
                    // The duration in milliseconds goes in arg1, with the current source string as
                    // obj.
                    msg = Message.obtain(null, MSG_GET_DURATION, duration, 0, dataSource);
                    clients.get(index).send(msg);
                }
                catch(RemoteException ex){
                    clients.remove(index--);
                    ex.printStackTrace();
                }
            }
        }

        // Returns 0 and sends nothing when there is no player.
        return duration;
    }

    private void notifyCompletion(){
        Message msg = null;

        for (int index = 0; index < clients.size(); ++index){
            try{
                msg = Message.obtain(null, MSG_COMPLETION);
                clients.get(index).send(msg);
            }
            catch(RemoteException ex){
                clients.remove(index--);
                ex.printStackTrace();
            }
        }
    }

    public void notifyProgress(long position){
        if (null != mediaPlayer){
            // A negative position, which MSG_PROGRESS requests pass as -1, means the live player
            // position is read; otherwise the given value is sent.
            int progress = (position >= 0) ? (int)(position) : mediaPlayer.getCurrentPosition();
            Message msg = null;

            for (int index = 0; index < clients.size(); ++index){
                try{
                    msg = Message.obtain(null, MSG_PROGRESS, progress, 0);
                    clients.get(index).send(msg);
                }
                catch(RemoteException ex){
                    clients.remove(index--);
                    ex.printStackTrace();
                }
            }
        }
    }

    public void notifyError(){
        Message msg = null;

        for (int index = 0; index < clients.size(); ++index){
            try{
                msg = Message.obtain(null, MSG_ERROR);
                clients.get(index).send(msg);
            }
            catch(RemoteException ex){
                clients.remove(index--);
                ex.printStackTrace();
            }
        }
    }

    /**
     * 消息处理器
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_REGISTER_CLIENT:{
                    // Registering the same Messenger twice adds it twice, and each copy then
                    // receives every message.
                    clients.add(msg.replyTo);

                    break;
                }

                case MSG_UNREGISTER_CLIENT:{
                    // ArrayList.remove drops only the first matching entry.
                    clients.remove(msg.replyTo);
                    break;
                }

                case MSG_SET_SOURCE:{
                    String source = (String) msg.obj;

                    // A null or empty source is ignored, and the previous source and player state
                    // are kept.
                    if (!TextUtils.isEmpty(source)) {
                        dataSource = source;

                        // Sources that start with "file" and end with ".pcm" are stored but not
                        // prepared; every other non-empty source is prepared.
                        if (dataSource.startsWith("file")){
                            if (!dataSource.endsWith(".pcm")){
                                prepare();
                            }
                        }
                        else{
                            prepare();
                        }
                    }

                    break;
                }

                case MSG_PLAY:{
                    start();
                    break;
                }

                case MSG_PAUSE:{
                    pause();
                    break;
                }

                case MSG_RESUME:{
                    resume();
                    break;
                }

                case MSG_STOP:{
                    release();
                    break;
                }

                case MSG_GET_DURATION:{
                    notifyDuration();
                    break;
                }

                case MSG_PROGRESS:{
                    // -1 asks notifyProgress to read the live position instead of using a supplied
                    // one.
                    notifyProgress(-1);
                    break;
                }

                case MSG_SEEK:{
                    // arg1 is in seconds; for example, arg1 = 30 seeks to 30000 ms.
                    seekTo(msg.arg1 * 1000);
                    break;
                }

                default:{
                    // Unknown codes go to the base Handler.
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }
}
