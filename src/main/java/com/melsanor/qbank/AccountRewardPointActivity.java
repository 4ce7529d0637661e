/*
 * Shows the signed-in user's credit page: a collapsing header with avatar, name, score and VIP
 * badge, a tab strip, and a ViewPager holding a rules page and a history page. onCreate binds the
 * views and calls initToolbar, which builds the header, the tabs and the pager. It then subscribes
 * to three RxBus streams: login changes refresh or close the screen, user events repaint the
 * header, and config events show or hide the credit mall entry. Config is first requested once the
 * main message queue goes idle. showConfig stores the config map on the mall view as its tag, and
 * openPointMall reads that tag back when the entry is tapped.
 */
package com.melsanor.qbank;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts.BaseView;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.style.StatusBarUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.joooonho.SelectableRoundedImageView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.adapter.FragmentListAdapter;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.TabEntity;
import com.melsanor.qbank.bean.event.ConfigEvent;
import com.melsanor.qbank.bean.event.UserEvent;
import com.melsanor.qbank.fragment.AccountRewardHistoryFragment;
import com.melsanor.qbank.fragment.AccountRewardRulesFragment;
import com.melsanor.qbank.contract.BaseContract;
import com.melsanor.qbank.contract.ConfigContract;
import com.melsanor.qbank.contract.LoginContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.ConfigPresenter;
import com.melsanor.qbank.presenter.UserPresenter;
import com.melsanor.qbank.ui.GifTabLayout;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.melsanor.qbank.common.AppBarStateListener;
import com.melsanor.qbank.common.TabIconSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 「我的学分」
 * - 规则说明
 * - 获取记录
 */

public class AccountRewardPointActivity extends BaseActivity implements LoginContract.LoginListener, BaseContract.Listener, ConfigContract.View2 {

