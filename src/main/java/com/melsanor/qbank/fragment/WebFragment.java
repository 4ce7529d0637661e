/*
 * Hosts a web view that shows either an ordinary web page or a question page that talks to native
 * code through a JsBridge exposed to scripts as "qbank". onAttach reads the argument bundle into
 * fields and turns the leftover entries into a URL-encoded query string. onCreate then builds the
 * bridge from those fields. onCreateView builds the web view once and queues loadPageLazily, which
 * loads the page as a GET, POST or plain URL on the next idle moment of the main thread. Question
 * events from the RxBus, or a question passed in the arguments, are stored on the bridge before
 * the page's load() script is called. All bus subscriptions and the web view are released in
 * onDestroyView.
 */
package com.melsanor.qbank.fragment;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.ui.b.ImageTintUtil;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.event.QuestionEvent;
import com.melsanor.qbank.bean.event.RefreshEvent;
import com.melsanor.qbank.bean.event.StructQuestionEvent;
import com.melsanor.qbank.bean.factorys.QuestionBean;
import com.melsanor.qbank.bean.factorys.QuestionFactory;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.melsanor.tbs.BrowserActivity;
import com.melsanor.tbs.X5WebView;
import com.melsanor.tbs.intercept.ResourceInterceptor;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lifecycle order matters here: onAttach runs before onCreate, so analysisMode and quizId
 * already hold their argument values when onCreate builds the bridge.
 */
public class WebFragment extends BaseFragment {

    /**
     * Used when no URL argument is given, loaded by the home button, and compared in
     * updateNavigationButtons to disable that button.
     */
    private static final String HOME_URL = "http://www.ifeng.com/";

    private static final int MAX_RETRY_COUNT = 14;

    /**
     * Each KEY_ constant is read and then removed from the bundle by readArguments. Any entry
     * still left in the bundle afterwards is sent to the page as a query parameter.
     */
    public static final String KEY_URL = "KEY_URL";

    /**
     * When true and the query string is not empty, the query string goes as a POST body instead of
     * being appended after "?".
     */
    public static final String KEY_POST = "KEY_POST";

    public static final String KEY_TITLE = "KEY_TITLE";

    public static final String KEY_TITLE_VISIBLE = "KEY_TITLE_VISIBLE";

    public static final String KEY_TOOLBAR_VISIBLE = "KEY_TOOLBAR_VISIBLE";

    public static final String KEY_SHARE_VISIBLE = "KEY_SHARE_VISIBLE";

    /**
     * An int that is either MODE_DEFAULT or MODE_ALTERNATE. It is passed to the bridge and into
     * the QuestionEvent built from KEY_QUESTION.
     */
    public static final String KEY_ANALYSIS = "KEY_ANALYSIS";

    /**
     * A serializable Question. readArguments turns it into pendingEvent, which is replayed once a
     * page has finished loading.
     */
    public static final String KEY_QUESTION = "KEY_QUESTION";

    /**
     * Copied into the bridge only when onCreate creates it.
     */
    public static final String KEY_QUIZ_ID = "KEY_QUIZ_ID";

    public static final int MODE_DEFAULT = 0;

    public static final int MODE_ALTERNATE = 1;

    /**
     * onActivityResult matches this code to route the picked file back to whichever file callback
     * is waiting.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1000;

    private static final String TAG = BrowserActivity.class.getSimpleName();

    @BindView(R.id.btnBack)
    ImageButton mBack;

    @BindView(R.id.btnExit)
    ImageButton mExit;

    @BindView(R.id.btnForward)
    ImageButton mForward;

    @BindView(R.id.btnHome)
    ImageButton mHome;

    @BindView(R.id.btnMore)
    ImageButton mMore;

    @BindView(R.id.progressBar)
    ProgressBar mPageLoadingProgressBar;

    @BindView(R.id.btnRefresh)
    ImageButton mRefresh;

    /**
     * The layout view with id webView is only a container. The X5WebView is created in code and
     * added to it in initWebView.
     */
    @BindView(R.id.webView)
    ViewGroup mViewParent;

    protected FrameLayout titleContainer;

    protected LinearLayout toolbar;

