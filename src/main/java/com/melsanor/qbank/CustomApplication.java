/*
 * Application entry point that wires up analytics, push messaging, the download engine, logging,
 * skinning and a local ObjectBox database. onCreate starts a background thread that configures
 * analytics and push and then the downloader, while initApp, which is called separately, starts
 * another thread for logging and the database and applies the skin on the calling thread. Push
 * messages arrive either as custom messages or as notification clicks; both are parsed from JSON
 * into a PushCommand and handed to handlePushCommand. Database getters create the store lazily, so
 * they can be called before or during the background initialisation.
 */
package com.melsanor.qbank;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DeviceInfo;
import com.welbefen.logging.Log4jLogger;
import com.welbefen.logging.LogFacade;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.FileTask;
import com.melsanor.qbank.bean.MyObjectBox;
import com.melsanor.qbank.bean.Province;
import com.melsanor.qbank.bean.PushCommand;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.factorys.QuestionBean;
import com.melsanor.qbank.bean.factorys.QuizBean;
import com.melsanor.qbank.bean.note.FileUploadTask;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.tbs.BaseApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.lang.reflect.Type;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

import zlc.season.rxdownload3.extension.ApkInstallExtension;

public class CustomApplication extends BaseApplication {
    /**
     * Published last in initBoxStore after every Box field is set; because it is volatile, a
     * thread that sees it non-null also sees those Box fields.
     */
    private volatile BoxStore boxStore;

    private Box<QuizBean> quizBox;
    private Box<QuestionBean> questionBox;
    private Box<UserAnswers> userAnswersBox;
    private Box<FileTask> fileTaskBox;
    private Box<Note> noteBox;
    private Box<FileUploadTask> fileUploadTaskBox;
    private Box<Province> provinceBox;
    private Box<City> cityBox;
    private Gson gson;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    {
        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //QQ，AppID   AppKey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The PushAgent is fetched on the main thread and then handed to the worker thread, which
        // passes it on to initUmeng and setupPush.
        final PushAgent pushAgent = PushAgent.getInstance(this);
        new Thread() {
            @Override
            public void run() {
                initUmeng(getApplicationContext(), pushAgent);
                initRxDownload();
                QbankConstants.initConfig();

            }
        }.start();

    }

    // 配置下载引擎并注册 APK 安装扩展
    private void initRxDownload() {
        // Registers the extensions for installing and opening APKs, enables the download database,
        // sets mission and range limits of 5 and 10, and turns debug off; init must run before any
        // download is started.
        zlc.season.rxdownload3.core.DownloadConfig.Builder rxDownloadConfig = zlc.season.rxdownload3.core.DownloadConfig.Builder.Companion.create(this)
                .setDebug(false)
                .enableDb(true)
                .setMaxRange(10)
                .setMaxMission(5)
                .addExtension(ApkInstallExtension.class)
                .addExtension(zlc.season.rxdownload3.extension.ApkOpenExtension.class);

        zlc.season.rxdownload3.core.DownloadConfig.INSTANCE.init(rxDownloadConfig);
    }

    public void initApp(final Context context) {
        // Base initialisation runs synchronously here, before the worker thread is started and
        // before the skin manager is set up.
        super.initBase();
        new Thread() {
            @Override
            public void run() {
                initConfig();
                initBoxStore(context);

            }
        }.start();

        // 初始化换肤框架
        skin.support.SkinCompatManager.withoutActivity(this)
                .addInflater(new skin.support.design.app.SkinMaterialViewInflater())
                .addInflater(new skin.support.app.SkinAppCompatViewInflater())
                .setSkinStatusBarColorEnable(true)
                .setSkinWindowBackgroundEnable(true)
                .setSkinAllActivityEnable(false)
                .loadSkin();
    }


    /**
     * Synchronized so that a getter on one thread and the initApp worker on another cannot both
     * build a store. The null check is repeated inside the lock, so if a caller loses the race it
     * finds boxStore already set and does nothing. All eight boxes are taken from a local store
     * before it is assigned to boxStore.
     */
    private synchronized void initBoxStore(Context context) {
        if (boxStore == null) {
            BoxStore store = MyObjectBox.builder()
                    .androidContext(context)
                    .build();
            quizBox = store.boxFor(QuizBean.class);
            questionBox = store.boxFor(QuestionBean.class);
            userAnswersBox = store.boxFor(UserAnswers.class);
            fileTaskBox = store.boxFor(FileTask.class);
            noteBox = store.boxFor(Note.class);
            fileUploadTaskBox = store.boxFor(FileUploadTask.class);
            provinceBox = store.boxFor(Province.class);
            cityBox = store.boxFor(City.class);
            boxStore = store;
        }
    }

