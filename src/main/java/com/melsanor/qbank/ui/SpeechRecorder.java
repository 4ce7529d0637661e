/*
 * A LinearLayout that shows one of three inflated layouts: a countdown recording face, a count-up
 * recording face, or a playback face, chosen by setFace or by a styled attribute. While recording,
 * it listens on RxBus for RecordEvents of the current RecordManager session, and those events
 * start and stop a one-second RxJava timer that moves the seek bar, updates the text and blinks an
 * icon. For playback, it binds to MediaPlayService and exchanges integer-coded Messages with it;
 * requests are queued until the connection exists, and replies reach IncomingHandler, which sets
 * duration, progress and play-button state. The play button's state lives in a view tag: 0 goes
 * with the disabled icon, 1 with the play icon and 2 with the pause icon. A face must be set
 * before any method that touches the child views.
 */
package com.melsanor.qbank.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.MediaPlayService;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.event.ButtonClickEvent;
import com.melsanor.qbank.bean.event.RecordEvent;
import com.melsanor.qbank.bean.event.TimerEvent;
import com.melsanor.qbank.utils.RecordSession;
import com.melsanor.qbank.utils.FileUtils;
import com.melsanor.qbank.utils.NumberHighlighter;
import com.melsanor.qbank.utils.RecordManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 录音、录音时间条、录音结束按钮(或试听按钮)、提示 都封装在这里面
 */
public class SpeechRecorder extends LinearLayout {
    /**
     * The struct face counts down from this value: the bar starts full at 180 and reaches 0 when
     * the time is used up.
     */
    private final static int STRUCT_SECONDS = 3 * 60;// 结构时间
    private final static int REHEARSE_SECONDS = 10 * 60;// 演讲正常时间
    /**
     * startTimer adds this to the rehearse bar's max, so recording keeps going past the end of the
     * bar; for example, 600 + 180 gives 780 seconds in total.
     */
    private final static int REHEARSE_EXTRA_SECONDS = 3 * 60;// 演讲延长缓冲时间
    private final static int FACE_STRUCT = 0;// 结构界面
    private final static int FACE_REHEARSE = 1;// 演讲界面
    private final static int FACE_PLAYER = 2;// 播放界面

    /**
     * The integer value matches the styled attribute read in readAttributes; NONE means no layout
     * has been inflated.
     */
    public enum Face {
        STRUCT(0), REHEARSE(1), PLAYER(2), NONE(3);
        private int value;
        Face(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
        /**
         * Values that are not listed fall back to STRUCT, so 7 gives STRUCT, while 3 gives NONE.
         */
        public static Face fromValue(int value) {
            for (Face v : values()) {
                if (v.value == value)
                    return v;
            }
            return STRUCT;
        }
    }

    private SeekBar seekBar;// 时间条
    private View recordingIcon;// 录音中提示图标
    private TextView timerText, durationText, timerExtraText;// 计时文本（durationText仅播放模式下用，是总时长；timerExtraText仅录音模式下用，是延长时间）
    private TextView tipText;// 间隔时的提示
    private TextView button;// 按钮（播放、暂停、或下一题）

    private boolean draggable = false;// 时间条是否可拖动

    private RecordSession recordSession;// 当前录音会话
    private Disposable timerSubscription, eventSubscription;// 定时器订阅、录音事件订阅
    private AnimatorSet blinkAnimator;// 录音中提示图标的闪烁动画
    private long elapsedSeconds;// 每一次start(开始)resume(继续)后的已录时长
    /**
     * Sum of the finished segments; for example, segments of 40 s and 25 s leave 65 here while the
     * third segment runs.
     */
    private long pausedOffset;// 之前各段累计的已录时长

    private ClickListener clickListener;// 点击监听
    private TimerListener timerListener;// 计时监听

