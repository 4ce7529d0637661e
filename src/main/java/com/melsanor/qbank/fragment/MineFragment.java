/*
 * Shows the signed-in user's header (avatar, name, VIP badge) above a RecyclerView that mixes a
 * study-report chart row with menu rows, and routes taps on them to other screens. The presenters
 * created in addPresenters supply account, target, share, menu and red-dot data, and a
 * menuPresenter.loadMenu call is answered through showMenu, which replaces the adapter's data. Bus
 * subscriptions set up on the first onCreateView refresh the header or rebind single rows when
 * login, user, area, target, config and red-dot events arrive, and onDetach unregisters them. Menu
 * rows are told apart by comparing their title with string resources, so the same titles drive row
 * binding, click routing and divider style.
 */
package com.melsanor.qbank.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DeviceInfo;
import com.welbefen.util.NetworkUtils;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.rom.RomDetector;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.ui.dialog.RxPopupWindow;
import com.jakewharton.rxbinding2.view.RxView;
import com.joooonho.SelectableRoundedImageView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.AccountActivity;
import com.melsanor.qbank.AccountRewardPointActivity;
import com.melsanor.qbank.AreaSelectActivity;
import com.melsanor.qbank.LoginActivity;
import com.melsanor.qbank.NewsBrowserActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.RNModule;
import com.melsanor.qbank.RewardListActivity;
import com.melsanor.qbank.SettingsActivity;
import com.melsanor.qbank.TargetChooserNewActivity;
import com.melsanor.qbank.UserReportDetailActivity;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.bean.event.AreaSelectEvent;
import com.melsanor.qbank.bean.event.ConfigEvent;
import com.melsanor.qbank.bean.event.RedDotEvent;
import com.melsanor.qbank.bean.event.TargetChangeEvent;
import com.melsanor.qbank.bean.event.UserEvent;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.common.JsBridge;
import com.melsanor.qbank.contract.MenuContract;
import com.melsanor.qbank.contract.ShareContract;
import com.melsanor.qbank.contract.UserReportContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.MenuPresenterImpl;
import com.melsanor.qbank.presenter.RedDotPresenter;
import com.melsanor.qbank.presenter.SharePresenter;
import com.melsanor.qbank.presenter.SubjectPresenter;
import com.melsanor.qbank.utils.AppraiseHelper;
import com.melsanor.qbank.utils.SessionManager;
import com.melsanor.tbs.X5WebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements three presenter view contracts; the presenters call back into methods such as
 * showMenu and showReport, and several of the contract callbacks are left empty here.
 */