    /**
     * A null value makes loadPageLazily load HOME_URL.
     */
    protected Uri url;

    /**
     * Built from the leftover bundle entries in the form "a=1&b=2", with values URL-encoded. An
     * empty bundle gives "".
     */
    protected String queryString;

    protected boolean postEnabled;

    protected String title;

    protected boolean titleVisible;

    protected boolean toolbarVisible;

    protected boolean shareVisible;

    private View rootView;

    /**
     * Null before onCreateView and after onDestroyView. The idle handler, click listeners and key
     * handling check for null before using it.
     */
    private X5WebView webView;

    /**
     * Gates pollHandler: while this is false, message 0 is consumed without loading anything.
     */
    private boolean polling = false;

    /**
     * Set by the single-file chooser path and delivered and cleared in onActivityResult.
     */
    private ValueCallback<Uri> fileCallback;

    /**
     * Set by the multi-file chooser path. Like fileCallback, it receives exactly one value and is
     * then cleared.
     */
    private ValueCallback<Uri[]> filesCallback;

    private int analysisMode;

    /**
     * The four subscriptions are registered in onCreateView and unregistered in onDestroyView.
     */
    private Disposable refreshSubscription;

    private Disposable questionSubscription;

    private Disposable structSubscription;

    private Disposable rehearseSubscription;

    /**
     * Filled with question data just before the page's javascript:load() is called.
     */
    private JsBridge questionBridge;

    /**
     * Not cleared after use, so every onPageFinished passes it to loadQuestion again.
     */
    private QuestionEvent pendingEvent;

    /**
     * Stays null when the arguments carry no KEY_QUIZ_ID.
     */
    private Long quizId;

    private final int ALPHA_MIN = 120;
    private final int ALPHA_MAX = 255;
    private final int ALPHA_NONE = 0;
    /**
     * The number of the next page to load. It increases by one per load, giving 0.html, then
     * 1.html, and so on.
     */
    private int pollIndex = 0;
    // While polling is on, loads the numbered local HTML pages one after another
    private Handler pollHandler = new Handler() {
        // Message 0 is posted 5000 ms after each page finishes loading. With polling on, this
        // forms a chain: page N finishes, and 5 seconds later page N+1 loads.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // When polling is off, the method returns early, so the message stops here and
                    // super.handleMessage is skipped.
                    if (polling == true) {
                        String url = "file:///sdcard/outputHtml/html/" + Integer.toString(pollIndex) + ".html";
                        if (webView != null)
                            webView.loadUrl(url);
                        ++pollIndex;
                        break;
                    }
                    return;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so all
     * setup goes through arguments.
     */
    public WebFragment() {
    }

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * The bridge is created only once per fragment instance. Because onAttach has already run, it
     * starts with the analysis mode and quiz id taken from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (questionBridge == null) {
            questionBridge = new JsBridge(getActivity());
            questionBridge.setAnalysisMode(analysisMode);
            questionBridge.setQuizId(quizId);
        }
    }