    /**
     * Set when a drag starts and cleared by reply code 10; while it is true, progress replies
     * (code 9) are ignored so the bar does not jump under the finger.
     */
    private boolean tracking = false;// 播放进度条是否正被拖动
    private boolean pendingResume = false;// 拖动前是否正在播放，跳转完成后需要恢复播放
    private boolean serviceBound = false;// 服务是否已绑定
    /**
     * Assigned only from reply code 8 and cleared by stopPlayback; play() uses it to choose
     * between resume() and a fresh start.
     */
    private String mediaUrl;// 已设置的播放资源(用于判断play时是直接恢复还是开始播放)
    /**
     * Null until onServiceConnected runs, and null again after a disconnect, stopPlayback or
     * detach; every sender checks it before sending.
     */
    private Messenger serviceMessenger;
    /**
     * Copies of requests made before the connection existed; onServiceConnected sends them in
     * insertion order.
     */
    private List<Message> pendingMessages = new LinkedList<>();

    /**
     * Built with the no-argument Handler constructor, so replies are handled on the Looper of the
     * thread that constructs this view.
     */
    final Messenger replyMessenger = new Messenger(new IncomingHandler());

    // 播放时的服务连接
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            // 注冊 replyMessenger，并发送连接前缓存的消息
            try {
                // The registration carrying replyTo is sent before the queued requests, so the
                // service holds the reply messenger before it sees any of them.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
                // Each message is removed only after its send succeeds; if a RemoteException stops
                // the loop, the messages not yet sent stay queued.
                for (Iterator<Message> it = pendingMessages.iterator(); it.hasNext();) {
                    Message pm = it.next();
                    serviceMessenger.send(pm);
                    it.remove();
                }
            } catch (RemoteException e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, play, pause, resume and seekTo send nothing, while setSource goes back
            // to queueing its requests.
            serviceMessenger = null;
        }
    };

    /**
     * Without attributes no face is set and no children exist, so setFace must be called before
     * the recording or playback methods are used.
     */
    public SpeechRecorder(Context context) {
        super(context);
    }

