/*
 * Shows a learning report as a vertical list: the first item is a UserReport drawn as a line chart
 * inside an X5 web view, and three menu rows follow, each with a highlighted number. onCreate
 * binds the views, and initViews seeds the list from the stored account report, wires the
 * delegates, decoration and buttons, and asks ConfigPresenter for settings. When the user is
 * logged in, ReportPresenter is retried, and its result arrives in showReport, which swaps the
 * list item, saves the report to the session and posts a UserEvent. showConfig decides whether the
 * consult panel is shown and puts the config map on its tag, where openConsultPage reads it.
 * onCreate and initViews use presenter fields that are assigned only in addPresenters, so those
 * fields must be set before they run.
 */
package com.melsanor.qbank;

import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.bean.event.UserEvent;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.contract.ConfigContract;
import com.melsanor.qbank.contract.UserReportContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.ConfigPresenter;
import com.melsanor.qbank.presenter.ReportPresenter;
import com.melsanor.qbank.presenter.SharePresenter;
import com.melsanor.qbank.utils.NumberHighlighter;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.melsanor.tbs.X5WebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserReportDetailActivity extends BaseActivity implements UserReportContract.View2, ConfigContract.View2 {

    /**
     * Passed as the third MenuInfo argument for each of the three rows built in initViews.
     */
    private static final int DEFAULT_TYPE = 1;

    /**
     * Consult panel; showConfig toggles it and stores the config map on its tag, and
     * openConsultPage reads that tag.
     */
    @BindView(R.id.layoutAzd)
    View layoutAzd;
    /**
     * Always shown or hidden together with layoutAzd in showConfig.
     */
    @BindView(R.id.shadow)
    View shadow;
    @BindView(R.id.btnShare)
    View btnShare;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Holds a mixed list with the UserReport at index 0 and MenuInfo rows after it; showReport
     * replaces the report in place through getData().
     */
    private BaseRecyclerAdapter adapter;
    private AccountPresenter loginManager;
    private SharePresenter shareHelper;
    private ReportPresenter reportLoader;
    private ConfigPresenter statusHelper;
    /**
     * Current report; the menu delegate and showConfig read this field rather than the list item,
     * so showReport must update it as well as the list.
     */
    private UserReport userReport;
    /**
     * Set only inside initWebView, so once it is non-null, later calls skip all web view setup;
     * the chart delegate keeps its own per-view bridge in the view tag.
     */
    private JsBridge jsBridge;
    private int highlightColor;
    private int dividerColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_report_detail);
        // 绑定控件
        ButterKnife.bind(this);
        // 初始化视图控件
        initViews();
        // initViews must run first: it builds the adapter, and showReport reads adapter.getData()
        // when a report arrives. The report is requested only when isLoggedIn() returns true.
        // Otherwise the list keeps the report chosen in initViews.
        if(loginManager.isLoggedIn()) {
            reportLoader.retry();
        }
    }

    private void initViews() {
        // 设置页面标题
        ToolbarMenuHelper toolbar = new ToolbarMenuHelper(this, getWindow().getDecorView());
        toolbar.setTitle(getString(R.string.title_user_report_detail));
        // 添加默认回退按钮
        toolbar.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Falls back to an empty UserReport so the list always has a report item at index 0 and
        // the field is never null.
        if (loginManager.getAccountInfo() != null && loginManager.getAccountInfo().getUserReport() != null) {
            userReport = loginManager.getAccountInfo().getUserReport();
        } else {
            userReport = new UserReport();
        }

        // Requested after userReport is set, because showConfig does nothing useful while the
        // report is null.
        statusHelper.loadConfig();

        // 初始化适配器
        ArrayList<Object> data = new ArrayList<Object>() {
            {
                // Ids 1 to 3 select the value shown in the menu delegate's switch; position 0 is
                // the chart, and it gets the plain section without a divider.
                add(userReport);
                add(new MenuInfo(1, getString(R.string.user_report_detail_menu_title_1), DEFAULT_TYPE, R.drawable.ic_calendar));
                add(new MenuInfo(2, getString(R.string.user_report_detail_menu_title_2), DEFAULT_TYPE, R.drawable.ic_clock));
                add(new MenuInfo(3, getString(R.string.user_report_detail_menu_title_3), DEFAULT_TYPE, R.drawable.ic_practice));
            }
        };
        adapter = new BaseRecyclerAdapter<>(this, data);
        // 添加类型代理（图表）
        adapter.addItemViewDelegate(new ItemViewDelegate() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_user_report_detail_chart;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof UserReport;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                UserReport userReport = (UserReport) item;

                // A null or empty correct array shows the no-data container and returns before any
                // web view setup or page load.
                if (userReport.getCorrectArray() == null || userReport.getCorrectArray().size() == 0) {
                    holder.setVisible(R.id.containerNoData,true);
                    holder.setVisible(R.id.webView,false);
                    return;
                } else {
                    holder.setVisible(R.id.containerNoData,false);
                }

                X5WebView mWebView = holder.getView(R.id.webView);
                mWebView.setVisibility(View.VISIBLE);
                // 初始化webview
                initWebView(mWebView);
                // 更新图表数据
                JsBridge jsBridge = (JsBridge) mWebView.getTag(R.id.OBJECT);
                // The bridge is cached in the view tag, so rebinding the same web view reuses one
                // bridge instead of adding the interface again.
                if (jsBridge == null) {
                    jsBridge = new JsBridge(UserReportDetailActivity.this);
                    mWebView.addJavascriptInterface(jsBridge, "qbank");
                    mWebView.setTag(R.id.OBJECT, jsBridge);
                }
                // Indices 0 and 1 hold the label and value JSON, and 2 and 3 hold the y-axis min
                // and max as strings; parseFloat throws NumberFormatException if either is not
                // numeric. The values are set before loadUrl so the page can read them once
                // onPageFinished calls showLineChart.
                String[] chartLabelAndValue = userReport.genChartLabelAndValue(UserReportDetailActivity.this);
                jsBridge.setChartLabelJson(chartLabelAndValue[0]);
                jsBridge.setChartValueJson(chartLabelAndValue[1]);
                jsBridge.setChartYAxesMin(Float.parseFloat(chartLabelAndValue[2]));
                jsBridge.setChartYAxesMax(Float.parseFloat(chartLabelAndValue[3]));
                // 加载图表页面
                mWebView.loadUrl("file:///android_asset/chart.html");
            }
        });
        // 添加类型代理（学情菜单）
        highlightColor = Color.parseColor("#5297F9");
        adapter.addItemViewDelegate(new ItemViewDelegate() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_user_report_detail;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof MenuInfo;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                MenuInfo menuInfo = (MenuInfo) item;
                holder.setText(R.id.tvTitle, menuInfo.title);
                holder.setImageResource(R.id.imgLogo, menuInfo.icon);

                SpannableString value = null;
                // An id outside 1 to 4 leaves value null, which is then passed to setText as is.
                switch (menuInfo.id) {
                    case 1:
                        value = NumberHighlighter.colorNumbers(userReport.getPracticeDays(true), highlightColor);
                        break;
                    case 2:
                        // The minute count is shown as hours, for example "90" becomes a
                        // highlighted "1.5" followed by the hour string.
                        value = formatOnlineDuration(userReport.getOnlineMins());
                        break;
                    case 3:
                        value = NumberHighlighter.colorNumbers(userReport.getAnswerCount(true), highlightColor);
                        break;
                    case 4:
                        value = NumberHighlighter.colorNumbers(userReport.getNoteCount(true), highlightColor);
                        break;
                }
                holder.setText(R.id.tvValue, value);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        dividerColor = Color.parseColor("#D6D5D5");
        // Gives each item after the first a 1 dp divider in dividerColor on its bottom edge;
        // position 0 gets a default SolidSection.
        SectionItemDecoration decoration = new SectionItemDecoration() {
            @Override
            public SectionItemDecoration.SectionStyle createSection(int position, int spanIndex) {
                if (position == 0) {
                    return new SectionItemDecoration.SolidSection();
                } else {
                    SectionItemDecoration.SolidSection style = new SectionItemDecoration.SolidSection() {
                        @Override
                        public void draw(Canvas c, int l, int t, int r, int b) {
                            // Moves the divider's left edge 42 dp right so it starts after the
                            // row's icon area instead of the screen edge.
                            super.draw(c, l + DensityUtils.dpToPx(UserReportDetailActivity.this, 42), t, r, b);
                        }
                    };
                    style.color = dividerColor;
                    style.bottom = DensityUtils.dpToPx(UserReportDetailActivity.this, 1);
                    return style;
                }
            }
        };
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        // 初始化按钮响应（分享）
        RxView.clicks(btnShare).throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        // throttleFirst drops taps that arrive within 300 ms of the last accepted
                        // one, so a double tap starts a single share.
                        shareHelper.share("UserReport",null);
                    }
                });

        // 初始化按钮响应（咨询）
        RxView.clicks(layoutAzd).throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        openConsultPage();
                    }
                });
    }

    public void openConsultPage(){
        // The tag is set only by showConfig when the panel is made visible; null means no accepted
        // config has arrived.
        Map<String, String> teacherInfo = (Map<String, String>) layoutAzd.getTag();

        if (teacherInfo == null) {
            showToast(getString(R.string.error_tip_function_unavailable));
            return;
        } else {
            String url = teacherInfo.get("teacher_url");
            // Only network or asset URLs are opened; anything else, including null, shows the
            // unavailable toast instead.
            if (!URLUtil.isNetworkUrl(url) && !URLUtil.isAssetUrl(url)) {
                showToast(getString(R.string.error_tip_function_unavailable));
                return;
            }
            // 埋点
            Analytics.onEvent(this, "my_studydata_service", "我的-学习记录-私人定制（咨询）");
            // Opens NewsBrowserActivity with the teacher URL as intent data, a customer-service
            // title, and the toolbar and share button hidden.
            ActivityLauncher.Builder builder = new ActivityLauncher.Builder(this);
            builder.setTargetClass(NewsBrowserActivity.class);
            builder.setData(Uri.parse(url));
            builder.putString("KEY_TITLE",getResources().getString(R.string.title_customerservices));
            builder.putBoolean("KEY_TITLE_VISIBLE",true);
            builder.putBoolean("KEY_TOOLBAR_VISIBLE",false);
            builder.putBoolean("KEY_SHARE_VISIBLE",false);
            builder.build().start();
        }
    }

    /**
     * Contract callbacks that this screen does not act on.
     */
    @Override
    public void onNewsUpdated() {

    }

    @Override
    public void markNewsRead(String message) {

    }

    /**
     * 格式化学习时长
     */
    private SpannableString formatOnlineDuration(String minutes) {
        // A null or non-numeric value is caught as NumberFormatException and counts as 0 minutes,
        // so it shows "0.0" hours.
        int mins = 0;
        try {
            mins = Integer.parseInt(minutes);
        } catch (NumberFormatException e) {

        }
        float hours = (float) mins / 60;
        // Formatted to one decimal with the default locale, so the decimal separator follows the
        // device locale.
        String hoursFactor = String.format("%.1f", hours);
        String result = new StringBuilder().append(hoursFactor).append(" ").append(getString(R.string.hour)).toString();
        SpannableString spannableString = new SpannableString(result);
        // The color covers only the number, since the span runs from 0 to the length of
        // hoursFactor; for "1.5 h" only "1.5" is colored.
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0
                , hoursFactor.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void showReport(UserReport userReport) {
        // A null report is ignored entirely, so nothing is saved or posted.
        if (userReport != null) {
            List datas = adapter.getData();
            // If the list's report equals the new one, the method returns early and skips the
            // config reload, the save and the event; otherwise it replaces the item and refreshes.
            // If no report item is found, nothing is replaced, but the rest still runs.
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i) instanceof UserReport) {
                    if (datas.get(i).equals(userReport)) {
                        return;
                    } else {
                        datas.set(i, userReport);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            this.userReport = userReport;
            // Config is reloaded because the consult panel's visibility depends on the new
            // report's correct rates.
            statusHelper.loadConfig();
            // 更新userReport到本地
            SessionManager sessionManager = SessionManager.getInstance(this);
            LoginInfo storeInfo = sessionManager.getAccountInfo();
            if (null != storeInfo) {
                storeInfo.setUserReport(userReport);
                sessionManager.setAccountInfo(storeInfo);
            }
            // 发送事件到各个监听者
            RxBus.getDefault().post(new UserEvent(loginManager.getAccountInfo()));
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView(final X5WebView webView) {
        // Only the first web view passed in gets the clients, settings and cookie sync; later
        // calls return without changes.
        if (jsBridge == null) {
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            //设置WebViewClient
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 页面加载完成后显示图表
                    webView.loadUrl("javascript:showLineChart()");
                }
            });

            //设置WebChromeClient
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int i) {
                    super.onProgressChanged(webView, i);
                }

                @Override
                public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                    return super.onJsConfirm(webView, s, s1, jsResult);
                }

                @Override
                public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                    return super.onJsAlert(webView, s, s1, jsResult);
                }
            });

            jsBridge = new JsBridge(UserReportDetailActivity.this);
            webView.addJavascriptInterface(jsBridge, "qbank");

            // 开启调试模式
            X5WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            WebSettings webSetting = webView.getSettings();
            webSetting.setAllowFileAccess(true);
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
            webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

            // Cache, database and geolocation stores are placed in app-private directories created
            // by getDir with mode 0.
            webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
            webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
            webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
            webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

            // createInstance must come before getInstance, or there is no instance to sync.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Each presenter is assigned to its field here, and that assignment is the only place
        // these fields get a value.
        presenters.add(reportLoader = new ReportPresenter(this));
        presenters.add(loginManager = new AccountPresenter(this));
        presenters.add(shareHelper = new SharePresenter(this));
        presenters.add(statusHelper = new ConfigPresenter(this));
    }

    @Override
    public void showConfig(Map<String, String> stringStringMap) {
        // A null config or a null report hides the panel.
        if (stringStringMap != null && userReport != null) {
            String status = stringStringMap.get("teacher_showStatus");
            String url = stringStringMap.get("teacher_url");
            String rate = stringStringMap.get("teacher_correctRate");
            boolean isRedEnvelopeOpen = false;
            // The flag stays true only if every correct rate is strictly below the configured
            // rate; for example, a threshold of 60 with rates 40 and 55 gives true, and 40 and 70
            // gives false. An empty array gives true. A null rate, a non-numeric value or a null
            // array throws, and the catch sets the flag to false. The non-short-circuit & parses
            // every rate, so one bad entry anywhere makes the flag false.
            try {
                int correctRate = Integer.parseInt(rate);
                int size = userReport.getCorrectArray().size();
                isRedEnvelopeOpen = true;
                for (int i = 0; i < size; i++) {
                    isRedEnvelopeOpen = isRedEnvelopeOpen & Integer.parseInt(userReport.getCorrectArray().get(i).getRate()) < correctRate;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isRedEnvelopeOpen = false;
            }
            // The panel shows only when the rate rule holds, the status is exactly "1" and the URL
            // is http or https; the map is stored on the tag only in this case.
            if (isRedEnvelopeOpen && "1".equals(status) && URLUtil.isNetworkUrl(url)) {
                layoutAzd.setVisibility(View.VISIBLE);
                shadow.setVisibility(View.VISIBLE);
                layoutAzd.setTag(stringStringMap);
            } else {
                layoutAzd.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
            }
        } else {
            layoutAzd.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
        }
    }
}
