/*
 * Exposes app state to JavaScript in a WebView: methods marked @JavascriptInterface are callable
 * from page script, and the plain setters are for native code. Native screens store the current
 * question, answer, score, chart and share data here, and the page reads them back. Page actions
 * such as answering, loading or moving on go back to native code as events posted on RxBus.
 * getQuestion checks the three question sources in a fixed order. Other page calls finish the
 * hosting activity, open URLs, start sharing or log analytics.
 */
package com.melsanor.qbank.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PropertyReader;
import com.welbefen.lib.analytics.Analytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.NewsBrowserActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.ShareActivity2;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.ShareInfo;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.event.AnalysisStatus;
import com.melsanor.qbank.bean.event.AnswerEvent;
import com.melsanor.qbank.bean.event.LoadedEvent;
import com.melsanor.qbank.bean.event.PreviewEvent;
import com.melsanor.qbank.bean.event.QuestionEvent;
import com.melsanor.qbank.bean.event.StructQuestionEvent;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.qbank.utils.ShareUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * brief: JS桥接器
 */
public class JsBridge {

    /**
     * Created lazily by getChannelConfig on the first getChannel call and reused afterwards.
     */
    private PropertyReader channelConfig;
    private final Gson gson;
    private Context context;
    private final SessionManager session;
    private int analysisMode;
    /**
     * The chart axis bounds, score and chart JSON keep their defaults (0 or null) until native
     * code sets them; the page only reads them.
     */
    private float chartYAxesMin;
    private float chartYAxesMax;
    private String score;
    private String chartLabelJson;
    private String chartValueJson;
    private String shareContent;

    /**
     * The context is also used to finish an activity, launch screens and start sharing, so it is
     * normally the hosting Activity.
     */
    public JsBridge(Context context) {
        this.context = context;
        gson = new Gson();
        session = SessionManager.getInstance(context);
    }

    /**
     * Returns null when logged out or when there is no account info; otherwise returns the account
     * info serialised by Gson.
     */
    @JavascriptInterface
    public String getAccountInfo() {
        return session.isLoggedIn()
                ? (session.getAccountInfo() != null ? gson.toJson(session.getAccountInfo()) : null)
                : null;
    }

    /**
     * Token and login name are withheld (null) unless the session reports a login.
     */
    @JavascriptInterface
    public String getToken() {
        return session.isLoggedIn() ? session.getToken() : null;
    }

    @JavascriptInterface
    public String getLoginName() {
        return session.isLoggedIn() ? session.getLoginName() : null;
    }

    @JavascriptInterface
    public int getVersionCode() {
        return DeviceInfo.getVersionCode(context);
    }

    @JavascriptInterface
    public String getVersionName() {
        return DeviceInfo.getVersionName(context);
    }

    @JavascriptInterface
    public String getDeviceUniqueNumber() {
        return DeviceInfo.getDeviceId(context);
    }

    @JavascriptInterface
    public String getPhoneInfo() {
        return DeviceInfo.getBuildInfoJson();
    }

    @JavascriptInterface
    public String getPhoneInfoDetails() {
        return DeviceInfo.getDeviceReport();
    }

    @JavascriptInterface
    public String getApplicationName() {
        return DeviceInfo.getAppLabel(context);
    }

    @JavascriptInterface
    public String getScreenInfo() {
        return DeviceInfo.getDisplayInfo(context);
    }

    /**
     * Uses the CHANNEL property when present; an empty or missing value falls back to the
     * UMENG_CHANNEL meta-data lookup.
     */
    @JavascriptInterface
    public String getChannel() {
        String channel = getChannelConfig().getProperty("CHANNEL");
        if (TextUtils.isEmpty(channel)) {
            channel = DeviceInfo.getMetaData(context, "UMENG_CHANNEL");
        }
        return channel;
    }

    private PropertyReader getChannelConfig() {
        if (channelConfig == null) {
            channelConfig = new PropertyReader(context);
        }
        return channelConfig;
    }

    /**
     * Question sources; getQuestion and getIndex consult questionEvent first, so it takes
     * precedence over the others when several are set.
     */
    private QuestionEvent questionEvent;
    private StructQuestionEvent structQuestionEvent;
    private RehearseQuestion rehearseQuestion;

    public QuestionEvent getQuestionEvent() {
        return questionEvent;
    }

    /**
     * Also copies the event's quizId, so a later setQuizId call overrides it. The argument must
     * not be null, since its quizId is read.
     */
    public void setQuestionEvent(QuestionEvent questionEvent) {
        this.questionEvent = questionEvent;
        quizId = questionEvent.quizId;
    }