    public SpeechRecorder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SpeechRecorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @RequiresApi(api = 21)
    public SpeechRecorder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Reads index 0 of the SpeechRecorder styleable; when the attribute is missing the default
     * NONE reaches setFace, which then does nothing.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeechRecorder);
        setFace(Face.fromValue(a.getInteger(0, Face.NONE.getValue())));
        a.recycle();
    }

    /**
     * 设置界面样式
     */
    public void setFace(Face face) {
        // Each face case removes and re-inflates the children and replaces the view references;
        // NONE leaves the current children and tag unchanged.
        switch (face) {
            case STRUCT:
                showStructFace();
                setTag(R.id.TAG_RECORDER_FACE, face);
                break;
            case REHEARSE:
                showRehearseFace();
                setTag(R.id.TAG_RECORDER_FACE, face);
                break;
            case PLAYER:
                showPlayerFace();
                setTag(R.id.TAG_RECORDER_FACE, face);
                break;
            default:
                break;
        }
    }

    /**
     * The face is kept in a view tag; when no face has been set the tag is absent and NONE is
     * returned.
     */
    public Face getFace() {
        Object tag = getTag(R.id.TAG_RECORDER_FACE);
        if (tag instanceof Face) {
            return (Face) tag;
        }
        return Face.NONE;
    }

    public TextView getButton() {
        return button;
    }

    private void showStructFace() {
        inflateRecorderLayout();
        tipText.setVisibility(GONE);
        timerExtraText.setVisibility(GONE);
        button.setText(R.string.finish_answer);
        // This face has only a finishing action, so every click reports stop.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getDefault().post(new ButtonClickEvent(1));//点击按钮事件
                if (clickListener != null) {
                    clickListener.onStop();
                }
            }
        });
        seekBar.setMax(STRUCT_SECONDS);
        seekBar.setProgress(STRUCT_SECONDS);
        showElapsed(STRUCT_SECONDS);
    }

    private void showRehearseFace() {
        inflateRecorderLayout();
        tipText.setVisibility(VISIBLE);
        timerExtraText.setVisibility(INVISIBLE);
        button.setText(R.string.start_speech);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the button text: the first click switches it to
                // finish_speech and reports start, and every later click finds different text and
                // reports stop. The text never goes back to start_speech here; only a new
                // showRehearseFace resets it.
                String btnText = button.getText().toString();
                if (btnText.equals(getResources().getString(R.string.start_speech))) {
                    button.setText(R.string.finish_speech);
                    RxBus.getDefault().post(new ButtonClickEvent(0));
                    if (clickListener != null) {
                        clickListener.onStart();
                    }
                } else {
                    RxBus.getDefault().post(new ButtonClickEvent(1));
                    if (clickListener != null) {
                        clickListener.onStop();
                    }
                }
            }
        });
        seekBar.setMax(REHEARSE_SECONDS);
        seekBar.setProgress(0);
        showElapsed(0);
    }

    /**
     * Shared by both recording faces; removeAllViews first, so a second call does not stack
     * layouts and every field points at the newly inflated children.
     */
    private void inflateRecorderLayout() {
        removeAllViews();
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.speech_recorder, this);
        seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        // Returning true consumes the touch, so the bar ignores the finger whenever draggable is
        // false.
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !draggable;
            }
        });
        recordingIcon = layout.findViewById(R.id.icRecording);
        timerText = (TextView) layout.findViewById(R.id.tvTimer);
        timerExtraText = (TextView) layout.findViewById(R.id.tvTimerExtra);
        tipText = (TextView) layout.findViewById(R.id.tvTip);
        button = (TextView) layout.findViewById(R.id.btn);
        setSeekBarDraggable(false);
    }

    /**
     * The button starts in state 1 and stays there until disablePlayButton, a service reply or a
     * play/pause call changes the tag.
     */
    private void showPlayerFace() {
        removeAllViews();
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.speech_player, this);
        button = (TextView) layout.findViewById(R.id.btnPlay);
        button.setTag(R.id.TAG_PLAY_BTN_STATE, 1);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only reports to RxBus and the ClickListener; it sends nothing to the
                // service and leaves the tag unchanged, so only play(), pause(), resume() and the
                // replies move the state.
                Object tag = button.getTag(R.id.TAG_PLAY_BTN_STATE);
                if (tag instanceof Integer) {
                    int state = (int) tag;
                    switch (state) {
                        case 1:
                            RxBus.getDefault().post(new ButtonClickEvent(2));
                            if (clickListener != null) {
                                clickListener.onStart();
                            }
                            break;
                        case 2:
                            RxBus.getDefault().post(new ButtonClickEvent(3));
                            if (clickListener != null) {
                                clickListener.onStop();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !draggable;
            }
        });
        // onProgressChanged fires both for drags and for setProgress from syncProgress, so
        // timerText follows the bar in both cases.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                showTime(timerText, progress);// 更新当前时间
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                tracking = true;
                // pendingResume is decided before pause() runs because pause() sets the tag to 1
                // when connected; a check after it would never find state 2.
                Object tag = button.getTag(R.id.TAG_PLAY_BTN_STATE);
                if (tag instanceof Integer) {
                    int state = (int) tag;
                    switch (state) {
                        case 2:// 如果当前状态是播放，记录跳转完成后需要恢复播放的标志变量
                            pendingResume = true;
                            break;
                        default:
                            break;
                    }
                }
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                // Sends the bar's progress with code 10; any pending resume waits for the matching
                // reply in IncomingHandler.
                seekTo(s.getProgress());
            }
        });
        timerText = (TextView) layout.findViewById(R.id.tvTimer);
        durationText = (TextView) layout.findViewById(R.id.tvTimerDuration);
        setSeekBarDraggable(true);
    }

    private void setSeekBarDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Only the player face takes a length from outside; the recording faces set their bar max when
     * the face is shown.
     */
    public void setTimerLength(int seconds) {
        Face face = getFace();
        if (face != null && face == Face.PLAYER) {
            seekBar.setMax(seconds);
            showTime(durationText, seconds);
        }
    }

    /**
     * Pads minutes and seconds to two digits, for example 125 gives "02:05" and 3600 gives "60:00"
     * since minutes are not capped; zero or negative values show "00:00".
     */
    private void showTime(TextView timeText, int seconds) {
        if (seconds > 0) {
            int minutes = seconds / 60;
            int secondsRemains = seconds % 60;
            StringBuilder builder = new StringBuilder();
            if (minutes < 10) {
                builder.append("0");// 1<10显示为"01"
            }
            builder.append(minutes).append(":");
            if (secondsRemains < 10) {
                builder.append("0");
            }
            builder.append(secondsRemains);
            timeText.setText(builder.toString());
        } else {
            timeText.setText("00:00");
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns null in the player face. Any earlier event subscription is disposed so only one
     * handler exists. Events are matched by session id, so those from older sessions are ignored;
     * type 0 starts the timer and type 5 stops it.
     */
    public RecordSession startRecording(String userId, Long qid, int type, boolean isAutoStart, boolean captureWakeLock) {
        Face face = getFace();
        RecordSession session = null;
        if (face != null && face != Face.PLAYER) {
            if (eventSubscription != null) {
                eventSubscription.dispose();
                eventSubscription = null;
            }
            eventSubscription = RxBus.getDefault().register(RecordEvent.class, new Consumer<RecordEvent>() {
                @Override
                public void accept(RecordEvent recordEvent) throws Exception {
                    if (recordSession != null && recordSession.getSessionId() == recordEvent.sessionId) {
                        switch (recordEvent.eventType) {
                            case 0:
                                startTimer();
                                break;
                            case 5:
                                stopTimer();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            recordSession = RecordManager.getInstance().createTimedSession(getContext(), userId, qid, type, isAutoStart, captureWakeLock);
            session = recordSession;
        }
        return session;
    }

    public boolean isRecording() {
        return RecordManager.getInstance().isRecording();
    }

    /**
     * Registers only when no subscription exists yet; its handler still filters on recordSession,
     * which this method leaves untouched.
     */
    public void prepareRecording(String filePath) {
        if (eventSubscription == null) {
            eventSubscription = RxBus.getDefault().register(RecordEvent.class, new Consumer<RecordEvent>() {
                @Override
                public void accept(RecordEvent recordEvent) throws Exception {
                    if (recordSession != null && recordSession.getSessionId() == recordEvent.sessionId) {
                        switch (recordEvent.eventType) {
                            case 0:
                                startTimer();
                                break;
                            case 5:
                                stopTimer();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
        RecordManager.getInstance().createSession(getContext(), filePath);
    }

    public void stopRecording(boolean release) {
        // The timer is stopped before the session is finished, so no tick lands afterwards;
        // pausedOffset is cleared so the next recording counts from zero.
        stopTimer();
        this.pausedOffset = 0;
        if (recordSession != null) {
            RecordManager.getInstance().finishSession(release);
        }
    }

    /**
     * Stops the timer and resets the on-screen counters and offsets first, then deletes the old file and marks the old
     * session, then starts a new one. The arguments are read from the old session before the field
     * is reassigned, and the wake lock is always requested here.
     */
    public RecordSession restartRecording() {
        stopTimer();
        showElapsed(0);
        if (timerExtraText != null) {
            timerExtraText.setVisibility(INVISIBLE);
        }
        this.pausedOffset = 0;
        this.elapsedSeconds = 0;
        // With no session only the counters and display are reset, and null is returned.
        if (recordSession != null) {
            FileUtils.deleteAudioFile(recordSession.getName());
            recordSession.setState(RecordSession.RecordState.RESTART);
            // startRecording also replaces the event subscription; in the player face it returns
            // null, which leaves recordSession null.
            recordSession = startRecording(recordSession.getUserId(),
                    recordSession.getQid(),
                    recordSession.getType(),
                    recordSession.isAutoStart(),
                    true);
        }
        return recordSession;
    }

    /**
     * Folds the finished segment into pausedOffset before resuming, so the restarted timer counts
     * down only what remains. It relies on elapsedSeconds still holding the seconds counted in that
     * segment.
     */
    public void resumeRecording() {
        stopTimer();
        // For example, a segment that counted 40 seconds with pausedOffset 0 makes it 40, and the
        // restarted timer then subtracts those 40 from its total.
        pausedOffset += elapsedSeconds;
        if (recordSession != null) {
            RecordManager.getInstance().resumeSession(getContext());
        }
    }

    public void initRecorder() {
        RecordManager.getInstance().init(getContext());
    }

    /**
     * The timer is not stopped here; it stops when a type 5 RecordEvent for the current session
     * arrives, or at the next resume or stop.
     */
    public void pauseRecording() {
        RecordManager.getInstance().pauseSession();
    }

    private void startTimer() {
        // The null check prevents two timers running at once; after take() completes the field
        // stays set, so a later call does nothing until stopTimer clears it.
        if (timerSubscription == null) {
            final int max = seekBar.getMax();
            if (max > 0) {
                // 剩余计时秒数，扣除之前已录的时长
                final long totalSeconds;
                Face face = getFace();
                if (face == Face.REHEARSE) {
                    // For example, max 600 with pausedOffset 120 gives 600 + 180 − 120 = 660
                    // ticks, and progress then runs from 121 to 780.
                    totalSeconds = max + REHEARSE_EXTRA_SECONDS - pausedOffset;// 演讲时间条延长
                } else {
                    totalSeconds = max - pausedOffset;
                }
                // interval emits on a background scheduler, so observeOn moves each tick to the
                // main thread before views are touched.
                timerSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                        .take(totalSeconds)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long second) throws Exception {
                        // second counts from 0 within this segment only, so elapsedSeconds is the
                        // segment length that resumeRecording adds to pausedOffset.
                        elapsedSeconds = second + 1;// second从0开始
                        updateProgress(second + pausedOffset + 1);
                        // The first tick posts TimerEvent type 0 and the last posts type 2; with
                        // totalSeconds of 1 only the first branch runs because of the else-if.
                        if (second == 0) {
                            RxBus.getDefault().post(new TimerEvent(recordSession.getSessionId(), 0));
                            if (timerListener != null) {
                                timerListener.onFinished();
                            }
                        } else if (second == totalSeconds - 1) {
                            RxBus.getDefault().post(new TimerEvent(recordSession.getSessionId(), 2));
                            if (timerListener != null) {
                                timerListener.onWarning();
                            }
                        }
                    }
                });
                startBlink();
            }
        }
    }

    /**
     * Safe to call repeatedly; it also cancels the blink, which restores the icon's alpha.
     */
    private void stopTimer() {
        if (timerSubscription != null) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
        stopBlink();
    }

    /**
     * Fade-out runs over one second and fade-in starts one second later; both repeat without end,
     * so the set runs until stopBlink cancels it.
     */
    private void startBlink() {
        ObjectAnimator fo = ObjectAnimator.ofFloat(recordingIcon, "alpha", 1.f, 0.f);
        fo.setDuration(1000);
        fo.setRepeatCount(ValueAnimator.INFINITE);
        fo.setRepeatMode(ValueAnimator.RESTART);
        fo.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator fi = ObjectAnimator.ofFloat(recordingIcon, "alpha", 0.f, 1.f);
        fi.setDuration(1000);
        fi.setStartDelay(1000);
        fi.setRepeatCount(ValueAnimator.INFINITE);
        fi.setRepeatMode(ObjectAnimator.RESTART);
        fi.setInterpolator(new AccelerateInterpolator());

        blinkAnimator = new AnimatorSet();
        blinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blinkAnimator.playTogether(fo, fi);
        blinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling can stop the icon halfway through a fade, so full alpha is restored
                // here.
                recordingIcon.setAlpha(1.f);
            }
        });
        blinkAnimator.start();
    }

    private void stopBlink() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }

    /**
     * STRUCT shows the remaining time, for example max 180 and second 30 give 150. REHEARSE counts
     * up to max and then shows only the excess, for example 605 with max 600 shows "+5".
     */
    private void updateProgress(long second) {
        Face face = getFace();
        if (face != null) {
            switch (face) {
                case STRUCT:
                    //从max（seconds）~0
                    showElapsed(seekBar.getMax() - (int) second);
                    break;
                case REHEARSE:
                    final int max = seekBar.getMax();
                    if (second <= max) {
                        //从0~max（seconds）
                        showElapsed((int) second);
                    } else {
                        //超出max的部分显示为延长时间
                        showExtraTime((int) (second - max));
                    }
                    break;
                case PLAYER:
                    showTime(timerText, (int) second);
                    break;
                default:
                    break;
            }
        }
    }

    private void showElapsed(int second) {
        // 两种情况:
        // 1、剩余，max~0
        // 2、已录，0~max
        // 1.43：数字放大显示
        seekBar.setProgress(second);
        // The digits in the text are scaled by 1.43 and coloured, then the unit string from
        // resources is appended; the bar progress moves to the same value.
        SpannableString ss = NumberHighlighter.scaleAndColorNumbers(String.valueOf(second) + getContext().getString(R.string.second),
                1.43f,
                Color.parseColor("#0076FF"));
        timerText.setText(ss);
    }

    private void showExtraTime(int second) {
        // Shows the overtime in red with a leading plus sign and makes the extra text visible on
        // its first use.
        SpannableString ss = NumberHighlighter.colorNumbers("+" + String.valueOf(second) + getContext().getString(R.string.second),
                Color.parseColor("#FF545B"));
        timerExtraText.setVisibility(VISIBLE);
        timerExtraText.setText(ss);
    }

    private void bindPlayService() {
        // The flag keeps a second call from binding twice; BIND_AUTO_CREATE creates the service if
        // it is not running.
        if (!serviceBound) {
        Intent i = new Intent(getContext(), MediaPlayService.class);
            getContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    private void unbindPlayService() {
        // Unbinding only happens when this view did the bind, because unbindService on a
        // connection that is not bound throws.
        if (serviceBound) {
            getContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * 禁用播放按钮
     */
    public void disablePlayButton() {
        Face face = getFace();
        if (face != null && face == Face.PLAYER) {
            // State 0 has no case in the click handler, so besides being disabled the button
            // ignores clicks until reply 8 enables it.
            button.setEnabled(false);
            button.setTag(R.id.TAG_PLAY_BTN_STATE, 0);
            button.setBackgroundResource(R.drawable.ic_play_disabled);
        }
    }

    /**
     * 播放资源就绪后调用
     */
    private void enablePlayButton() {
        // Called when the service replies with code 8, after the source has been set.
        Face face = getFace();
        if (face != null && face == Face.PLAYER) {
            button.setEnabled(true);
            button.setTag(R.id.TAG_PLAY_BTN_STATE, 1);
            button.setBackgroundResource(R.drawable.ic_play_normal);
        }
    }

    public void setBufferLength(int seconds) {
        // Unlike setTimerLength, there is no face check and the duration text is not updated.
        seekBar.setMax(seconds);
    }

    public void setBufferProgress(int seconds) {
        seekBar.setSecondaryProgress(seconds);
    }

    public void fillBuffer() {
        // Marks the whole bar as buffered by setting the secondary progress to the current max.
        seekBar.setSecondaryProgress(seekBar.getMax());
    }

    public void setSourceFile(File file) {
        // A null file is ignored; Uri.fromFile gives a file-scheme URL string.
        if (file != null) {
            String url = Uri.fromFile(file).toString();
            setSource(url);
        }
    }

    public void setSource(String url) {
        // The URL travels as obj with code 3; when not connected, a copy of the message is queued
        // and binding starts, and onServiceConnected sends that copy.
        Message msg = Message.obtain(null, 3, url);
        if (serviceMessenger == null) {
            // 服务未连接时先缓存消息，连接后再发送
            pendingMessages.add(Message.obtain(msg));
            bindPlayService();
        } else {
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void play() {
        Face face = getFace();
        if (face != null && face == Face.PLAYER) {
            // mediaUrl is set only after reply 8, so a source the service has acknowledged is
            // resumed; otherwise code 4 is sent and the button moves to state 2. When not
            // connected nothing happens.
            if (!TextUtils.isEmpty(mediaUrl) && serviceMessenger != null) {
                // SpeechRecorder还没配置url就不需要执行恢复了
                resume();
            } else if (serviceMessenger != null) {
                Message msg = Message.obtain(null, 4);
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                button.setBackgroundResource(R.drawable.ic_pause_normal);
                button.setTag(R.id.TAG_PLAY_BTN_STATE, 2);
            }
        }
    }


    public void pause() {
        // Without a connection, nothing is sent and the button state does not change.
        if (serviceMessenger != null) {
            Message msg = Message.obtain(null, 5);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            button.setBackgroundResource(R.drawable.ic_play_normal);
            button.setTag(R.id.TAG_PLAY_BTN_STATE, 1);
        }
    }

    public void resume() {
        // Sends code 6 and shows the pause icon (state 2); IncomingHandler also calls this after a
        // seek when playback was running before the drag.
        if (serviceMessenger != null) {
            Message msg = Message.obtain(null, 6);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            button.setBackgroundResource(R.drawable.ic_pause_normal);
            button.setTag(R.id.TAG_PLAY_BTN_STATE, 2);
        }
    }

    public void stopPlayback() {
        if (serviceMessenger != null) {
            // Clearing mediaUrl makes the next play() take the code 4 path; unbinding and nulling
            // the messenger makes the next setSource queue its request and bind again.
            mediaUrl = null;
            Message msg = Message.obtain(null, 7);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            button.setBackgroundResource(R.drawable.ic_play_normal);
            button.setTag(R.id.TAG_PLAY_BTN_STATE, 1);


            seekBar.setProgress(0);
            showTime(timerText, 0);
            showTime(durationText, 0);
            unbindPlayService();
            serviceMessenger = null;
        }
    }

    /**
     * Run on reply 11: the button returns to state 1, and seekTo(0) asks the service to rewind
     * when connected.
     */
    private void resetPlayer() {
        button.setBackgroundResource(R.drawable.ic_play_normal);
        button.setTag(R.id.TAG_PLAY_BTN_STATE, 1);
        seekTo(0);
        seekBar.setProgress(0);
        showTime(timerText, 0);
    }

    /**
     * Run on reply 12: through setTimerLength the bar max becomes 0 and the duration shows
     * "00:00", and the button is disabled with state 0.
     */
    private void resetAll() {
        seekBar.setProgress(0);
        showTime(timerText, 0);
        setTimerLength(0);
        disablePlayButton();
    }

    public void seekTo(int ms) {
        if (serviceMessenger != null) {
            // The position travels as arg1 and arg2 is 0.
            Message msg = Message.obtain(null, 10, ms, 0);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void syncProgress(int s) {
        // Setting only when the value differs avoids an extra onProgressChanged callback and text
        // update.
        if (seekBar.getProgress() != s) {
            seekBar.setProgress(s);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking, unregisters from RxBus and unbinds, and leaves the messenger null so
        // later playback calls send nothing.
        stopTimer();
        if (eventSubscription != null) {
            RxBus.getDefault().unregister(eventSubscription);
            eventSubscription = null;
        }
        unbindPlayService();
        serviceMessenger = null;
        super.onDetachedFromWindow();
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:// 播放资源已设置
                    mediaUrl = (String) msg.obj;
                    // Milliseconds are truncated to whole seconds, for example 65999 gives 65.
                    int duration = msg.arg1/* ms */ / 1000;
                    setTimerLength(duration);
                    enablePlayButton();
                    break;
                case 9:// 播放进度更新
                    if (!tracking) {
                        // Rounds to the nearest second, for example 1499 ms gives 1 and 1500 ms
                        // gives 2.
                        int s = Math.round(msg.arg1 / 1000f);
                        syncProgress(s);
                    }
                    break;
                case 10:// 跳转完成
                    tracking = false;
                    // Resumes only when playback was running as the drag began, and clears the
                    // flag so a later seek does not resume again.
                    if (pendingResume) {
                        pendingResume = false;
                        resume();
                    }
                    break;
                case 11:// 播放完成
                    resetPlayer();
                    break;
                case 12:// 播放器重置
                    resetAll();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public interface TimerListener {
        void onTick(int seconds);

        void onWarning();

        void onFinished();
    }

    /**
     * Each callback runs after the matching ButtonClickEvent has been posted to RxBus.
     */
    public interface ClickListener {
        void onStart();

        void onStop();
    }
}