    /**
     * The view tree is built only while rootView is null. onDestroyView clears rootView, so after
     * a view teardown everything, including the subscriptions, is built again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web, container, false);
            // Binding must come before setupToolbarButtons and initWebView, since both use the
            // bound buttons, progress bar and container.
            ButterKnife.bind(this, rootView);
            setupToolbarButtons();
            initWebView();
            // A RefreshEvent without a bundle reloads the current page. With a bundle, it re-reads
            // the arguments and loads again. Note that applyArguments removes the known keys from
            // event.bundle itself.
            refreshSubscription = RxBus.getDefault().register(RefreshEvent.class, AndroidSchedulers.mainThread(), new Consumer<RefreshEvent>() {
                @Override
                public void accept(RefreshEvent event) throws Exception {
                    if (event.bundle == null) {
                        if (webView != null) {
                            webView.reload();
                        }
                    } else {
                        applyArguments(event.bundle);
                        loadPageLazily();
                    }
                }
            });
            questionSubscription = RxBus.getDefault().register(QuestionEvent.class, new Consumer<QuestionEvent>() {
                @Override
                public void accept(QuestionEvent event) throws Exception {
                    // Hides the soft keyboard before new question content replaces the page.
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(webView.getWindowToken(), 0);

                    loadQuestion(event);
                }
            });
            // The structured question is stored on the bridge first, then the page's load() is
            // called to render it.
            structSubscription = RxBus.getDefault().register(StructQuestionEvent.class, new Consumer<StructQuestionEvent>() {
                @Override
                public void accept(StructQuestionEvent event) throws Exception {
                    if (questionBridge != null) {
                        questionBridge.setStructQuestionEvent(event);
                        webView.loadUrl("javascript:load()");
                    }
                }
            });
            // Same store-then-call-load() sequence as above, using the rehearse question.
            rehearseSubscription = RxBus.getDefault().register(RehearseQuestion.class, new Consumer<RehearseQuestion>() {
                @Override
                public void accept(RehearseQuestion question) throws Exception {
                    if (questionBridge != null) {
                        questionBridge.setRehearseQuestion(question);
                        webView.loadUrl("javascript:load()");
                    }
                }
            });
        } else {
            // A reused view must leave its previous parent before it is returned. Android throws
            // IllegalStateException when a view that already has a parent is added again.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        // Runs on both branches, so every onCreateView call loads the page again.
        loadPageLazily();
        return rootView;
    }

    /**
     * Called both by the bus subscription and by onPageFinished with pendingEvent. Nothing happens
     * until onCreate has made the bridge.
     */
    public void loadQuestion(QuestionEvent event) {
        if (questionBridge != null) {
            questionBridge.setQuestionEvent(event);
            webView.loadUrl("javascript:load()");
        }
    }