    /**
     * Used by loaded and gotoNext to tag the LoadedEvent they post.
     */
    private Long quizId;

    public Long getQuizId() {
        return quizId;
    }

    public void setQuizId(Long quizId) {
        this.quizId = quizId;
    }

    public StructQuestionEvent getStructQuestionEvent() {
        return structQuestionEvent;
    }

    public void setStructQuestionEvent(StructQuestionEvent structQuestionEvent) {
        this.structQuestionEvent = structQuestionEvent;
    }

    public RehearseQuestion getRehearseQuestion() {
        return rehearseQuestion;
    }

    public void setRehearseQuestion(RehearseQuestion rehearseQuestion) {
        this.rehearseQuestion = rehearseQuestion;
    }

    public void setShareContent(String shareContent){
        this.shareContent = shareContent;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @JavascriptInterface
    public int isAnalysisMode() {
        return analysisMode;
    }

    public void setAnalysisMode(int analysisMode) {
        this.analysisMode = analysisMode;
    }

    @JavascriptInterface
    public void notifyLoad() {
        RxBus.getDefault().post(new LoadedEvent());
    }

    /**
     * Returns the first source present: the plain question's JSON string, then the structured
     * set's current questions, then the rehearsal question, each encoded through Gson except the
     * first; otherwise null.
     */
    @JavascriptInterface
    public String getQuestion() {
        if (questionEvent != null) {
            return questionEvent.bean.getJsonStr();
        } else if (structQuestionEvent != null && structQuestionEvent.getCurQuestions() != null) {
            return gson.toJson(structQuestionEvent.getCurQuestions());
        } else if (rehearseQuestion != null) {
            return gson.toJson(rehearseQuestion);
        }
        return null;
    }

    /**
     * True only for a plain question event whose quizType is 3 or 4.
     */
    @JavascriptInterface
    public boolean isNeedShowScore() {
        return questionEvent != null
                && (questionEvent.quizType == 4 || questionEvent.quizType == 3);
    }

    @JavascriptInterface
    public String getAnswer() {
        if (questionEvent != null && questionEvent.answer != null) {
            return gson.toJson(questionEvent.answer);
        }
        return null;
    }

    /**
     * Replaces the answer only when one already exists and the JSON is non-empty, then posts
     * USER_ANSWER_MODIFIED with the new answer. Malformed JSON makes Gson throw, and in that case
     * nothing is replaced.
     */
    @JavascriptInterface
    public void setAnswer(String json) {
        if (questionEvent != null) {
            if (questionEvent.answer != null) {
                if (!TextUtils.isEmpty(json)) {
                    UserAnswers answers = gson.fromJson(json, new TypeToken<UserAnswers>() {
                    }.getType());
                    questionEvent.answer = answers;
                    RxBus.getDefault().post(new AnswerEvent(AnswerEvent.EventType.USER_ANSWER_MODIFIED, questionEvent.answer));
                }
            }
        }
    }

    /**
     * A plain question gives "index/size", for example "3/20". A structured set gives its own
     * index text only when it holds more than one question. Every other case returns an empty
     * string.
     */
    @JavascriptInterface
    public String getIndex() {
        if (questionEvent != null) {
            return String.valueOf(questionEvent.index) + "/" + String.valueOf(questionEvent.size);
        }
        if (structQuestionEvent != null) {
            if (structQuestionEvent.getQuestions().size() > 1) {
                return structQuestionEvent.getIndexStr();
            }
        }
        return "";
    }

    @JavascriptInterface
    public void setAnalysisStatus(String analysisStatus) {
        RxBus.getDefault().post(new AnalysisStatus(analysisStatus));
    }

    /**
     * Waits one second on the io scheduler, then posts a LoadedEvent with quizId and the index of
     * whatever questionEvent is current at that moment, not when the call was made.
     */
    @JavascriptInterface
    public void gotoNext() {
        Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        QuestionEvent event = questionEvent;
                        if (event != null) {
                            RxBus.getDefault().post(new LoadedEvent(quizId, event.index));
                        }
                    }
                });
    }

    @JavascriptInterface
    public void preview(String imageUrl) {
        RxBus.getDefault().post(new PreviewEvent(imageUrl));
    }

    /**
     * Posts a LoadedEvent carrying quizId when one is known, and an untagged LoadedEvent
     * otherwise.
     */
    @JavascriptInterface
    public void loaded() {
        if (quizId != null) {
            RxBus.getDefault().post(new LoadedEvent(quizId));
        } else {
            RxBus.getDefault().post(new LoadedEvent());
        }
    }

    @JavascriptInterface
    public String getShareQuestionContent (){
        return shareContent;
    }

    /**
     * Returns whatever setScore stored, or null before it is called.
     */
    @JavascriptInterface
    public String getScore() {
        return score;
    }

    @JavascriptInterface
    public String getChartLabelJson() {
        return chartLabelJson;
    }

    public void setChartLabelJson(String chartLabelJson) {
        this.chartLabelJson = chartLabelJson;
    }

    @JavascriptInterface
    public String getChartValueJson() {
        return chartValueJson;
    }

    public void setChartValueJson(String chartValueJson) {
        this.chartValueJson = chartValueJson;
    }

    @JavascriptInterface
    public float getChartYAxesMin() {
        return chartYAxesMin;
    }

    public void setChartYAxesMin(float chartYAxesMin) {
        this.chartYAxesMin = chartYAxesMin;
    }

    @JavascriptInterface
    public float getChartYAxesMax() {
        return chartYAxesMax;
    }

    public void setChartYAxesMax(float chartYAxesMax) {
        this.chartYAxesMax = chartYAxesMax;
    }

    /**
     * Finishes the hosting activity when the context is one; any other context is left alone.
     */
    @JavascriptInterface
    public void close() {
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).finish();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Opens the URL in NewsBrowserActivity with a fixed title and sharing shown. needToolBar only
     * controls whether the title is visible, since the toolbar flag is always false.
     */
    @JavascriptInterface
    public void openUrl(String url, boolean needToolBar) {
        new ActivityLauncher.Builder(context)
                .setTargetClass(NewsBrowserActivity.class)
                .setData(Uri.parse(url))
                .putBoolean("KEY_POST", false)
                .putString("KEY_TITLE", "详情")
                .putBoolean("KEY_TITLE_VISIBLE", needToolBar)
                .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                .putBoolean("KEY_SHARE_VISIBLE", true)
                .build()
                .start();
    }

    /**
     * shareType: picture screenshot link
     */
    @JavascriptInterface
    public void share(String id, String title, String description, String imageUrl, String targetUrl, String shareType) {
        // A null or empty shareType, or any type other than link, picture or screenshot, does
        // nothing. The link type fills in a default target URL, title and description when they
        // are empty, and it uses the bundled share icon when no image URL is given. That branch
        // casts the context to Activity.
        if(!TextUtils.isEmpty(shareType)) {
            if("link".equals(shareType)) {
                if(TextUtils.isEmpty(targetUrl)) {
                    targetUrl = QbankConstants.downloadUrl();
                }
                if(TextUtils.isEmpty(title)) {
                    title = "推荐一个可以免费面试学习的教师考证刷题必备神器";
                }
                if(TextUtils.isEmpty(description)) {
                    description = "刷题、面试、记笔记、当教师APP 助你轻松取得教师资格证";
                }
                if(TextUtils.isEmpty(imageUrl)) {
                    ShareUtils.shareWeb((Activity) context, targetUrl, title, R.drawable.ic_icon_share, description);
                }else {
                    ShareUtils.shareWebUrlThumb((Activity) context, targetUrl, title, imageUrl, description);
                }
            }else if("picture".equals(shareType)) {
                //share picture
                startShareActivity(new ShareInfo(id, title, description, imageUrl, targetUrl, shareType));
            }else if("screenshot".equals(shareType)) {
                //fullscreen share to screenshot
                startShareActivity(new ShareInfo(id, title, description, imageUrl, targetUrl, shareType));
            }
        }
    }

    /**
     * picture and screenshot both come here, and ShareActivity2 tells them apart by the shareType
     * stored in ShareInfo; the stay animations keep the current screen still during the switch.
     */
    private void startShareActivity(ShareInfo shareInfo) {
        new ActivityLauncher.Builder(context)
                .setTargetClass(ShareActivity2.class)
                .putParcelable("KEY_CONTENT", shareInfo)
                .setAnimations(R.anim.stay, R.anim.stay)
                .build()
                .start();
    }

    /**
     * False whenever a structured or rehearsal question is set; otherwise true when the
     * skin-support library's current skin is not the default one.
     */
    @JavascriptInterface
    public boolean isNightModeOn() {
        return structQuestionEvent == null && rehearseQuestion == null && !skin.support.content.res.SkinCompatResources.getInstance().isDefaultSkin();
    }

    /**
     * Forwards the page's event id and label unchanged to Analytics.onEvent.
     */
    @JavascriptInterface
    public void emit(String eventId, String label) {
        Analytics.onEvent(context, eventId, label);
    }
}