    @BindView(R.id.imgUserAvatar)
    SelectableRoundedImageView imgUserAvatar;
    @BindView(R.id.imgUserVip)
    ImageView imgUserVip;
    @BindView(R.id.layoutScore)
    LinearLayout layoutScore;
    @BindView(R.id.appBarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.layoutHeader)
    LinearLayout mLayoutHeader;
    @BindView(R.id.tabs)
    GifTabLayout mTabController;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.tvRewardPointMall)
    TextView tvRewardPointMall;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.tvUserName)
    TextView tvUserName;

    /**
     * Minimum gap, 60 000 ms, between two config events that the config filter lets through.
     */
    private static final long MENU_TIMEOUT_GAP = 60 * 1000;

    /**
     * Pages in pager order. The app bar listener also reads this list, so it stays null until
     * initTabsAndPager fills it.
     */
    private List<Fragment> fragments;
    private String[] tabTitles;
    private FragmentListAdapter pagerAdapter;

    private ToolbarMenuHelper toolbarHelper;

    private AccountPresenter loginPresenter;
    private UserPresenter historyPresenter;
    private ConfigPresenter menuPresenter;

    private Disposable loginSubscription;
    private Disposable userSubscription;
    private Disposable configSubscription;
    /**
     * Time the last config event was let through. It starts at 0, so the first event always
     * passes: any current clock minus 0 is far above 60 000.
     */
    private long lastConfigTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_reward_point);
        ButterKnife.bind(this);
        initToolbar();

        // 登录事件
        loginSubscription = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) throws Exception {
                switch (loginEvent.eventType) {
                    case LOGIN:
                    case USER_CHANGE:
                        refreshUserInfo();
                        break;
                    case LOGOUT:
                    case INVALID:
                        finish();
                        break;
                }
            }
        });

        // 获取用户信息的事件
        userSubscription = RxBus.getDefault().toObservable(UserEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribe(new Consumer<UserEvent>() {
                    @Override
                    public void accept(UserEvent userEvent) throws Exception {
                        // Events without account info are ignored, so the header keeps what it
                        // showed.
                        if (userEvent.getInfo() != null) {
                            showUserInfo(userEvent.getInfo());
                        }
                    }
                });

        // 获取配置的事件
        configSubscription = RxBus.getDefault().toObservable(ConfigEvent.class)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<ConfigEvent>() {
                    @Override
                    public boolean test(ConfigEvent event) throws Exception {
                        //只有当菜单缓存超时，才发送更新事件
                        if (System.currentTimeMillis() - lastConfigTime >= MENU_TIMEOUT_GAP) {
                            lastConfigTime = System.currentTimeMillis();
                            LogFacade.debug("菜单超时，将进行更新");
                            return true;
                        }
                        LogFacade.debug("菜单未超时");
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConfigEvent>() {
                    @Override
                    public void accept(ConfigEvent event) throws Exception {
                        showConfig(event.getConfig());
                    }
                });

        // 获取配置
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                menuPresenter.loadConfig();
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the three bus subscriptions before the base teardown, so no bus event touches
        // this screen after it is destroyed.
        RxBus.getDefault().unsubscribe(loginSubscription);
        RxBus.getDefault().unsubscribe(userSubscription);
        RxBus.getDefault().unsubscribe(configSubscription);
        super.onDestroy();
    }

    private void initToolbar() {
        // A transparent status bar and toolbar let the header image show behind them, which is why
        // the title and back icon are white.
        StatusBarUtil.setStatusBarColor(this, android.R.color.transparent);

        toolbarHelper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        toolbarHelper.setTitleWithColor(getString(R.string.title_account_score), Color.WHITE);
        toolbarHelper.setDividerVisible(false);
        toolbarHelper.setNavigationButton(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Drawable toolbarDrawable = ContextCompat.getDrawable(this, R.drawable.transparent);
        // View.setBackground exists only from API 16 (Jelly Bean); older devices take the
        // setBackgroundDrawable path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbarHelper.findView(R.id.toolbar).setBackground(toolbarDrawable);
        }
        else {
            toolbarHelper.findView(R.id.toolbar).setBackgroundDrawable(toolbarDrawable);
        }

        // This listener is registered before initTabsAndPager runs, so its callbacks must tolerate
        // a null fragments list.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                super.onOffsetChanged(appBarLayout, verticalOffset);
            }

            @Override
            public void onScaleChanged(AppBarLayout appBarLayout, float scale) {
                // The header's alpha follows the scale the listener reports, so the avatar block
                // fades as the app bar moves.
                mLayoutHeader.setAlpha(scale);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, CollapseState state) {
                LogFacade.debug(state.toString());
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        // Only pages that implement OnStateChangedListener receive the collapse
                        // state; other pages are skipped.
                        if (f instanceof AppBarStateListener.OnStateChangedListener) {
                            ((AppBarStateListener.OnStateChangedListener) f).onStateChanged(appBarLayout, state);
                        }
                    }
                }
            }
        });

        // Uses loginPresenter, so addPresenters must already have run at this point.
        refreshUserInfo();
        initTabsAndPager();

        // 学分商城，用RxJava绑定点击事件
        RxView.clicks(tvRewardPointMall)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        openPointMall();
                    }
                });
    }

    /**
     * 初始化TabLayout和ViewPager
     */
    private void initTabsAndPager() {
        // Titles come from the resource array unless they are already set. One tab is created per
        // title.
        if (tabTitles == null || tabTitles.length == 0) {
            tabTitles = getResources().getStringArray(R.array.account_score_tabs);
        }
        List<TabIconSource> tabEntities = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i]));
        }
        mTabController.setTabData(tabEntities);
        mTabController.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Tabs and pages are matched only by index, so the title array must be ordered like this
        // list: rules at 0, history at 1.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(AccountRewardRulesFragment.newInstance());
        fragments.add(AccountRewardHistoryFragment.newInstance());
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes. The tab listener above covers
                // the other direction, tab tap to page.
                mTabController.setCurrentTab(position);
                // Analytics events are tied to page indexes 0 and 1. Other positions send nothing.
                if (position == 0) {
                    Analytics.onEvent(AccountRewardPointActivity.this, "my_credit_get", "我的学分-获取学分列表");
                }
                else if (position == 1) {
                    Analytics.onEvent(AccountRewardPointActivity.this, "my_credit_recording", "我的学分-学分记录");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        LogFacade.debug("IDLE");
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        LogFacade.debug("DRAGGING");
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        LogFacade.debug("SETTLING");
                        break;
                }
            }
        });
    }

    private void refreshUserInfo() {
        // When isLoggedIn() is false, only the avatar and name are reset. The score and VIP views
        // keep whatever state they had.
        if (loginPresenter.isLoggedIn()) {
            showUserInfo(loginPresenter.getAccountInfo());
        }
        else {
            imgUserAvatar.setImageResource(R.drawable.ic_avatar_default);
            tvUserName.setText(R.string.tip_mine_username_default);
        }
    }

    /**
     * Fills the header from one AccountInfo. It is reached from refreshUserInfo and from user
     * events on the bus.
     */
    private void showUserInfo(AccountInfo info) {
        // 头像
        com.bumptech.glide.Glide.with(this)
                .load(info.getAvatarUrl())
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_avatar_default))
                .into(imgUserAvatar);
        // 用户信息
        tvUserName.setText(TextUtils.isEmpty(info.getNickname()) ? info.getLoginName() : info.getNickname());
        // 学分
        if (TextUtils.isEmpty(info.getCredit())) {
            // INVISIBLE rather than GONE keeps the score block's space, so the header layout does
            // not shift when no credit is known.
            layoutScore.setVisibility(View.INVISIBLE);
        }
        else {
            layoutScore.setVisibility(View.VISIBLE);
            tvScore.setText(info.getCredit().toString());
        }

        // Only status 1 shows the VIP badge; every other value hides it and frees its space.
        if (info.getVipStatus() == 1) {
            imgUserVip.setVisibility(View.VISIBLE);
        }
        else {
            imgUserVip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addPresenters(List<BaseView> presenterList) {
        // Each presenter is stored in its field in the same expression that registers it with the
        // base class, which is what refreshUserInfo and the idle handler later use.
        presenterList.add(loginPresenter = new AccountPresenter(this));
        presenterList.add(historyPresenter = new UserPresenter(this));
        presenterList.add(menuPresenter = new ConfigPresenter(this));
    }

    @Override
    public void showConfig(Map<String, String> map) {
        // The mall entry appears only when creditStore_showStatus is exactly "1" and
        // creditStore_url is a non-empty http or https URL. Example: status "1" with an ftp URL
        // hides it; status "0" hides it whatever the URL.
        if (map != null && map.containsKey("creditStore_showStatus") && "1".equals(map.get("creditStore_showStatus"))) {
            String url = map.get("creditStore_url");
            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                tvRewardPointMall.setVisibility(View.VISIBLE);
                // The whole config map is kept as the view's tag. openPointMall reads it back, so
                // this is the only link between the config and the click.
                tvRewardPointMall.setTag(map);
            }
            else {
                tvRewardPointMall.setVisibility(View.GONE);
            }

        }
        else {
            tvRewardPointMall.setVisibility(View.GONE);
        }
    }

    // 打开学分商城
    public void openPointMall() {
        // The tag is whatever showConfig last stored, and it is re-checked with the same rules
        // before use. A missing tag or failed check shows the unavailable toast.
        Map<String, String> map = (Map<String, String>) tvRewardPointMall.getTag();
        if (map != null && map.containsKey("creditStore_showStatus") && "1".equals(map.get("creditStore_showStatus"))) {
            String url = map.get("creditStore_url");
            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                if (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url)) {
                    Analytics.onEvent(this, "my_credit_store", "我的学分-学分商城");
                    // Opens the URL in the in-app browser with a fixed title, the title bar shown,
                    // and the toolbar and share button hidden.
                    new ActivityLauncher.Builder(this)
                            .setTargetClass(NewsBrowserActivity.class)
                            .setData(Uri.parse(url))
                            .putString("KEY_TITLE", getResources().getString(R.string.title_reward_point_mall))
                            .putBoolean("KEY_TITLE_VISIBLE", true)
                            .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                            .putBoolean("KEY_SHARE_VISIBLE", false)
                            .build().start();
                }
                else {
                    showToast(getString(R.string.error_tip_function_unavailable));
                }
            }
            else {
                showToast(getString(R.string.error_tip_function_unavailable));
            }
        }
        else {
            showToast(getString(R.string.error_tip_function_unavailable));
        }
    }

    @Override
    public void onNewsUpdated() {

    }

    @Override
    public void markNewsRead(String msg) {

    }

}