public class MineFragment extends BaseFragment
        implements UserReportContract.View2, MenuContract.View2, ShareContract.ShareView {

    /**
     * Values compared with MenuInfo.getType(); the two row delegates in initMenuList use the
     * literals 1 and 2, which equal these constants.
     */
    public static final int TYPE_MENU = 1;
    public static final int TYPE_REPORT = 2;

    @BindView(R.id.imgUserAvatar)
    SelectableRoundedImageView imgUserAvatar;
    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.imgUserVip)
    ImageView imgUserVip;
    @BindView(R.id.layoutMineHeader)
    View layoutMineHeader;


    /**
     * Cached across onCreateView calls so that inflation, view binding, adapter setup and bus
     * subscriptions happen once per fragment instance.
     */
    private View rootView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Created in initMenuList and null until the first onCreateView, which is why several event
     * handlers check it before use.
     */
    private BaseRecyclerAdapter adapter;
    /**
     * The presenter fields are assigned in addPresenters; onCreateView and the row binders use
     * them without null checks, so they must be set before the view is built.
     */
    private AccountPresenter userManager;
    private SubjectPresenter targetManager;
    private SharePresenter shareManager;

    /**
     * Handles for the bus subscriptions, kept so that onDetach can unregister all six.
     */
    private io.reactivex.disposables.Disposable loginDisposable;
    private io.reactivex.disposables.Disposable areaSelectDisposable;
    private io.reactivex.disposables.Disposable userDisposable;
    private io.reactivex.disposables.Disposable targetDisposable;
    private io.reactivex.disposables.Disposable configDisposable;
    private io.reactivex.disposables.Disposable redDotDisposable;

    private RedDotPresenter redDotManager;
    private MenuPresenterImpl menuPresenter;
    private PreferenceHelper prefs;

    /**
     * Set in showMenu when a non-empty list is applied; it starts at 0, so the first ConfigEvent
     * passes the one-minute filter.
     */
    private long lastMenuUpdateTime;

    /**
     * The user-report tip popup currently shown, or null; dismissUserReportTip clears it.
     */
    private RxPopupWindow tipPopup;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Uses the account presenter's login state: a logged-in user gets the stored LoginInfo drawn,
     * otherwise the default avatar, default name and a hidden VIP badge are restored.
     */
    private void refreshAccountView() {
        if (userManager.isLoggedIn()) {
            LoginInfo loginInfo = userManager.getAccountInfo();
            showAccountInfo(loginInfo);
        } else {
            imgUserAvatar.setImageResource(R.drawable.ic_avatar_default);
            tvUserName.setText(R.string.tip_mine_username_default);
            imgUserVip.setVisibility(View.GONE);
        }
    }

    /**
     * Glide shows the default avatar while the URL loads. The name falls back to the login name
     * when the nickname is null or empty, and the VIP badge is visible only when getVipStatus()
     * returns exactly 1.
     */
    private void showAccountInfo(AccountInfo info) {
        com.bumptech.glide.Glide.with(getActivity())
                .load(info.getAvatarUrl())
                .apply(new RequestOptions().placeholder(R.drawable.ic_avatar_default))
                .into(imgUserAvatar);
        tvUserName.setText(TextUtils.isEmpty(info.getNickname()) ? info.getLoginName() : info.getNickname());

        if (info.getVipStatus() == 1) {
            imgUserVip.setVisibility(View.VISIBLE);
        } else {
            imgUserVip.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the operator in a LoginEvent of type NONE and hands it to onLoginEvent, so the
     * operator is processed through the same path as a login event.
     */
    private void handleOperator(Operator.OP op) {
        LoginEvent event = new LoginEvent(LoginEvent.EventType.NONE);
        event.setData(op);
        onLoginEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip this block and return the cached view, so listeners and subscriptions
        // are not registered twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            ButterKnife.bind(this, rootView);
            // throttleFirst keeps the first tap and drops any others within 300 ms of it; taps at
            // 0, 100 and 350 ms yield two accepted taps (0 and 350).
            RxView.clicks(layoutMineHeader)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribe(new io.reactivex.functions.Consumer<Object>() {
                        @Override
                        public void accept(Object event) throws Exception {
                            // The profile opens only when the user is logged in and also allowed
                            // ACCOUNT_SHOW; failing either check leads to the login request
                            // instead.
                            if (userManager.isLoggedIn()
                                    && userManager.canPerform(Operator.OP.ACCOUNT_SHOW)) {
                                openPersonalInfo();
                            } else {
                                requestLogin();
                            }
                        }
                    });

            // Must run before the subscriptions below, because the area handler calls
            // adapter.notifyDataSetChanged without a null check.
            initMenuList();

            // Delivered on the main thread. LOGIN and USER_CHANGE reload the menu with true,
            // LOGOUT and INVALID with false; other event types are ignored.
            loginDisposable = RxBus.getDefault().register(LoginEvent.class, io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new io.reactivex.functions.Consumer<LoginEvent>() {
                @Override
                public void accept(LoginEvent event) throws Exception {
                    switch (event.eventType) {
                        case LOGIN:
                        case USER_CHANGE:
                            refreshAccountView();
                            menuPresenter.loadMenu(true);
                            break;
                        case LOGOUT:
                        case INVALID:
                            refreshAccountView();
                            menuPresenter.loadMenu(false);
                            break;
                        default:
                            break;
                    }
                }
            });

            // After the 1000 ms throttle, distinctUntilChanged drops an event equal to the last
            // one passed: event A at 0 ms passes, an equal A at 1200 ms clears the throttle but is
            // dropped as a repeat.
            userDisposable = RxBus.getDefault().toObservable(UserEvent.class)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .subscribe(new io.reactivex.functions.Consumer<UserEvent>() {
                        @Override
                        public void accept(UserEvent event) throws Exception {
                            // Events without info are ignored; otherwise the header, the report
                            // row and the menu are refreshed together.
                            if (event.getInfo() != null) {
                                showAccountInfo(event.getInfo());
                                showReport(event.getInfo().getUserReport());
                                menuPresenter.loadMenu(true);
                            }
                        }
                    });

            // Writes the chosen province, city id and city name into the cached LoginInfo, then
            // redraws the whole list so the area row's binder reads the new city name. A null city
            // or a missing account does nothing.
            areaSelectDisposable = RxBus.getDefault().register(AreaSelectEvent.class, new io.reactivex.functions.Consumer<AreaSelectEvent>() {
                @Override
                public void accept(AreaSelectEvent event) throws Exception {
                    City city = event.city;
                    if (city != null) {
                        LoginInfo accountInfo = userManager.getAccountInfo();
                        if (accountInfo != null) {
                            accountInfo.setExamProvinceId(city.getProvinceId());
                            accountInfo.setExamCityId(city.getCityId());
                            accountInfo.setExamCityName(city.getCityName());

                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            });

            // Throttled to one event per 1000 ms; rebinds only the first row titled
            // mine_menu_title_1, whose binder reads the current target from targetManager.
            targetDisposable = RxBus.getDefault().toObservable(TargetChangeEvent.class)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<TargetChangeEvent>() {
                        @Override
                        public void accept(TargetChangeEvent event) throws Exception {
                            // A null target, a missing adapter or an empty list means there is no
                            // row to refresh.
                            if (event.target == null || adapter == null || adapter.getItemCount() < 1) {
                                return;
                            }
                            List dataList = adapter.getData();
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i) instanceof MenuInfo) {
                                    if (getString(R.string.mine_menu_title_1).equals(
                                            ((MenuInfo) dataList.get(i)).title)) {

                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }

                        }
                    });

            System.out.println("==== redDotEventDisposable");
            // Same pattern as the target handler, but it rebinds the row titled mine_menu_title_10
            // so the red dot follows redDotShown.
            redDotDisposable = RxBus.getDefault().toObservable(RedDotEvent.class)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<RedDotEvent>() {
                        @Override
                        public void accept(RedDotEvent event) throws Exception {
                            // The flag is stored before the empty-list check, so it is kept for
                            // the next bind, and before notifyItemChanged, because the menu
                            // row's convert reads redDotShown when it rebinds.
                            redDotShown = event.bool;
                            if (adapter == null || adapter.getItemCount() < 1) {
                                return;
                            }
                            System.out.println("======= on:redDot " + event.bool);

                            List dataList = adapter.getData();
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i) instanceof MenuInfo) {
                                    if (getString(R.string.mine_menu_title_10).equals(
                                            ((MenuInfo) dataList.get(i)).title)) {

                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }

                        }
                    });


            // Reload the menu only when the last update is at least a minute old
            configDisposable = RxBus.getDefault().toObservable(ConfigEvent.class)
                    .filter(new io.reactivex.functions.Predicate<ConfigEvent>() {
                        @Override
                        public boolean test(ConfigEvent event) throws Exception {
                            // 60 * 1000 = 60000 ms. With the last update at time T, an event at T
                            // + 59000 is filtered out and one at T + 60000 passes.
                            if (System.currentTimeMillis() - lastMenuUpdateTime >= 60 * 1000) {
                                LogFacade.debug("菜单超时，将进行更新");
                                return true;
                            } else {
                                LogFacade.debug("菜单未超时");
                                return false;
                            }
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<ConfigEvent>() {
                        @Override
                        public void accept(ConfigEvent event) throws Exception {
                            // Reaches the adapter indirectly: the presenter answers through
                            // showMenu, which also resets lastMenuUpdateTime.
                            menuPresenter.loadMenu(false);
                        }
                    });


        }

        // Sits outside the first-inflation block, so every onCreateView queues one menu load that
        // runs when the main looper next goes idle; returning false removes the handler after that
        // single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                menuPresenter.loadMenu(false);
                return false;
            }
        });

        return rootView;
    }

    /**
     * Written by the RedDotEvent handler and read by the menu row binder; starting false keeps the
     * dot hidden until an event says otherwise.
     */
    private boolean redDotShown = false;

    /**
     * Builds the adapter with two row delegates, one click router and a section decoration, then
     * attaches them and draws the header. The adapter starts with no data; rows arrive later
     * through showMenu.
     */
    public void initMenuList() {
        adapter = new BaseRecyclerAdapter<>(getActivity(), null);
        // Report delegate: claims MenuInfo rows of report type and bare UserReport items, so a
        // report can appear in either form.
        adapter.addItemViewDelegate(new ItemViewDelegate() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.mine_report_item;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return (item instanceof MenuInfo && ((MenuInfo) item).getType() == TYPE_REPORT)
                        || item instanceof UserReport;
            }

            @Override
            public void convert(final CommonViewHolder holder, Object item, final int position) {
                UserReport report = null;
                if (item instanceof MenuInfo && ((MenuInfo) item).getType() == 2) {
                    report = (UserReport) ((MenuInfo) item).getData();
                } else if (item instanceof UserReport) {
                    report = (UserReport) item;
                }
                // Without a report the placeholder is shown and the chart view hidden, and no
                // click listeners are attached.
                if (report == null) {
                    holder.setVisible(R.id.containerNoData, true);
                    holder.setVisible(R.id.webView, false);
                    return;
                }

                holder.setText(R.id.tvReport1, report.getPracticeDays(false));
                holder.setText(R.id.tvReport2, report.getDailyAnswerCount());

                // The counts are already set, but an empty or null correct-answer array still
                // shows the placeholder, because there is nothing to chart.
                if (report.getCorrectArray() == null || report.getCorrectArray().size() == 0) {
                    holder.setVisible(R.id.containerNoData, true);
                    holder.setVisible(R.id.webView, false);
                } else {
                    holder.setVisible(R.id.containerNoData, false);

                    // setupChart runs on every bind, so the clients and settings are applied again
                    // to a recycled view.
                    X5WebView webView = (X5WebView) holder.getView(R.id.webView);
                    webView.setVisibility(View.VISIBLE);
                    setupChart(webView);
                    // The bridge is cached in the view's tag so a recycled view gets the "qbank"
                    // JavaScript interface added once; the same bridge object is refilled with new
                    // chart values on each bind.
                    JsBridge bridge = (JsBridge) webView.getTag(R.id.OBJECT);
                    if (bridge == null) {
                        bridge = new JsBridge(getActivity());
                        webView.addJavascriptInterface(bridge, "qbank");
                        webView.setTag(R.id.OBJECT, bridge);
                    }

                    // Index 0 holds the label JSON, 1 the value JSON, and 2 and 3 the y-axis min
                    // and max as strings; those two are parsed as floats, so a non-numeric entry
                    // throws NumberFormatException out of convert.
                    String[] chartData = report.genChartLabelAndValue(getActivity());

                    bridge.setChartLabelJson(chartData[0]);
                    bridge.setChartValueJson(chartData[1]);
                    bridge.setChartYAxesMin(Float.parseFloat(chartData[2]));
                    bridge.setChartYAxesMax(Float.parseFloat(chartData[3]));

                    // The bridge values must be set before this load, because the onPageFinished
                    // hook from setupChart calls showLineChart once the page is ready.
                    webView.loadUrl("file:///android_asset/chart.html");

                    holder.setOnClickListener(R.id.containerReport, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openReportDetail();
                        }
                    });

                    // Sharing the report needs a logged-in user; otherwise the tap requests login.
                    holder.setOnClickListener(R.id.btnShare, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!userManager.isLoggedIn()) {
                                requestLogin();
                            } else {
                                shareManager.share("UserReport", null);
                            }
                        }
                    });


                }

            }
        });
        // Menu delegate for rows of type 1; the row's subtitle text, colour and size and its red
        // dot depend on the title it matches.
        adapter.addItemViewDelegate(new ItemViewDelegate() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.setting_item_with_icon;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof MenuInfo && ((MenuInfo) item).getType() == 1;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                MenuInfo menu = (MenuInfo) item;

                holder.setText(R.id.tvTitle, menu.title);
                holder.setImageResource(R.id.imgLogo, menu.icon);

                TextView tvSubTitle = (TextView) holder.getView(R.id.tvSubTitle);
                View redDot = holder.getView(R.id.redDot);
                // Reset on every bind because holders are recycled; only the mine_menu_title_10
                // branch can raise the alpha again.
                redDot.setAlpha(0f);

                String title = menu.title;
                // For the target row the subtitle shows the target's short name, or blank when
                // there is no target or its name is empty.
                if (getString(R.string.mine_menu_title_1).equals(title)) {
                    Target selectedTarget = targetManager.getTarget();
                    if (selectedTarget == null || TextUtils.isEmpty(selectedTarget.getMiniName())) {
                        tvSubTitle.setText("");
                    } else {
                        tvSubTitle.setText(selectedTarget.getMiniName());
                        tvSubTitle.setTextColor(Color.parseColor("#888888"));
                        tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                    }
                } else if (getString(R.string.mine_menu_title_2).equals(title)) {
                    LoginInfo areaInfo = userManager.getAccountInfo();
                    // Shows the exam city from the account when it is present and non-empty,
                    // otherwise the subtitle supplied with the menu.
                    holder.setText(R.id.tvSubTitle, areaInfo != null && !TextUtils.isEmpty(areaInfo.getExamCityName()) ? areaInfo.getExamCityName() : menu.getSubTitle());

                    tvSubTitle.setTextColor(Color.parseColor("#888888"));
                    tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                } else if (getString(R.string.mine_menu_title_7).equals(title)
                        || getString(R.string.mine_menu_title_3).equals(title)
                        || getString(R.string.mine_menu_title_4).equals(title)
                        || getString(R.string.mine_menu_title_5).equals(title)
                        || getString(R.string.mine_menu_title_6).equals(title)) {
                    tvSubTitle.setText("");
                } else if (getString(R.string.mine_menu_title_8).equals(title)) {
                    // A non-empty subtitle is shown in purple at 17dp; an empty one leaves the
                    // subtitle blank.
                    if (!TextUtils.isEmpty(menu.getSubTitle())) {
                        tvSubTitle.setText(menu.getSubTitle());
                        tvSubTitle.setTextColor(Color.parseColor("#A37AFB"));
                        tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                    } else {
                        tvSubTitle.setText("");
                    }
                } else if (getString(R.string.mine_menu_title_10).equals(title)) {
                    // Driven by the shared redDotShown flag rather than by the menu data, so a
                    // RedDotEvent followed by a rebind is enough to toggle it.
                    if (redDotShown) {
                        redDot.setAlpha(1f);
                    } else {
                        redDot.setAlpha(0f);
                    }
                    tvSubTitle.setText("");
                } else {
                    // Titles matched by no branch get a blank subtitle in the grey 14dp style.
                    tvSubTitle.setText("");
                    tvSubTitle.setTextColor(Color.parseColor("#888888"));
                    tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                }


                holder.setVisible(R.id.ivMore, true);
            }
        });

        // Routes taps by item class and then by title string; a MenuInfo whose title matches none
        // of the listed resources does nothing.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, CommonViewHolder holder, int position, Object item) {
                if (item instanceof Report) {
                    openReportDetail();
                } else if (item instanceof MenuInfo) {
                    String menuTitle = ((MenuInfo) item).title;
                    if (getString(R.string.mine_menu_title_0).equals(menuTitle)) {
                        openReportDetail();
                    } else if (getString(R.string.mine_menu_title_10).equals(menuTitle)) {
                        // The Q&A entry needs a session with both a token and a mobile number; if
                        // either is empty, or there is no account, LoginActivity opens instead.
                        // The analytics event is sent on both paths.
                        LoginInfo loginInfo = SessionManager.getInstance(getActivity()).getAccountInfo();
                        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getToken()) || TextUtils.isEmpty(loginInfo.getMobile())) {
                            Activity activity = getActivity();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        } else {
                            RNModule.startRNActivity(getActivity(), "MyQAList", "{id:199}");
                        }

                        Analytics.onEvent(getActivity(), "click_my_questions_and_answers_entrance");
                    } else if (getString(R.string.mine_menu_title_1).equals(menuTitle)) {
                        new ActivityLauncher.Builder(getActivity())
                                .setTargetClass(TargetChooserNewActivity.class)
                                .build()
                                .start();

                        Analytics.onEvent(getActivity(), "my_type", "我的-进入考试类型");

                        Analytics.onEvent(getActivity(), "click_seclect_learning_section");

                    } else if (getString(R.string.mine_menu_title_2).equals(menuTitle)) {
                        // Choosing an exam area needs a login, since the choice is stored on the
                        // account's LoginInfo.
                        if (!userManager.isLoggedIn()) {
                            requestLogin();
                        } else {
                            new ActivityLauncher.Builder(getActivity())
                                    .setTargetClass(AreaSelectActivity.class)
                                    .build()
                                    .start();

                            Analytics.onEvent(getActivity(), "my_city", "我的-进入报考城市");
                        }
                    } else if (getString(R.string.mine_menu_title_3).equals(menuTitle)) {
                        openFeedback(getActivity());
                        Analytics.onEvent(getActivity(), "my_feedback", "我的-我要吐槽");
                    } else if (getString(R.string.mine_menu_title_4).equals(menuTitle)) {
                        openRecommend();
                    } else if (getString(R.string.mine_menu_title_5).equals(menuTitle)) {
                        Analytics.onEvent(getActivity(), "my_setup", "我的-设置");
                        new ActivityLauncher.Builder(getActivity())
                                .setTargetClass(SettingsActivity.class)
                                .build()
                                .start();
                    } else if (getString(R.string.mine_menu_title_6).equals(menuTitle)) {
                        Analytics.onEvent(getActivity(), "my_reward", "我的-我的奖励");
                        new ActivityLauncher.Builder(getActivity())
                                .setTargetClass(RewardListActivity.class)
                                .build()
                                .start();
                    } else if (getString(R.string.mine_menu_title_7).equals(menuTitle)) {
                        // The URL for this entry comes from the MenuInfo's data;
                        // handleCustomerService checks it before opening.
                        handleCustomerService(getActivity(), (MenuInfo) item);
                    } else if (getString(R.string.mine_menu_title_8).equals(menuTitle)) {
                        openCreditPage();
                    } else if (getString(R.string.mine_menu_title_9).equals(menuTitle)) {
                        openCollege(getActivity(), (MenuInfo) item);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, CommonViewHolder holder, int position, Object item) {
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Picks a bottom style per row: listed titles get a 1dp #D6D5D5 line, mine_menu_title_4
        // and mine_menu_title_5 get an 8dp #F4F6FA band, and other rows get a transparent section.
        SectionItemDecoration sectionDecoration = new SectionItemDecoration() {
            @Override
            public SectionStyle createSection(int itemPosition, int sectionIndex) {
                List dataList = adapter.getData();
                Object item = dataList.get(itemPosition);
                SolidSection style = null;
                if (item instanceof MenuInfo) {
                    String menuTitle = ((MenuInfo) item).title;
                    if (getString(R.string.mine_menu_title_8).equals(menuTitle)
                            || getString(R.string.mine_menu_title_10).equals(menuTitle)
                            || getString(R.string.mine_menu_title_1).equals(menuTitle)
                            || getString(R.string.mine_menu_title_2).equals(menuTitle)
                            || getString(R.string.mine_menu_title_7).equals(menuTitle)
                            || getString(R.string.mine_menu_title_9).equals(menuTitle)
                            || getString(R.string.mine_menu_title_3).equals(menuTitle)) {
                        // Thin divider indented past the item icon
                        style = new SolidSection() {
                            @Override
                            public void draw(Canvas canvas, int left, int top, int right, int bottom) {
                                // Moves the line's left edge 42dp to the right and keeps the other
                                // edges.
                                super.draw(canvas, left + DensityUtils.dpToPx(getActivity(), 42f),
                                        top,
                                        right, bottom);
                            }
                        };
                        style.color = Color.parseColor("#D6D5D5");
                        style.bottom = DensityUtils.dpToPx(getActivity(), 1f);
                    } else if (getString(R.string.mine_menu_title_4).equals(menuTitle)
                            || getString(R.string.mine_menu_title_5).equals(menuTitle)) {
                        style = new SolidSection();
                        style.color = Color.parseColor("#F4F6FA");
                        style.bottom = DensityUtils.dpToPx(getActivity(), 8f);
                    }
                }
                // Non-menu items and unmatched titles fall through to a transparent style, so
                // createSection does not return null.
                if (style == null) {
                    style = new SolidSection();
                    style.color = Color.TRANSPARENT;
                }
                return style;
            }
        };
        recyclerView.addItemDecoration(sectionDecoration);
        recyclerView.setAdapter(adapter);

        // Draws the header once the views are bound; later changes come from login and user
        // events.
        refreshAccountView();

    }

    /**
     * Learning-record detail needs a login; the analytics event fires only when the screen
     * actually opens.
     */
    public void openReportDetail() {
        if (!userManager.isLoggedIn()) {
            requestLogin();
        } else {
            new ActivityLauncher.Builder(getActivity())
                    .setTargetClass(UserReportDetailActivity.class)
                    .build()
                    .start();

            Analytics.onEvent(getActivity(), "my_studydata", "我的-进入学习记录");
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> list) {
        list.add(userManager = new AccountPresenter(getActivity()));
        list.add(targetManager = new SubjectPresenter(getActivity()));
        list.add(shareManager = new SharePresenter(getActivity()));
        list.add(menuPresenter = new MenuPresenterImpl(getActivity()));
        list.add(redDotManager = new RedDotPresenter(getActivity()));

    }

    @Override
    public View getMenuView() {
        return recyclerView;
    }

    @Override
    public void onNewsUpdated() {

    }

    @Override
    public void showConfig(Map<String, String> configMap) {
    }

    @Override
    public void markNewsRead(String message) {
    }


    @Override
    public void onResume() {
        super.onResume();

        Analytics.onEvent(getActivity(), "my_my", "我的-进入我的首页");
        System.out.println("======Mine onResume checkRedDot");
        redDotManager.checkRedDot();
    }

    @Override
    public void onDetach() {
        RxBus.getDefault().unregister(loginDisposable);
        RxBus.getDefault().unregister(areaSelectDisposable);
        RxBus.getDefault().unregister(userDisposable);
        RxBus.getDefault().unregister(targetDisposable);
        RxBus.getDefault().unregister(configDisposable);
        RxBus.getDefault().unregister(redDotDisposable);
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI mShareAPI = UMShareAPI.get(getActivity());
        mShareAPI.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10103 || requestCode == 10104) {
            Analytics.onEvent(getActivity(), "my_share_friend", "我的-推荐给朋友");

            showAppraiseIfNeeded();
        }
    }

    /**
     * Shows the appraise prompt at most once per app version, after a share.
     */
    public void showAppraiseIfNeeded() {
        // Both keys hold a version name. Tracing version V: if either key already equals V the
        // method returns; otherwise both are set to V and the prompt shows, so a second call for V
        // returns at the first check.
        PreferenceHelper prefs = new PreferenceHelper(getActivity());
        String ver = DeviceInfo.getVersionName(getActivity());
        String shown = prefs.getString("PREF_APPRAISE_VER_HAD_SHOWN");
        if (ver.equals(shown)) {
            return;
        }

        String shared = prefs.getString("PREF_APPRAISE_VER_FIRST_SHARE");
        if (ver.equals(shared)) {
            return;
        }

        prefs.putString("PREF_APPRAISE_VER_FIRST_SHARE", ver);

        prefs.putString("PREF_APPRAISE_VER_HAD_SHOWN", ver);
        AppraiseHelper.show(getActivity());
    }

    @Override
    public void showMenu(List<MenuInfo> list) {
        if (adapter == null || list == null || list.isEmpty()) {
            return;
        }
        lastMenuUpdateTime = System.currentTimeMillis();
        adapter.setData(list);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showUserReportTip();
        } else {
            dismissUserReportTip();
        }
    }

    /**
     * The version key is written only when the user taps the tip, so until then the tip reappears
     * each time the fragment becomes visible within the same app version.
     */
    public void showUserReportTip() {
        if (prefs == null) {
            prefs = new PreferenceHelper(getActivity());
        }

        String ver = DeviceInfo.getVersionName(getActivity());
        String shown = prefs.getString("PREF_VER_FIRST_USER_REPORT");
        if (ver.equals(shown)) {
            return;
        }

        // Dismisses any earlier popup first, so at most one popup is held in tipPopup.
        dismissUserReportTip();

        // Full-screen overlay that is touchable but not focusable, with outside touches off;
        // tapping its content dismisses it and records the current version name.
        tipPopup = new RxPopupWindow.Builder(getActivity())
                .setContentView(R.layout.popup_tip_user_report, new RxPopupWindow.Initializer() {
                    @Override
                    public void initialize(final PopupWindow popupWindow, LayoutInflater inflater, View content) {
                        CommonViewHolder holder = new CommonViewHolder(getActivity(), content);
                        holder.setText(R.id.tvMessage, getString(R.string.popup_tip_user_report));
                        holder.setOnClickListener(R.id.content, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                prefs.putString("PREF_VER_FIRST_USER_REPORT",
                                        DeviceInfo.getVersionName(getActivity()));
                            }
                        });
                    }
                })
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setFocusable(false)
                .setTouchable(true)
                .setOutsideTouchable(false)
                .build();
        // Anchored to the activity's decor view at the left edge, with no offset.
        tipPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT, 0, 0);
    }

    public void dismissUserReportTip() {
        // Nulling the field makes a second dismiss call do nothing.
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    /**
     * Static so it needs only a Context. A logged-in user supplies nickname, avatar and uid;
     * otherwise a fixed anonymous nickname is used with the device id as openid. An empty avatar
     * is replaced by a default image URL before the feedback page opens with device, OS and
     * network details as extras.
     */
    public static void openFeedback(Context context) {
        String nickName;
        String headImgUrl = null;
        String openid = null;

        SessionManager sessionManager = SessionManager.getInstance(context);
        if (sessionManager.isLoggedIn()) {
            nickName = sessionManager.getAccountInfo().getNickname();
            headImgUrl = sessionManager.getAccountInfo().getAvatarUrl();
            openid = sessionManager.getAccountInfo().getUid();
        } else {
            // The anonymous case leaves headImgUrl null, so the default-avatar fallback below
            // always applies to it.
            nickName = "匿名用户";
            openid = DeviceInfo.getDeviceId(context);
        }
        if (TextUtils.isEmpty(headImgUrl)) {
            headImgUrl = "https://cdn.example/img/default_avatar.png";
        }

        new ActivityLauncher
                .Builder(context)
                .setTargetClass(NewsBrowserActivity.class)
                .setData(Uri.parse("https://support.qq.com/product/YOUR_PRODUCT_ID"))
                .putBoolean("KEY_POST", true)
                .putString("KEY_TITLE", context.getResources().getString(R.string.title_feekback))
                .putBoolean("KEY_TITLE_VISIBLE", true)
                .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                .putBoolean("KEY_SHARE_VISIBLE", false)
                .putString("nickname", nickName)
                .putString("avatar", headImgUrl)
                .putString("openid", openid)
                .putString("clientInfo", DeviceInfo.getAppLabel(context))
                .putString("clientVersion", DeviceInfo.getVersionName(context) + "_" + DeviceInfo.getVersionCode(context))
                .putString("os", RomDetector.detect().name())
                .putString("osVersion", Build.VERSION.RELEASE)
                .putString("netType", NetworkUtils.getNetworkName(context))
                .putString("imei", DeviceInfo.getDeviceId(context))
                .putString("customInfo", Build.MODEL)
                .build()
                .start();
    }

    /**
     * Rejects a missing MenuInfo, null data or an empty data string, then accepts only URLs
     * URLUtil classes as network (http or https) or asset URLs; any rejection shows the
     * unavailable-function toast.
     */
    public void handleCustomerService(Context context, MenuInfo menuInfo) {
        if (menuInfo == null || menuInfo.getData() == null || TextUtils.isEmpty(menuInfo.getData().toString())) {
            showToast(getString(R.string.error_tip_function_unavailable));
            return;
        }

        String url = menuInfo.getData().toString();
        if (!URLUtil.isNetworkUrl(url) && !URLUtil.isAssetUrl(url)) {
            showToast(getString(R.string.error_tip_function_unavailable));
            return;
        }

        Analytics.onEvent(getActivity(), "my_service", "我的-私人定制（咨询）");
        // The analytics event fires only after the URL passes both checks.
        openWebPage(context, url, context.getResources().getString(R.string.title_customerservices));
    }

    /**
     * Same checks as handleCustomerService but without an analytics event, and with the college
     * title.
     */
    public void openCollege(Context context, MenuInfo menuInfo) {
        if (menuInfo == null || menuInfo.getData() == null || TextUtils.isEmpty(menuInfo.getData().toString())) {
            showToast(getString(R.string.error_tip_function_unavailable));
            return;
        }

        String url = menuInfo.getData().toString();
        if (!URLUtil.isNetworkUrl(url) && !URLUtil.isAssetUrl(url)) {
            showToast(getString(R.string.error_tip_function_unavailable));
            return;
        }

        openWebPage(context, url, context.getResources().getString(R.string.title_college));
    }

    /**
     * Opens the in-app browser with the title bar visible and the toolbar and share button hidden.
     */
    public void openWebPage(Context context, String url, String title) {
        new ActivityLauncher
                .Builder(context)
                .setTargetClass(NewsBrowserActivity.class)
                .setData(Uri.parse(url))
                .putString("KEY_TITLE", title)
                .putBoolean("KEY_TITLE_VISIBLE", true)
                .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                .putBoolean("KEY_SHARE_VISIBLE", false)
                .build()
                .start();
    }

    private void openPersonalInfo() {
        new ActivityLauncher
                .Builder(getActivity())
                .setTargetClass(AccountActivity.class)
                .build()
                .start();

        // The analytics event is sent after the start call, on the header tap path.
        Analytics.onEvent(getActivity(), "my_personal", "我的-进入个人资料页");
    }

    /**
     * Started with request code 10002; onActivityResult here gives that code to the share SDK
     * only.
     */
    private void openCreditPage() {
        Analytics.onEvent(getActivity(), "my_credit", "我的-进入我的学分");
        new ActivityLauncher
                .Builder(getActivity())
                .setTargetClass(AccountRewardPointActivity.class)
                .buildForResult(10002)
                .start();
    }

    private void openRecommend() {
        // Hands sharing to the share presenter with a null second argument, as the report-row
        // share does.
        shareManager.share("Recommend", null);
    }

    /**
     * Prepares a chart WebView: when a page finishes loading it calls showLineChart, so the chart
     * is drawn after the bridge values set in convert are in place. The remaining settings enable
     * JavaScript, file access, storage and zoom.
     */
    private void setupChart(final X5WebView webView) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.loadUrl("javascript:showLineChart()");
            }
        });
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
                return super.onJsAlert(null, s, s1, jsResult);
            }
        });

        // Web contents debugging follows the app's FLAG_DEBUGGABLE bit, so it is on only in
        // debuggable builds.
        X5WebView.setWebContentsDebuggingEnabled(
                (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings settings = webView.getSettings();
        // File access is needed to load chart.html from the app's assets.
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // JavaScript is needed for showLineChart and for the page to reach the "qbank" bridge.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation paths are private app directories from getDir with mode
        // 0.
        settings.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
        settings.setDatabasePath(getActivity().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // createInstance comes before getInstance, so the cookie manager exists before sync is
        // called.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void showReport(UserReport report) {
        if (report == null || adapter == null) {
            return;
        }

        List dataList = adapter.getData();
        for (int i = 0; i < dataList.size(); i++) {
            Object item = dataList.get(i);
            if (item instanceof UserReport) {
                if (!item.equals(report)) {
                    dataList.set(i, report);
                    adapter.notifyItemChanged(i);
                }
                break;
            } else if (item instanceof MenuInfo && ((MenuInfo) item).getType() == 2) {
                UserReport origin = (UserReport) ((MenuInfo) item).getData();
                // A null original counts as changed, so the first report delivered to a report row
                // without data always fills it.
                if (origin == null || !origin.equals(report)) {
                    ((MenuInfo) item).setData(report);
                    dataList.set(i, item);
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    public void onShareData(Map<String, String> map) {
    }

    public void showError(String message) {
    }


}
