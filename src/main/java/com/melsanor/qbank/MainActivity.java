/*
 * Hosts the app's three-page main screen, tab bar and view pager, and acts as the hub for app-wide
 * events. onCreate binds views, builds the tabs and pages, and subscribes to RxBus event types:
 * answer and quiz sync, login state, network change, upload checks, push commands, credit popups
 * and red dots. Each event is routed to one of the presenters created in addPresenters. Intents,
 * push commands and deep links end up in handleUri, which opens an in-app browser, queues credit
 * toasts or starts another activity. A version check can lead to an APK download through
 * DownloadManager, and the app installs it when the completion broadcast arrives.
 */
package com.melsanor.qbank;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.rx.network.CacheInterceptor;
import com.jakewharton.rxbinding2.view.RxView;
import com.facebook.react.ReactInstanceManager;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.adapter.FragmentListAdapter;
import com.melsanor.qbank.bean.Azd;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.PushCommand;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.TabEntity;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.VersionResult;
import com.melsanor.qbank.bean.event.AnswerSyncEvent;
import com.melsanor.qbank.bean.event.AnswerSyncNowEvent;
import com.melsanor.qbank.bean.event.CreditAddEvent;
import com.melsanor.qbank.bean.event.CreditPopupAnimEvent;
import com.melsanor.qbank.bean.event.NetworkChangeEvent;
import com.melsanor.qbank.bean.event.QuizSyncEvent;
import com.melsanor.qbank.bean.event.RedDotEvent;
import com.melsanor.qbank.bean.event.UploadCheckEvent;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.common.RectCallback;
import com.melsanor.qbank.common.TabIconSource;
import com.melsanor.qbank.fragment.MineFragment;
import com.melsanor.qbank.fragment.NewsFragment;
import com.melsanor.qbank.fragment.NoteListFragment;
import com.melsanor.qbank.fragment.QBankFragment;
import com.melsanor.qbank.fragment.ReactHomeFragment;
import com.melsanor.qbank.fragment.ReactPageFragment;
import com.melsanor.qbank.contract.AnswerSyncContract;
import com.melsanor.qbank.contract.AzdContract;
import com.melsanor.qbank.contract.ConfigContract;
import com.melsanor.qbank.contract.LoginContract;
import com.melsanor.qbank.contract.LoginEventContract;
import com.melsanor.qbank.contract.VersionContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.ConfigPresenter;
import com.melsanor.qbank.presenter.ExamPresenter;
import com.melsanor.qbank.presenter.LoginPresenterImpl;
import com.melsanor.qbank.presenter.RedDotPresenter;
import com.melsanor.qbank.presenter.RewardPresenter;
import com.melsanor.qbank.presenter.SplashAdPresenter;
import com.melsanor.qbank.presenter.SyncPresenter;
import com.melsanor.qbank.presenter.UserPresenter;
import com.melsanor.qbank.presenter.VersionPresenter;
import com.melsanor.qbank.ui.GifTabLayout;
import com.melsanor.qbank.ui.GuideView;
import com.melsanor.qbank.utils.AppraiseHelper;
import com.melsanor.qbank.utils.FileUploadManager;
import com.melsanor.qbank.utils.SessionManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import zlc.season.rxdownload3.core.Status;

/**
 * The implemented interfaces are the callbacks that the presenters and the training-tip view call
 * back into. Most subscriptions held in fields are released in onDestroy through
 * RxBus.unsubscribe.
 */
public class MainActivity extends BaseActivity implements RectCallback, LoginContract.LoginListener, AnswerSyncContract.View2, VersionContract.View2, AzdContract.View2, ConfigContract.View2, LoginEventContract.Listener {
    /**
     * The RxBus subscriptions from here to redDotSubscription are each created once in onCreate
     * and released in onDestroy.
     */
    private io.reactivex.disposables.Disposable loginSubscription;
    private io.reactivex.disposables.Disposable networkSubscription;
    private io.reactivex.disposables.Disposable uploadCheckSubscription;
    private io.reactivex.disposables.Disposable pushSubscription;
    private io.reactivex.disposables.Disposable creditAnimSubscription;
    private io.reactivex.disposables.Disposable creditAddSubscription;
    private io.reactivex.disposables.Disposable redDotSubscription;

    /**
     * Custom tab bar whose tab index must stay in step with the pager page; onTabSelect and
     * onPageSelected each update the other.
     */
    @BindView(R.id.ctlTabController)
    GifTabLayout mTabController;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    //笔记提示的view
    @BindView(R.id.layoutNoteTip)
    FrameLayout mLayoutNoteTip;

    /**
     * Full-screen overlay that highlights an area of the practice page; GuideView draws the
     * highlight inside it.
     */
    @BindView(R.id.layoutTrainingTip)
    RelativeLayout mLayoutTrainingTip;

    @BindView(R.id.btnTrainingTip)
    View mBtnTrainingTip;

    /**
     * Request code for the app-settings screen opened after storage permission is refused;
     * onActivityResult ignores results with this code.
     */
    private static final int REQUEST_CODE_SETTINGS = 8000;

    /**
     * Static handle to the latest resumed instance's tab bar, assigned in onResume so other code
     * can reach it without a reference to this activity.
     */
    public static GifTabLayout currentTabController;