    private void loadPageLazily() {
        LogFacade.debug("设置lazyLoad");
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The view may be destroyed before the queue goes idle. In that case nothing loads
                // and the handler is dropped.
                if (webView == null) {
                    return false;
                }
                // This measures only the time spent in the load call itself, which returns before
                // the page has finished loading.
                long t = System.currentTimeMillis();
                if (url == null) {
                    webView.loadUrl(HOME_URL);
                } else if (postEnabled && !TextUtils.isEmpty(queryString)) {
                    // The query is URL-encoded ASCII, so getBytes gives the same bytes whatever
                    // the default charset is.
                    webView.postUrl(url.toString(), queryString.getBytes());
                } else if (!TextUtils.isEmpty(queryString)) {
                    webView.loadUrl(url.toString() + "?" + queryString);
                } else {
                    webView.loadUrl(url.toString());
                }
                TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - t));
                return false;
            }
        });
    }

    /**
     * This fragment registers no presenters.
     */
    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {

    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle extras = getArguments();
        LogFacade.debug("extras.size()=" + extras.size());
        // readArguments removes the keys it reads from the argument bundle itself. On a later
        // attach, none of those keys are found, so the fields keep their current values and only
        // the query string is rebuilt.
        applyArguments(extras);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * If an exception occurs in either step, queryString keeps its old value, and fields set
     * before the failure stay set.
     */
    private void applyArguments(Bundle extras) {
        try {
            readArguments(extras);
            queryString = buildQueryString(extras);
        } catch (Exception ex) {

        }
    }

    /**
     * Each key that is present is copied to its field and removed. Absent keys leave their field
     * unchanged.
     */
    protected void readArguments(Bundle extras) {
        if (extras.containsKey(KEY_URL)) {
            url = Uri.parse(extras.getString(KEY_URL));
            extras.remove(KEY_URL);
        }

        if (extras.containsKey(KEY_POST)) {
            postEnabled = extras.getBoolean(KEY_POST);
            extras.remove(KEY_POST);
        }

        if (extras.containsKey(KEY_TITLE)) {
            title = extras.getString(KEY_TITLE);
            extras.remove(KEY_TITLE);
        }

        if (extras.containsKey(KEY_TITLE_VISIBLE)) {
            titleVisible = extras.getBoolean(KEY_TITLE_VISIBLE, false);
            extras.remove(KEY_TITLE_VISIBLE);
        }

        if (extras.containsKey(KEY_TOOLBAR_VISIBLE)) {
            toolbarVisible = extras.getBoolean(KEY_TOOLBAR_VISIBLE, false);
            extras.remove(KEY_TOOLBAR_VISIBLE);
        }

        if (extras.containsKey(KEY_SHARE_VISIBLE)) {
            shareVisible = extras.getBoolean(KEY_SHARE_VISIBLE, false);
            extras.remove(KEY_SHARE_VISIBLE);
        }

        if (extras.containsKey(KEY_QUESTION)) {
            // Builds the page bean plus an answer record holding the question's own answer with
            // isCorrect set to 1.
            Question question = (Question) extras.getSerializable(KEY_QUESTION);
            if (question != null) {

                QuestionBean bean = new QuestionFactory().createBean(question);
                UserAnswers answers = new UserAnswers();
                answers.setQuestionId(question.getQid());
                answers.setIsCorrect(1);
                answers.setAnswer(question.getAnswer());

                // Stored rather than sent, because the web view does not exist yet at attach time.
                // onPageFinished delivers it.
                pendingEvent = new QuestionEvent(0, 0, -1L, analysisMode, bean, answers, null);
            }
            extras.remove(KEY_QUESTION);
        }

        if (extras.containsKey(KEY_QUIZ_ID)) {
            quizId = extras.getLong(KEY_QUIZ_ID);
            extras.remove(KEY_QUIZ_ID);
        }

        if (extras.containsKey(KEY_ANALYSIS)) {
            analysisMode = extras.getInt(KEY_ANALYSIS, MODE_DEFAULT);
            extras.remove(KEY_ANALYSIS);
            // The bridge is null on the first attach, and onCreate picks up analysisMode instead.
            // On later RefreshEvent bundles, the existing bridge is updated here.
            if (questionBridge != null) {
                questionBridge.setAnalysisMode(analysisMode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_POST, postEnabled);
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_URL, url == null ? null : url.toString());
        outState.putBoolean(KEY_TITLE_VISIBLE, titleVisible);
        outState.putBoolean(KEY_TOOLBAR_VISIBLE, toolbarVisible);
        outState.putBoolean(KEY_SHARE_VISIBLE, shareVisible);
        outState.putInt(KEY_ANALYSIS, analysisMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            postEnabled = savedInstanceState.getBoolean(KEY_POST);
            title = savedInstanceState.getString(KEY_TITLE);
            String savedUrl = savedInstanceState.getString(KEY_URL);
            url = savedUrl == null ? null : Uri.parse(savedUrl);
            titleVisible = savedInstanceState.getBoolean(KEY_TITLE_VISIBLE, false);
            toolbarVisible = savedInstanceState.getBoolean(KEY_TOOLBAR_VISIBLE, false);
            shareVisible = savedInstanceState.getBoolean(KEY_SHARE_VISIBLE, false);
            analysisMode = savedInstanceState.getInt(KEY_ANALYSIS, MODE_DEFAULT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        RxBus.getDefault().unregister(refreshSubscription);
        RxBus.getDefault().unregister(questionSubscription);
        RxBus.getDefault().unregister(structSubscription);
        RxBus.getDefault().unregister(rehearseSubscription);

        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        webView = null;
        // Clearing rootView forces onCreateView to rebuild the full view tree.
        rootView = null;

        super.onDestroyView();
    }

    /**
     * Null values are skipped. Values pass through String.valueOf and are then URL-encoded as
     * UTF-8; keys are appended as they are. The trailing '&' is dropped. Example: {id:5, name:"a
     * b"} gives "id=5&name=a+b", though the order follows the bundle's key set.
     */
    private String buildQueryString(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Set<String> keys = extras.keySet();
        StringBuilder qs = new StringBuilder();
        for (String key : keys) {
            Object value = extras.get(key);
            if (value == null) {
                continue;
            }
            qs.append(key).append('=');
            try {
                qs.append(URLEncoder.encode(String.valueOf(value), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            qs.append('&');
        }
        if (qs.length() > 0) {
            qs.deleteCharAt(qs.length() - 1);
        }
        return qs.toString();
    }

    /**
     * Home is disabled only when the current URL matches HOME_URL exactly, ignoring case. Any
     * other path or query enables it.
     */
    private void updateNavigationButtons(WebView webView) {
        mBack.setEnabled(webView.canGoBack());

        mForward.setEnabled(webView.canGoForward());

        if (webView.getUrl() != null && webView.getUrl().equalsIgnoreCase(HOME_URL)) {
            mHome.setEnabled(false);
        } else {
            mHome.setEnabled(true);
        }
    }

    private void setupProgressBar() {
        // A maximum of 100 matches the 0 to 100 values that onProgressChanged passes in.
        mPageLoadingProgressBar.setMax(100);
        Drawable pageLoadingProgressBarDrawable = getResources().getDrawable(R.drawable.color_progressbar);
        mPageLoadingProgressBar.setProgressDrawable(pageLoadingProgressBarDrawable);
    }

    /**
     * Clearing first keeps repeated calls from stacking headers. A null header leaves the
     * container empty.
     */
    private void attachHeader(View header) {
        titleContainer.removeAllViews();
        if (header != null) {
            titleContainer.addView(header);
        }
    }

    /**
     * Uses title and shareVisible as they are at call time. The share menu item is added only when
     * shareVisible is true.
     */
    protected View createHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_btn_layout, null);
        ToolbarMenuHelper helper = new ToolbarMenuHelper(getActivity(), header);
        helper.setTitle(title);
        if (shareVisible) {
            helper.setHeaderMenus(R.id.NO_RES, "", null, R.drawable.ic_share, "分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSharePermissions();
                }
            });
        }
        return header;
    }

    /**
     * Records a click analytics event, then asks for the listed permissions through RxPermissions,
     * which emits one Boolean for the whole set.
     */
    private void requestSharePermissions() {
        Analytics.onEvent(getActivity(), "click", "分享");
        new RxPermissions(getActivity())
                .request(permission.WRITE_EXTERNAL_STORAGE,
                        permission.READ_EXTERNAL_STORAGE,
                        permission.ACCESS_FINE_LOCATION,
                        permission.ACCESS_COARSE_LOCATION,
                        permission.CALL_PHONE,
                        permission.READ_LOGS,
                        permission.READ_PHONE_STATE,
                        permission.GET_ACCOUNTS,
                        permission.WRITE_APN_SETTINGS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {

                    }
                });
    }

    /**
     * Reads titleVisible and toolbarVisible, so the arguments must already be applied. The title
     * container and toolbar are optional in the layout and are skipped if absent.
     */
    private void initWebView() {
        titleContainer = (FrameLayout) rootView.findViewById(R.id.layoutForTitle);
        toolbar = (LinearLayout) rootView.findViewById(R.id.webToolbar);
        if (titleContainer != null) {
            titleContainer.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
            attachHeader(createHeader());
        }

        if (toolbar != null) {
            toolbar.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
        }

        webView = new X5WebView(getActivity(), null);
        mViewParent.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupProgressBar();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page schedules poll message 0 after 5000 ms. While polling is off,
                // that message does nothing.
                pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                // Build.VERSION.SDK is a string, parsed here to gate the navigation button update
                // on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    updateNavigationButtons(view);
                }

                // Replays the argument question after every page finish, because the page's load()
                // can only run once the page exists.
                if (pendingEvent != null) {
                    loadQuestion(pendingEvent);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                ResourceInterceptor interceptor = new ResourceInterceptor(getContext());
                Map<String, String> headers = request.getRequestHeaders();
                WebResourceResponse response = interceptor.interceptRequest(view, url, headers);
                if (response == null) {
                    return super.shouldInterceptRequest(view, request);
                }
                return response;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            View customView;
            View originalView;
            IX5WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress == 100) {
                    mPageLoadingProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mPageLoadingProgressBar.getVisibility()) {
                        mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                    }
                    mPageLoadingProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // Swap the file chooser container for the custom view
                FrameLayout container = (FrameLayout) rootView.findViewById(R.id.web_filechooser);
                ViewGroup parent = (ViewGroup) container.getParent();
                parent.removeView(container);
                parent.addView(view);
                // Keeps the shown view, the removed container and the callback, so
                // onHideCustomView can swap the views back.
                customView = view;
                originalView = container;
                this.customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                if (customView != null) {
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.addView(originalView);
                }
            }

            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3) {
                return super.onJsAlert(arg0, arg1, arg2, arg3);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                openFilePicker(acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                filesCallback = filePathCallback;
                try {
                    String[] types = fileChooserParams.getAcceptTypes();
                    String type = Arrays.toString(types);
                    type = type.replaceAll("[\\[|\\]]", "");
                    openFilePicker(type);
                } catch (Exception ex) {
                    openFilePicker(null);
                }
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String arg1, String arg2, String arg3, long arg4) {
                TbsLog.d(TAG, "url: " + url);
                new AlertDialog.Builder(getActivity())
                        .setTitle("是否进行下载？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        }).show();
            }
        });

        // Runs after onCreate, so the bridge already exists when pages are exposed to it as
        // window.qbank.
        webView.addJavascriptInterface(questionBridge, "qbank");

        // Remote debugging of web contents is turned on only when the app is built as debuggable.
        X5WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE sets no practical limit on the application cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        // Mode 0 is Context.MODE_PRIVATE, so the cache, database and geolocation directories are
        // private to the app.
        webSetting.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(getActivity().getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // createInstance comes first because getInstance returns the instance it sets up.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
    }

    private void openFilePicker(String type) {
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        chooserIntent.setType(type);
        Intent intent = Intent.createChooser(chooserIntent, "选择文件");
        startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            return;
        }
        Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (fileCallback != null) {
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
        if (filesCallback != null) {
            filesCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            filesCallback = null;
        }
    }

    /**
     * Nothing is wired when the toolbar is hidden. Below API 21, the icons are tinted here. Back,
     * forward and home start disabled until updateNavigationButtons runs after a page finishes
     * loading.
     */
    private void setupToolbarButtons() {
        if (!toolbarVisible) {
            return;
        }

        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
        }

        if (Integer.parseInt(Build.VERSION.SDK) < 21) {
            ImageTintUtil.tintViewDrawableSrcIn(getActivity(), mBack, R.color.custom_mask);
            ImageTintUtil.tintViewDrawableSrcIn(getActivity(), mForward, R.color.custom_mask);
            ImageTintUtil.tintViewDrawableSrcIn(getActivity(), mMore, R.color.custom_mask);
            ImageTintUtil.tintViewDrawableSrcIn(getActivity(), mRefresh, R.color.custom_mask);
            ImageTintUtil.tintViewDrawableSrcIn(getActivity(), mHome, R.color.custom_mask);
            ImageTintUtil.tintViewDrawableSrcIn(getActivity(), mExit, R.color.custom_mask);
        }

        mBack.setEnabled(false);
        mForward.setEnabled(false);
        mHome.setEnabled(false);

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        mForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        mMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast("not completed");
                if (webView != null) {
                    webView.loadUrl(ApiServiceFactory.rewriteUrl("http://203.0.113.10:8080/"));
                }
            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // Loads HOME_URL. updateNavigationButtons then disables this button once that page
        // finishes.
        mHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.loadUrl(HOME_URL);
                }
            }
        });

        mExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.handleKeyEvent(keyCode, event);
        }
        return handled;
    }

    public void showAnalysis(boolean show) {
        if (webView != null) {
            // The boolean is quoted, so the page function receives the string 'true' or 'false',
            // not a boolean.
            webView.loadUrl("javascript:showAnalysis('" + String.valueOf(show) + "')");
        }
    }

    /**
     * Hides the keyboard, then asks the page to move forward by calling its onNextClick.
     */
    public void nextQuestion() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(webView.getWindowToken(), 0);

        if (webView != null) {
            webView.loadUrl("javascript:onNextClick()");
        }
    }

    /**
     * Same as nextQuestion, but calls the page's onPreClick.
     */
    public void previousQuestion() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(webView.getWindowToken(), 0);

        if (webView != null) {
            webView.loadUrl("javascript:onPreClick()");
        }
    }

    public String getQuestion() {
        // Returns "" when the bridge has not been created yet.
        return questionBridge == null ? "" : questionBridge.getQuestion();
    }

    /**
     * Asks the page to re-check night mode through its checkNightMode script.
     */
    public void applyNightMode() {
        if (webView != null) {
            webView.loadUrl("javascript:checkNightMode()");
        }
    }

}