    // 关闭各级别的日志输出
    private void initConfig() {
        // Installs the logger delegate and then switches off the debug, info, verbose, warn and
        // wtf levels.
        LogFacade.delegate = new Log4jLogger();

        LogFacade.debugEnabled = false;
        LogFacade.infoEnabled = false;
        LogFacade.verboseEnabled = false;
        LogFacade.warnEnabled = false;
        LogFacade.wtfEnabled = false;
    }

    @Override
    public void onStateChanged(boolean isReady) {

    }

    @Override
    public void onReady() {

    }

    /**
     * 初始化umeng
     */
    private void initUmeng(Context context, final PushAgent pushAgent) {
        // Reads the app key, channel and message secret from the manifest metadata; all three are
        // passed straight to UMConfigure.init.
        String umeng_appkey = DeviceInfo.getMetaData(context, "UMENG_APPKEY");
        String umeng_channel = DeviceInfo.getMetaData(context, "UMENG_CHANNEL");
        String umeng_message_secret = DeviceInfo.getMetaData(context, "UMENG_MESSAGE_SECRET");

        LogFacade.debug("umeng_appkey=" + umeng_appkey + "  umeng_channel=" + umeng_channel);

        UMConfigure.setLogEnabled(false);
        UMConfigure.init(context, umeng_appkey, umeng_channel, UMConfigure.DEVICE_TYPE_PHONE, umeng_message_secret);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);


        final Application application = (Application) context.getApplicationContext();
        // registerActivityLifecycleCallbacks exists only from API 14, so on older devices no page
        // statistics or app-start calls are made.
        if (Build.VERSION.SDK_INT >= 14) {
            // 手动统计页面的生命周期
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Runs for every activity that is created, not just the first one.
                    if (pushAgent != null)
                        pushAgent.onAppStart();
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    System.out.println("onActivityResumed " + activity.getClass().getName());
                    // Paired with MobclickAgent.onPause in onActivityPaused, which gives the
                    // manual page-duration tracking mentioned above; removing either call breaks
                    // the pairing.
                    MobclickAgent.onResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    System.out.println("onActivityPaused " + activity.getClass().getName());
                    MobclickAgent.onPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }

        com.umeng.socialize.Config.isJumptoAppStore = true;