    /**
     * True between onResume and onPause; showAzd and markNewsRead act only while it is set.
     */
    private boolean resumed;
    private boolean newsPageVisible;
    /**
     * Set when the training tip should appear but the practice tab (index 1) is not current;
     * onResume then shows the tip once that tab is current.
     */
    private boolean trainingTipPending;
    /**
     * FIFO queue of credit deep links waiting for their toast; it is created lazily and drained
     * one entry per toast in showNextCreditPopup.
     */
    private List<Uri> pendingUris;
    /**
     * Guards against two credit toasts at once. It is set when a toast is built and cleared when
     * its view detaches, which starts the next one.
     */
    private boolean creditPopupShowing;
    private TextView scoreText;
    private ImageView creditAnimView;
    private AnimationDrawable animDrawable;

    private Dialog updateDialog;
    private String apkFileName;

    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms
     * finishes the activity.
     */
    private long lastBackPressTime;
    private long lastClickTime;
    /**
     * Time of the last NONE login event let through, used to drop repeats within one second.
     */
    private long lastNoneLoginTime;
    private PreferenceHelper prefs;
    private String[] tabTitles;
    /**
     * normalIcons, selectedIcons and tabGifs are parallel arrays indexed by tab position 0 to 2;
     * setupTabs reads them at every index of tabTitles.
     */
    private int[] normalIcons = new int[]{R.drawable.ic_icon_shouye_n, R.drawable.ic_icon_lianxi_n, R.drawable.ic_icon_me_n};
    private int[] selectedIcons = new int[]{R.drawable.ic_icon_shouye_h, R.drawable.ic_icon_lianxi_h, R.drawable.ic_icon_me_h};
    private String[] tabGifs = new String[]{"file:///android_asset/gif/ic_tab_home.gif", "file:///android_asset/gif/ic_tab_exercise.gif", "file:///android_asset/gif/ic_tab_mine.gif"};
    private FragmentListAdapter pagerAdapter;

    /**
     * Pages in pager order: 0 is ReactHomeFragment, 1 is QBankFragment, 2 is MineFragment.
     * onKeyDown and onActivityResult index into it with the current position.
     */
    List<Fragment> fragments = new ArrayList<>();
    private ExamPresenter examStore;
    private SyncPresenter syncManager;
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue. The value -1 means no update download has been
     * started, so the completion receiver does nothing.
     */
    private long downloadId = -1L;
    private VersionPresenter quizManager;
    private LoginPresenterImpl userDataManager;
    private AccountPresenter accountManager;
    private UserPresenter reportManager;
    private SplashAdPresenter splashAdPresenter;
    private ConfigPresenter newsManager;
    private RewardPresenter creditRecordManager;
    private RedDotPresenter studyStatsManager;
    private io.reactivex.disposables.Disposable answerSyncSubscription;
    private io.reactivex.disposables.Disposable answerSyncNowSubscription;
    private io.reactivex.disposables.Disposable quizSyncSubscription;
    private io.reactivex.disposables.Disposable cacheSyncSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so a link or push carried by the launch intent is handled
        // first.
        handleIntent(getIntent());

        tabTitles = getResources().getStringArray(R.array.qbank_tabs);
        // examStore is assigned only in addPresenters, so that callback must already have run by
        // this point. When no exam target is chosen, the chooser is launched and told to finish
        // this activity.
        Target target = examStore.getTarget();
        if (target == null || TextUtils.isEmpty(target.getExamName())) {
            new ActivityLauncher.Builder(this)
                    .setTargetClass(TargetChooserActivity.class)
                    .setFinish(true)
                    .build()
                    .start();
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // throttleFirst keeps the first tap and drops further taps within 300 ms, so a quick
        // double tap hides the tip and writes the preference once.
        RxView.clicks(mLayoutNoteTip)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                hideNoteTip();
            }
        });

        RxView.clicks(mBtnTrainingTip)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                hideTrainingTip();
            }
        });

        // The empty consumer still gives the overlay a click listener, which makes it consume taps
        // so they do not reach the pager beneath. Only the button above dismisses it.
        RxView.clicks(mLayoutTrainingTip)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        });

        // setupTabs must run before setupViewPager, because the page listener calls
        // mTabController.setCurrentTab.
        setupTabs();
        setupViewPager();

        // debounce restarts a 10-second timer on each AnswerSyncEvent and delivers only the latest
        // one after 10 quiet seconds. For example, events at 0 s, 4 s and 9 s lead to one sync at
        // 19 s carrying the 9 s event.
        answerSyncSubscription = RxBus.getDefault().toObservable(AnswerSyncEvent.class)
                .debounce(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<AnswerSyncEvent>() {
            @Override
            public void accept(AnswerSyncEvent event) throws Exception {
                syncManager.onAnswerSync(event);
            }
        });

        // An immediate request skips the debounce and syncs now. Otherwise the wrapped event is
        // re-posted into the debounced stream above.
        answerSyncNowSubscription = RxBus.getDefault().toObservable(AnswerSyncNowEvent.class)
                .subscribe(new Consumer<AnswerSyncNowEvent>() {
            @Override
            public void accept(AnswerSyncNowEvent event) throws Exception {
                if (event.isImmediately()) {
                    syncManager.onAnswerSync(event.getAnswerSyncEvent());
                } else {
                    RxBus.getDefault().post(event.getAnswerSyncEvent());
                }
            }
        });

        // Quiz sync requests are thinned to the first one in each 300 ms window and handled on the
        // main thread.
        quizSyncSubscription = RxBus.getDefault().toObservable(QuizSyncEvent.class)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuizSyncEvent>() {
            @Override
            public void accept(QuizSyncEvent event) throws Exception {
                syncManager.onQuizSync(event);
            }
        });

        // The flatMap passes every event except NONE. A NONE event passes only if at least 1000 ms
        // have gone by since the last NONE that passed. For example, NONE at 0 ms passes, at 600
        // ms is dropped, and at 1100 ms passes, because the dropped one does not move
        // lastNoneLoginTime.
        loginSubscription = RxBus.getDefault().toObservable(LoginEvent.class)
                .flatMap(new Function<LoginEvent, Observable<LoginEvent>>() {
            @Override
            public Observable<LoginEvent> apply(LoginEvent event) throws Exception {
                if (event.eventType != LoginEvent.EventType.NONE) {
                    return Observable.just(event);
                }
                long now = System.currentTimeMillis();
                if (now - lastNoneLoginTime < 1000L) {
                    return Observable.empty();
                }
                lastNoneLoginTime = now;
                return Observable.just(event);
            }
        })
                .subscribe(new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent event) throws Exception {
                switch (event.eventType) {
                    // LOGIN and USER_CHANGE share this branch; only USER_CHANGE also refetches
                    // login info before sync restarts.
                    case LOGIN:
                    case USER_CHANGE:
                        if (event.eventType == LoginEvent.EventType.USER_CHANGE) {
                            userDataManager.fetchLoginInfo();
                        }
                        syncManager.startSync();
                        FileUploadManager fileUploadManager = FileUploadManager.getInstance(MainActivity.this);
                        // The event data is cast to LoginInfo, so a LOGIN or USER_CHANGE event
                        // carrying any other data type throws here. When it is null, the upload
                        // user and push alias are left unchanged.
                        LoginInfo loginInfo = (LoginInfo) event.data;
                        if (loginInfo != null) {
                            fileUploadManager.setUserId(loginInfo == null ? "" : loginInfo.getUid());
                            fileUploadManager.uploadNext();
                            // Registers the user's uid as a push alias of type "ncteUid"; the
                            // callback only logs the result message.
                            PushAgent.getInstance(MainActivity.this).addAlias(loginInfo.getUid(), "ncteUid", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean b, String s) {
                                    LogFacade.debug(s);
                                }
                            });
                        }
                        accountManager.bindDevice();
                        reportManager.refreshUserInfo();
                        scheduleCacheSync();
                        break;
                    // Logout stops answer sync, turns the network cache on, pauses uploads and
                    // clears the stored splash ad.
                    case LOGOUT:
                        syncManager.stopSync();
                        CacheInterceptor.setCacheEnabled(true);
                        FileUploadManager.getInstance(MainActivity.this).pause();
                        splashAdPresenter.clearSplashAd();
                        break;
                    case INVALID:
                        // An invalidated session opens the login screen only for the USER role;
                        // for other roles it just clears the splash ad.
                        if (SessionManager.getInstance(MainActivity.this).getRole() == LoginInfo.ROLE.USER) {
                            onLoginEvent(event);
                        }
                        splashAdPresenter.clearSplashAd();
                        break;
                    case NONE:
                        onLoginEvent(event);
                        break;
                }
            }
        });

        // Network changes are debounced by 3 seconds so a flapping connection causes one answer
        // sync and one upload check.
        networkSubscription = RxBus.getDefault().toObservable(NetworkChangeEvent.class)
                .debounce(3, TimeUnit.SECONDS)
                .subscribe(new Consumer<NetworkChangeEvent>() {
            @Override
            public void accept(NetworkChangeEvent networkChangeEvent) throws Exception {
                syncManager.syncAnswers();
                RxBus.getDefault().post(new UploadCheckEvent());
            }
        });

        // Upload checks are limited to one per 30-second window and run on the io scheduler.
        // Checks posted at 0 s, 10 s and 35 s run at 0 s and 35 s.
        uploadCheckSubscription = RxBus.getDefault().toObservable(UploadCheckEvent.class)
                .throttleFirst(30, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<UploadCheckEvent>() {
            @Override
            public void accept(UploadCheckEvent uploadCheckEvent) throws Exception {
                FileUploadManager.getInstance(MainActivity.this).uploadNext();
            }
        });

        pushSubscription = RxBus.getDefault().toObservable(PushCommand.class)
                .subscribe(new Consumer<PushCommand>() {
            @Override
            public void accept(PushCommand pushCommand) throws Exception {
                handlePushCommand(pushCommand);
            }
        });

        // The credit toast view posts this event when it attaches; the frame animation then starts
        // on the main thread.
        creditAnimSubscription = RxBus.getDefault().toObservable(CreditPopupAnimEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CreditPopupAnimEvent>() {
            @Override
            public void accept(CreditPopupAnimEvent creditPopupAnimEvent) throws Exception {
                startCreditAnim();
            }
        });

        // Credit additions go straight to the reward presenter with the record type taken from the
        // event.
        creditAddSubscription = RxBus.getDefault().toObservable(CreditAddEvent.class)
                .subscribe(new Consumer<CreditAddEvent>() {
            @Override
            public void accept(CreditAddEvent creditAddEvent) throws Exception {
                creditRecordManager.dispatchPushCommand(creditAddEvent.recordType);
            }
        });

        // At most one red-dot change per second is applied, to tab index 2, the "mine" page. Later
        // events inside the window are dropped, even if they carry the opposite value.
        redDotSubscription = RxBus.getDefault().toObservable(RedDotEvent.class)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RedDotEvent>() {
            @Override
            public void accept(RedDotEvent redDotEvent) throws Exception {
                if (redDotEvent.bool) {
                    mTabController.showRedDot(2);
                } else {
                    mTabController.hideRedDot(2);
                }
            }
        });

        syncManager.startSync();

        if (quizManager != null) {
            quizManager.checkVersion();
        }
        // Receives DownloadManager completion broadcasts for update APKs; unregistered in
        // onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // 开启联网任务
        startNetworkJob();

        // The idle handler runs the first time the main message queue runs out of work, which is
        // after the first frames. Returning false removes it, so this startup work happens once
        // per instance.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                //继续上传
                FileUploadManager.getInstance(MainActivity.this).restoreTasks();
                RxBus.getDefault().post(new UploadCheckEvent());
                if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                    // Index 1 is the QBankFragment position set in setupViewPager.
                    Fragment fragment = pagerAdapter.getFragment(1);
                    if (fragment instanceof QBankFragment) {
                        ((QBankFragment) fragment).reloadTarget();
                    }
                }
                newsManager.reset();
                scheduleCacheSync();
                //只执行一次
                return false;
            }
        });
        // On startup with a saved session, the upload manager gets the current uid. A missing
        // account info gives an empty id.
        if (syncManager.isLoggedIn()) {
            LoginInfo loginInfo = syncManager.getAccountInfo();
            FileUploadManager.getInstance(getBaseContext()).setUserId(loginInfo == null ? "" : loginInfo.getUid());
        }

        PreferenceHelper prefs = new PreferenceHelper(this);
        // Enables automatic login prompts; onLoginEvent reads this flag before opening the login
        // screen.
        prefs.putBoolean("PREF_AUTO_SHOW_LOGIN", true);
        // The main screen has been reached: this version's first start is over (read by SplashActivity.isFirstIn).
        prefs.putString("isFirstIn", DeviceInfo.getVersionName(this) + "_" + DeviceInfo.getVersionCode(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Handles three optional parts of an intent in turn: an Azd ad extra, a PushCommand extra and
     * the data URI. A null intent is ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Serializable content = intent.getSerializableExtra("KEY_CONTENT");
            if (content != null && content instanceof Azd) {
                Azd azd = (Azd) content;
                // An ad link is opened only when the sender set KEY_OPEN_URL and the ad has a URL.
                if (intent.getBooleanExtra("KEY_OPEN_URL", false)) {
                    if (!TextUtils.isEmpty(azd.getAdUrl())) {
                        showAzdDetail(azd);
                    }
                }

                String from = intent.getStringExtra("KEY_FROM");
                // When the intent came from the splash ad activity, the ad's view is logged.
                // Otherwise the stored splash ad is refreshed.
                if (AzdSplahActivity.class.getSimpleName().equals(from)) {
                    splashAdPresenter.logAdView(azd.getId());
                } else {
                    splashAdPresenter.refreshSplashAd();
                }
            }

            Serializable push = intent.getSerializableExtra("KEY_PUSH");
            if (push != null && push instanceof PushCommand) {
                PushCommand pushRecords = (PushCommand) push;
                handlePushCommand(pushRecords);
            }

            Uri data = intent.getData();
            handleUri(data);
        }
    }

    /**
     * LOCAL pushes are treated as deep links, CREDIT pushes go to the credit toast queue, and WEB
     * pushes open the URL with a generic VIEW intent. Other types are ignored.
     */
    private void handlePushCommand(PushCommand pushRecords) {
        if (pushRecords != null) {
            switch (pushRecords.type) {
                case LOCAL:
                    handleUri(Uri.parse(pushRecords.content));
                    break;
                case CREDIT:
                    queueCreditUri(Uri.parse(pushRecords.content));
                    break;
                case WEB:
                    new ActivityLauncher
                            .Builder(this)
                            .setAction(Intent.ACTION_VIEW)
                            .setData(Uri.parse(pushRecords.content))
                            .build()
                            .start();
                    break;
            }
        }
    }

    /**
     * 处理理跳转链接
     *
     * @param data
     */
    private void handleUri(Uri data) {
        // http and https links open in the in-app news browser with an empty title. ntce links are
        // either credit toasts or handed to the system. Any other scheme is ignored.
        if (data != null) {
            String scheme = data.getScheme();
            LogFacade.debug("scheme: " + scheme);
            LogFacade.debug("host: " + data.getHost());
            String path = data.getPath();
            LogFacade.debug("path: " + path);
            String query = data.toString();
            LogFacade.debug("url: " + data);
            if ("http".equals(scheme) || "https".equals(scheme)) {
                openNewsBrowser("", data.toString());
            } else if ("ntce".equals(scheme)) {
                if (query.startsWith("ntce://credit")) {
                    //积分获取提示
                    queueCreditUri(data);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(query));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 获得积分提示
     *
     * @param data
     */
    private void queueCreditUri(Uri data) {
        if (data != null) {
            // User info is refreshed so the shown credit total can catch up with the award.
            reportManager.refreshUserInfo();
            if (pendingUris == null) {
                pendingUris = new ArrayList<>();
            }
            pendingUris.add(data);
            showNextCreditPopup();
        }
    }

    /**
     * Shows at most one credit toast at a time. Each toast's detach callback clears the flag and
     * calls this method again, so queued links are shown one after another in arrival order.
     */
    private void showNextCreditPopup() {
        if (creditPopupShowing || pendingUris == null || pendingUris.isEmpty()) {
            return;
        }

        Uri uri = null;
        Iterator<Uri> iterator = pendingUris.iterator();
        if (iterator.hasNext()) {
            uri = iterator.next();
            iterator.remove();
        }

        if (uri != null) {
            // The score text is parsed to decide whether to show the toast. For example, "score=5"
            // shows "+5", while "score=abc", "score=0" or no score parameter give 0; the link is
            // then skipped and the next one is tried.
            String scoreString = uri.getQueryParameter("score");
            float score = 0;
            try {
                score = scoreString == null ? 0 : Float.valueOf(scoreString);
            } catch (NumberFormatException e) {
            }
            if (score <= 0) {
                showNextCreditPopup();
                return;
            }

            // Set before the toast is shown, so a link queued before the view attaches waits
            // instead of opening a second toast.
            creditPopupShowing = true;

            String msg = uri.getQueryParameter("msg");
            View view = LayoutInflater.from(this).inflate(R.layout.popup_credit_get, null);
            scoreText = (TextView) view.findViewById(R.id.tvScore);
            // The raw query text is displayed, not the parsed number, so "2.50" is shown as
            // "+2.50".
            scoreText.setText("+" + scoreString);
            TextView msgText = (TextView) view.findViewById(R.id.tvMsg);
            msgText.setText(msg);
            creditAnimView = (ImageView) view.findViewById(R.id.ivAnim);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The attach listener posts CreditPopupAnimEvent, which ends in
                    // startCreditAnim. The detach listener stops the animation and moves on to the
                    // next queued link.
                    creditPopupShowing = true;
                    RxBus.getDefault().post(new CreditPopupAnimEvent());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    creditPopupShowing = false;
                    stopCreditAnim();
                    showNextCreditPopup();
                }
            });
            // A custom-view toast centred on screen. Its LENGTH_SHORT lifetime decides when the
            // view detaches and the queue advances.
            Toast toast = new Toast(this);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Requires the credit image view's drawable to be an AnimationDrawable, otherwise the cast
     * throws. The drawable is kept so stopCreditAnim can stop it.
     */
    private void startCreditAnim() {
        if (creditAnimView != null) {
            animDrawable = (AnimationDrawable) creditAnimView.getDrawable();
            animDrawable.start();
        }
    }

    private void stopCreditAnim() {
        if (animDrawable != null) {
            animDrawable.stop();
            animDrawable = null;
        }
    }

    /**
     * 登录状态下延迟5秒提交
     */
    private void scheduleCacheSync() {
        if (accountManager.isLoggedIn()) {
            // Each call replaces cacheSyncSubscription with the newest pending delay.
            cacheSyncSubscription = Flowable
                    .just(true)
                    .delay(5 * 1000L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean b) throws Exception {
                            splashAdPresenter.refreshSplashAd();
                            splashAdPresenter.fetchAd();
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static handle is pointed at this instance's tab bar each time it resumes.
        currentTabController = mTabController;

        // The note tip is controlled only when the version name is exactly "2.1.0". It stays
        // visible until hideNoteTip records that it was seen.
        if (DeviceInfo.getVersionName(this).equals("2.1.0")) {
            boolean booleanValue = getPrefs().getBoolean("PREF_HAD_SHOW_NOTE_TIP");
            if (!booleanValue) {
                mLayoutNoteTip.setVisibility(View.VISIBLE);
            } else {
                mLayoutNoteTip.setVisibility(View.GONE);
            }
        }

        // A pending training tip is shown here once the user is on tab 1 and has not dismissed it
        // before. The pending flag is cleared only when the tip is actually shown.
        if (trainingTipPending && DeviceInfo.getVersionName(this).equals("2.5.0")) {
            if (!getPrefs().getBoolean("PREF_HAD_SHOW_TRAINING_TIP") && mTabController.getCurrentTab() == 1) {
                mLayoutTrainingTip.setVisibility(View.VISIBLE);
                trainingTipPending = false;
            } else {
                mLayoutTrainingTip.setVisibility(View.GONE);
            }
        }

        // Rechecks the stored account on each resume, so a login conflict found while away opens
        // the conflict screen.
        onLoginSuccess(SessionManager.getInstance(this).getAccountInfo());
        if (mTabController.getCurrentTab() == 1) {
            checkAppraise();
        }
        resumed = true;
    }

    @Override
    public void accept(Rect rect) {
        if (DeviceInfo.getVersionName(this).equals("2.5.0")) {
            boolean booleanValue = getPrefs().getBoolean("PREF_HAD_SHOW_TRAINING_TIP");
            if (!booleanValue) {
                if (mTabController.getCurrentTab() == 1) {
                    mLayoutTrainingTip.setVisibility(View.VISIBLE);
                    GuideView guideView = (GuideView) mLayoutTrainingTip.findViewById(R.id.guideView);
                    float statusBarHeight = DensityUtils.getStatusBarHeight(this, R.dimen.status_bar_height);
                    // The rect is shifted up by the status bar height into overlay coordinates.
                    // For example, with a 72 px status bar, a top of 300 becomes 228. The corner
                    // radius is rounded up to whole pixels.
                    guideView.setHighlightRect(new RectF(rect.left, rect.top - statusBarHeight, rect.right, rect.bottom - statusBarHeight), (int) Math.ceil(getResources().getDimension(R.dimen.history_corner_radius)));
                    guideView.postInvalidate();
                } else {
                    trainingTipPending = true;
                }
            } else {
                mLayoutTrainingTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the preference helper on first use and reuses it afterwards.
     */
    PreferenceHelper getPrefs() {
        if (prefs == null) {
            prefs = new PreferenceHelper(this);
        }
        return prefs;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloads tab titles after state restore, from the same resource array used in onCreate.
        tabTitles = getResources().getStringArray(R.array.qbank_tabs);
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(examStore = new ExamPresenter(this));
        presenters.add(syncManager = new SyncPresenter(this));
        presenters.add(quizManager = new VersionPresenter(this));
        presenters.add(userDataManager = new LoginPresenterImpl(this));
        presenters.add(accountManager = new AccountPresenter(this));
        presenters.add(reportManager = new UserPresenter(this));
        presenters.add(splashAdPresenter = new SplashAdPresenter(this));
        presenters.add(newsManager = new ConfigPresenter(this));
        presenters.add(creditRecordManager = new RewardPresenter(this));
        presenters.add(studyStatsManager = new RedDotPresenter(this));
    }

    //开启联网任务
    private void startNetworkJob() {
        // Starts the network listening service and schedules a job with id 1 that needs any
        // network connection. Only the first pending job is cancelled first; any others stay
        // scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent(this, NetworkChangeListenService.class));
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
            if (pendingJobs.size() > 0) {
                jobScheduler.cancel(pendingJobs.get(0).getId());
            }
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(this, NetworkChangeListenService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresDeviceIdle(false)
                    .setRequiresCharging(false);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Cancels every job of this app, not just id 1, and stops the listening service.
     */
    private void cancelNetworkJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
            stopService(new Intent(this, NetworkChangeListenService.class));
        }
    }

    /**
     * Reacts to any download completion broadcast. It does not read the broadcast's own download
     * id; it always queries the status of downloadId.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadId != -1L) {
                checkDownloadStatus();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Each RxBus subscription is released so no
        // callback reaches this activity after it is destroyed.
        unregisterReceiver(downloadReceiver);
        RxBus.getDefault().unsubscribe(answerSyncSubscription);
        RxBus.getDefault().unsubscribe(answerSyncNowSubscription);
        RxBus.getDefault().unsubscribe(quizSyncSubscription);
        RxBus.getDefault().unsubscribe(loginSubscription);
        RxBus.getDefault().unsubscribe(networkSubscription);
        RxBus.getDefault().unsubscribe(uploadCheckSubscription);
        RxBus.getDefault().unsubscribe(pushSubscription);
        RxBus.getDefault().unsubscribe(creditAnimSubscription);
        RxBus.getDefault().unsubscribe(creditAddSubscription);
        RxBus.getDefault().unsubscribe(redDotSubscription);
        RxBus.getDefault().unsubscribe(cacheSyncSubscription);
        cancelNetworkJob();
        updateDialog = null;
        super.onDestroy();
    }

    /**
     * Builds the three pages and keeps the tab bar in step with swipes. An offscreen limit of 3
     * keeps all three fragments alive, so switching tabs does not recreate them.
     */
    private void setupViewPager() {

        if(fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(ReactHomeFragment.newInstance());
        fragments.add(QBankFragment.newInstance());
        fragments.add(MineFragment.newInstance());

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int currCheckedFrgmntIndex) {
                System.out.println("====onPageSelected");

                Fragment fragment = pagerAdapter.getFragment(currCheckedFrgmntIndex);
                if (fragment instanceof QBankFragment) {
                    checkAppraise();
                    scheduleCacheSync();
                } else if (fragment instanceof NoteListFragment) {
                    hideNoteTip();
                    if (!accountManager.isLoggedIn()) {
                        showLogin();
                    }
                } else if (fragment instanceof MineFragment) {
                    if (!accountManager.isLoggedIn()) {
                        showLogin();
                    }
                    reportManager.refreshUserInfo();
                    // A separate one-off RedDotPresenter checks the red dot here, in addition to
                    // the shared studyStatsManager check below.
                    RedDotPresenter redDotPresenter = new RedDotPresenter(MainActivity.this);
                    redDotPresenter.checkRedDot();
                }
                mTabController.setCurrentTab(currCheckedFrgmntIndex);
                studyStatsManager.checkRedDot();

                // Analytics tab labels by index: 0 is home ("首页"), 1 is practice ("练习"), 2 is mine
                // ("我的"). Any other index sends an empty map.
                HashMap hashMap = new HashMap<>();
                if(currCheckedFrgmntIndex == 0){
                    hashMap.put("tab","首页");
                }
                if(currCheckedFrgmntIndex == 1){
                    hashMap.put("tab","练习");
                }
                if(currCheckedFrgmntIndex == 2){
                    hashMap.put("tab","我的");
                }
                Analytics.onEvent(MainActivity.this, "click_primary_navigation_tab", hashMap);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:  //闲置,在执行完打开/关闭和点击切换页面都为0
                        LogFacade.debug("IDLE");
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:  //拖动状态,在松开之前状态都为1
                        LogFacade.debug("DRAGGING");
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:  //滑动状态，在放手后,屏幕想要自动去补全未完全展开的屏幕为2
                        LogFacade.debug("SETTLING");
                        break;
                }
            }
        });
    }

    /**
     * Shows the rating prompt once per version, on the fifth call for that version. The first call
     * stores the version with count 1, the next calls raise it to 2, 3, 4, and the fifth makes it
     * 5, marks the version as shown and opens the prompt. Later calls stop at the first check.
     */
    private void checkAppraise() {
        PreferenceHelper prefs = new PreferenceHelper(this);
        String appraisedVersion = prefs.getString("PREF_APPRAISE_VER_HAD_SHOWN");
        String currVersion = DeviceInfo.getVersionName(this);
        if (!currVersion.equals(appraisedVersion)) {
            String firstVerOfMain = prefs.getString("PREF_APPRAISE_VER_FIRST_ENTERMAIN");
            if (!currVersion.equals(firstVerOfMain)) {
                prefs.putString("PREF_APPRAISE_VER_FIRST_ENTERMAIN", currVersion);
                prefs.putInt("PREF_APPRAISE_VER_FIRST_ENTERMAIN_COUNT", 1);
            } else {
                int count = prefs.getInt("PREF_APPRAISE_VER_FIRST_ENTERMAIN_COUNT");
                prefs.putInt("PREF_APPRAISE_VER_FIRST_ENTERMAIN_COUNT", ++count);
                if (count == 5) {
                    prefs.putString("PREF_APPRAISE_VER_HAD_SHOWN", currVersion);
                    AppraiseHelper.show(this);
                }
            }
        }
    }

    /**
     * 收起提示笔记的View
     */
    public void hideNoteTip() {
        // The preference is written before the view check, so the tip stays hidden on later
        // resumes even when the view is not bound.
        getPrefs().putBoolean("PREF_HAD_SHOW_NOTE_TIP", true);
        if (mLayoutNoteTip != null) {
            mLayoutNoteTip.setVisibility(View.GONE);
        }
    }

    public void hideTrainingTip() {
        getPrefs().putBoolean("PREF_HAD_SHOW_TRAINING_TIP", true);
        if (mLayoutTrainingTip != null) {
            mLayoutTrainingTip.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab gets its title together with the icons and GIF at the same index. The qbank_tabs
     * array must not be longer than the three-entry icon arrays, or the loop goes out of range.
     */
    private void setupTabs() {
        ArrayList<TabIconSource> tabs = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            tabs.add(new TabEntity(tabTitles[i], selectedIcons[i], normalIcons[i], tabGifs[i]));
        }
        mTabController.setTabData(tabs);
        mTabController.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int postion) {
                mViewPager.setCurrentItem(postion);
            }

            @Override
            public void onTabReselect(int postion) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("====onKeyDown: "+keyCode);
        // The current pager page is also the index into fragments, whose entries are all cast to
        // BaseFragment.
        int currentIndex = mViewPager.getCurrentItem();
        ReactInstanceManager reactInstanceManager = null;

        BaseFragment profileFragment = (BaseFragment) fragments.get(currentIndex);
        // For any key, when the current page holds a React instance manager, its developer options
        // dialog is requested before the key is handled.
        if (profileFragment instanceof ReactHomeFragment) {
            reactInstanceManager = ((ReactHomeFragment) profileFragment).reactInstanceManager;
        }
        if (profileFragment instanceof ReactPageFragment) {
            reactInstanceManager = ((ReactPageFragment) profileFragment).reactInstanceManager;
        }
        if (profileFragment instanceof QBankFragment) {
            reactInstanceManager = ((QBankFragment) profileFragment).reactInstanceManager;
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
        }

        // The page gets the key first. After that, Back moves one page left, and on the first page
        // it follows the two-press exit rule. Other keys go to the default handling.
        if (profileFragment.handleKeyEvent(keyCode, event)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && currentIndex > 0) {
            mViewPager.setCurrentItem(currentIndex - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first Back press shows the exit hint and records the time. A second press within
            // 2000 ms finishes the activity; after that it counts as a first press again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast("再按一次，就会退出应用");
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showReport(Report report) {
        // Reports of quiz types 5 and 6 are not re-posted to the bus; all other reports are.
        if (report.getQuizType() != 5 && report.getQuizType() != 6) {
            RxBus.getDefault().post(report);
        }
    }

    public void showLogin() {
        startLogin(false);
    }

    /**
     * Opens the login screen with NEW_TASK and CLEAR_TOP flags. When finish is true, this activity
     * is finished as well.
     */
    public void startLogin(boolean finish) {
        ActivityLauncher.Builder builder = new ActivityLauncher
                .Builder(this)
                .setTargetClass(LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (finish) {
            builder.setFinish(true)
                    .build()
                    .start();
        } else {
            builder.build()
                    .start();
        }
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        PreferenceHelper prefs = new PreferenceHelper(this);
        boolean isAuto = prefs.getBoolean("PREF_AUTO_SHOW_LOGIN");
        if(isAuto) {
            ActivityLauncher.Builder builder = new ActivityLauncher
                    .Builder(this)
                    .setTargetClass(LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (event.getData() instanceof Bundle) {
                builder.putAll((Bundle) event.data);
            }
            if (event.getData() instanceof Operator.OP) {
                builder.putSerializable("KEY_OP_EXCUTE", (Operator.OP) event.data);
            }

            if (event.isFinish()) {
                builder
                        .setFinish(true)
                        .build()
                        .start();
            } else {
                builder
                        .buildForResult(10000)
                        .start();
            }
        }
    }

    @Override
    public void showVersion(String url, VersionResult versionResult) {
        if (!isAlertDialogShowing()) {
            showDialog(true, url, versionResult.latestVerInfo,
                    getString(R.string.dialog_btn_update_now),
                    getString(R.string.dialog_btn_close),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The APK name is the app label, an underscore, the latest version and
                            // ".apk"; it becomes the file name in the public Downloads folder.
                            apkFileName = DeviceInfo.getAppLabel(getApplicationContext()) + "_" + versionResult.latestVer + ".apk";
                            requestStoragePermission(versionResult.latestVerUrl, apkFileName, false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                        }
                    });
            updateDialog = getAlertDialog();
        }
    }

    @Override
    public void showForceUpdate(String url, VersionResult versionResult) {
        if (!isMessageDialogShowing()) {
            showDialog(false, url, versionResult.latestVerInfo,
                    getString(R.string.dialog_btn_update_now),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            apkFileName = DeviceInfo.getAppLabel(getApplicationContext()) + "_" + versionResult.latestVer + ".apk";
                            requestStoragePermission(versionResult.latestVerUrl, apkFileName, false);
                        }
                    }, new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
            updateDialog = getMessageDialog();
        }
    }

    /**
     * Posts progress under the fixed notification id 666, so each call replaces the last one. For
     * example, 2,500,000 of 10,000,000 bytes gives floor(25.0) = 25%. Once the downloaded size
     * reaches the total, it shows the done text at 100%.
     */
    void showDownloadNotification(String apkName, Status status) {
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder build = new NotificationCompat.Builder(this, "download");
        build.setContentTitle(apkName).setSmallIcon(R.mipmap.ic_launcher);
        if (status.getDownloadSize() < status.getTotalSize()) {
            int i = (int) Math.floor(status.getDownloadSize() * 100.0f / status.getTotalSize());
            build.setContentText(getString(R.string.tip_downloading) + i + "%").setProgress(100, i, false);
        } else {
            build.setContentText(getString(R.string.tip_downloaded)).setProgress(100, 100, false);
        }
        notifyManager.notify(666, build.build());
    }

    /**
     * Requests write-storage permission. When granted and standalone is false, the download
     * starts. When refused, a dialog offers the app details settings screen, opened for
     * REQUEST_CODE_SETTINGS.
     */
    private void requestStoragePermission(String downloadUrl, String apkFileName, boolean standalone) {
        RxPermissions permissions = new RxPermissions(this);
        permissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The grant is read back from RxPermissions instead of using the emitted Boolean.
                if (permissions.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    if (!standalone) {
                        startDownload(downloadUrl, apkFileName);
                    }
                } else {
                    showDialog(false, "", getString(R.string.request_permission_storage), Gravity.CENTER, getString(R.string.open_setting), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            new ActivityLauncher
                                    .Builder(MainActivity.this)
                                    .setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                    .setData(Uri.fromParts("package", getPackageName(), null))
                                    .buildForResult(REQUEST_CODE_SETTINGS)
                                    .start();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Dismisses the update dialog and queues the APK with DownloadManager: not over roaming,
     * notification visible, saved to the public Downloads folder. The MIME type is looked up from
     * the URL's extension. The returned id lets the completion receiver find this download.
     */
    private void startDownload(String downloadUrl, String apkFileName) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        showToast(getString(R.string.tip_updating));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedOverRoaming(false);
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, apkFileName);
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Looks up downloadId's row. Only a successful status leads to installation, using the local
     * URI; the other statuses are only logged. A query with no row does nothing except close the
     * cursor.
     */
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.i("download", ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    Log.i("download", ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    Log.i("download", ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.i("download", ">>>下载完成");
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    installApk(uriString);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.i("download", ">>>下载失败");
                    break;
            }
        }
        c.close();
    }

    /**
     * Nothing happens when the downloaded file is missing. On Android N and later, a FileProvider
     * content URI with a read grant is used instead of the raw file URI.
     */
    protected void installApk(String uriString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(uriString);
        File file = new File(uri.getPath());
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.melsanor.qbank.teacher.fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        if (loginInfo != null && loginInfo.isConflict()) {
            new ActivityLauncher
                    .Builder(this)
                    .setTargetClass(LoginConflictActivity.class)
                    .putSerializable("KEY_CONTENT", loginInfo)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .build()
                    .start();
        }
    }

    @Override
    public void showAzd(Azd azd) {
        if (resumed) {
            if (pagerAdapter.getFragment(mViewPager.getCurrentItem()) instanceof QBankFragment) {
                new ActivityLauncher
                        .Builder(this)
                        .setTargetClass(AzdActivity.class)
                        .putSerializable("KEY_CONTENT", azd)
                        .setAnimations(R.anim.stay, R.anim.stay)
                        .build()
                        .start();
            }
        }
    }

    @Override
    public void showAzdDetail(Azd azd) {
        if (azd != null && !TextUtils.isEmpty(azd.getAdUrl())) {
            openNewsBrowser("详情", azd.getAdUrl());
        }
    }

    /**
     * Opens the in-app browser with the title bar and share button shown and the toolbar hidden.
     * The page is loaded without a POST.
     */
    public void openNewsBrowser(String title, String url) {
        new ActivityLauncher
                .Builder(this)
                .setTargetClass(NewsBrowserActivity.class)
                .setData(Uri.parse(url))
                .putBoolean("KEY_POST", false)
                .putString("KEY_TITLE", title)
                .putBoolean("KEY_TITLE_VISIBLE", true)
                .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                .putBoolean("KEY_SHARE_VISIBLE", true)
                .build()
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the settings screen are ignored. Result code 10002 with RESULT_OK returns
        // to the first tab. Other results go to MineFragment when it is current, or to the default
        // handling.
        if (requestCode != REQUEST_CODE_SETTINGS) {
            int index = mTabController.getCurrentTab();
            // The tab bar's current index is used to pick the fragment, relying on the tab bar and
            // pager staying in step.
            Fragment fragment = fragments.get(index);

            if (requestCode == 10002
                    && resultCode == RESULT_OK) {
                if (mTabController != null
                        && mTabController.getCurrentTab() != 0) {
                    mViewPager.setCurrentItem(0);
                }
                return;
            }
            if (fragment instanceof MineFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void showConfig(Map<String, String> config) {
        newsManager.applyConfig(config);
    }

    @Override
    public void onNewsUpdated() {
        newsPageVisible = true;
    }

    @Override
    public void markNewsRead(String msg) {
        if (resumed
                && pagerAdapter.getFragment(mViewPager.getCurrentItem()) instanceof NewsFragment) {
            newsPageVisible = false;
            // Passes the message key to the config presenter after clearing the flag that
            // isNewsPageVisible reports.
            newsManager.selectKey(msg);
        }
    }

    public boolean isNewsPageVisible() {
        return newsPageVisible;
    }
}