        setupPush(pushAgent);
    }

    private void setupPush(PushAgent pushAgent) {
        // setupPush is reached from the onCreate worker thread, so this handler is bound to the
        // main looper explicitly, letting custom-message handling run on the UI thread.
        final Handler mainHandler = new Handler(getMainLooper());

        // 是否使用声音
        pushAgent.setNotificationPlaySound(0);
        // 是否使用闪烁灯
        pushAgent.setNotificationPlayLights(0);
        // 是否使用手机震动
        pushAgent.setNotificationPlayVibrate(0);

        pushAgent.setResourcePackageName("com.melsanor.qbank");
        pushAgent.setDisplayNotificationNumber(10);

        pushAgent.setMessageHandler(new UmengMessageHandler() {

            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posted to the main thread because handlePushCommand may start an activity or
                // post to RxBus, and the callback thread is not guaranteed to be the main one.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        // Custom messages carry their command in msg.custom, so custom is true. A
                        // message that does not parse is still counted as clicked but is otherwise
                        // dropped.
                        PushCommand pushCommand = parsePushCommand(msg, true);
                        if (pushCommand != null) {
                            handlePushCommand(context, pushCommand, msg);
                        }
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only builder_id 1 gets the custom RemoteViews layout, with title, text, and
                // large and small icons filled from the message; any other id falls back to the
                // library's default notification.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView).setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker).setAutoCancel(true);

                        // Uses the deprecated getNotification on the builder rather than build().
                        return builder.getNotification();
                    default:
                        //其他builder_id使用默认样式
                        return super.getNotification(context, msg);
                }
            }
        });


        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Shows the raw custom payload as a toast whenever a notification with a custom
                // action is clicked.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

            /**
             *  处理自定义通知消息（用于跳转处理）
             *
             *  @param msg        服务端下发的通知消息。
             */
            @Override
            public void handleMessage(Context context, UMessage msg) {
                // Notification clicks carry the command under the "data" key in the extras. If
                // nothing parses, the default click handling runs instead, so ordinary
                // notifications still behave as usual.
                PushCommand pushCommand = parsePushCommand(msg, false);
                if (pushCommand == null) {
                    super.handleMessage(context, msg);
                } else {
                    handlePushCommand(context, pushCommand, msg);
                }
            }
        });

        // The results of registration are only logged; the device token is not stored anywhere
        // here.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回device token
                LogFacade.debug("pushAgent.register: device token: " + deviceToken);

            }

            @Override
            public void onFailure(String s, String s1) {
                LogFacade.debug("pushAgent.register failed: " + s + " " + s1);
            }
        });

        Handler handler = new Handler(Looper.getMainLooper());
        // The vendor-specific push channels are registered on the main thread via a separate
        // main-looper handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HuaWeiRegister.register(CustomApplication.this.getApplicationContext());

                MeizuRegister.register(CustomApplication.this.getApplicationContext(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
                MiPushRegistar.register(CustomApplication.this.getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            }
        });
    }

    /**
     * 解析消息 为 PushCommand
     *
     * @param msg    UMessage
     * @param custom 是否 通过  UMessage的custom 属性传递的数据 true: 是,  false:否 通过extra
     */
    public
    @Nullable
    PushCommand parsePushCommand(UMessage msg, boolean custom) {
        // The source is chosen by the custom flag. For example, custom=false with extras lacking
        // "data" leaves commandStr null, so the method returns null without trying to parse.
        String commandStr = null;
        if (custom) {
            commandStr = msg.custom;
        } else if (msg.extra != null && msg.extra.containsKey("data")) {
            commandStr = msg.extra.get("data");
        }

        // A null or empty string skips parsing, and any Gson failure is swallowed, so callers only
        // ever get a PushCommand or null and must check for null.
        if (!TextUtils.isEmpty(commandStr)) {
            try {

                Type type = new TypeToken<PushCommand>() {
                }.getType();
                PushCommand pushCommand = getGson().fromJson(commandStr, type);
                return pushCommand;
            } catch (Exception ignore) {
            }
        }

        return null;
    }

    // 主界面运行中时通过 RxBus 分发指令，否则启动主界面并携带指令（积分类指令除外）
    public void handlePushCommand(Context context, PushCommand pushCommand, UMessage msg) {
        // The message id is copied into the command before dispatch, so receivers can tell which
        // push it came from.
        pushCommand.setId(msg.msg_id);
        // When MainActivity is running, the command goes out over RxBus and all subscribers
        // receive it. Otherwise MainActivity is started with the command as a serializable extra
        // under "KEY_PUSH".
        if (DeviceInfo.isActivityRunning(getApplicationContext(), MainActivity.class)) {
            RxBus.getDefault().post(pushCommand);
        } else {
            // A CREDIT command received while MainActivity is not running is dropped; it never
            // launches the activity.
            if (pushCommand.getType() != PushCommand.CommandType.CREDIT) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the launch uses the application
                // context, not an Activity.
                new ActivityLauncher.Builder(getApplicationContext())
                        .setTargetClass(MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putSerializable("KEY_PUSH", pushCommand)
                        .build()
                        .start();
            }
        }
    }


    /**
     * Lazy path: if initApp's worker has not yet finished, the store is built here under the same
     * lock, and the worker's later call then finds boxStore set and returns.
     */
    public BoxStore getBoxStore() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return boxStore;
    }

    /**
     * Each box getter follows the same pattern: it checks the volatile boxStore and initialises it
     * if needed. The box it returns is therefore non-null as soon as boxStore is.
     */
    public Box<QuizBean> getQuizBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return quizBox;
    }

    public Box<QuestionBean> getQuestionBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return questionBox;
    }

    public Box<UserAnswers> getUserAnswersBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return userAnswersBox;
    }

    public Box<FileTask> getFileTaskBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return fileTaskBox;
    }

    public Box<Note> getNoteBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return noteBox;
    }

    public Box<FileUploadTask> getFileUploadTaskBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return fileUploadTaskBox;
    }

    public Box<Province> getProvinceBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return provinceBox;
    }
    public Box<City> getCityBox() {
        if (boxStore == null) {
            initBoxStore(getApplicationContext());
        }
        return cityBox;
    }


    /**
     * A single Gson instance is created on first use and reused for every push parse; the creation
     * is not synchronized.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
