/*
 * Shows reward rules in a pull-to-refresh list whose rows come from five item delegates, each
 * chosen by the item's class and, for MenuInfo, by its type code. The layout is inflated and bound
 * only on the first onCreateView and is kept in rootView. Later calls reuse it and only queue
 * another one-shot idle task that starts refreshing. Pull-down, the reload button and LOGIN or
 * USER_CHANGE bus events all go through reloadData. The presenter answers through showData, the
 * error callbacks and the loading methods, which switch between the list and the error view. Both
 * presenter fields are set only in addPresenters.
 */
package com.melsanor.qbank.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.FooterLoadingLayout;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.logging.LogFacade;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.AccountActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.RewardRecord;
import com.melsanor.qbank.bean.RewardRule;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.common.AppBarStateListener;
import com.melsanor.qbank.contract.RewardContract2;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.RewardPresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reward rules list. Rules come from RewardPresenter, and login state comes from
 * AccountPresenter.isLoggedIn(). LOGIN and USER_CHANGE events reload the list, and the app bar
 * state decides whether pull-to-refresh is allowed.
 */
public class AccountRewardRulesFragment extends BaseFragment implements AppBarStateListener.OnStateChangedListener, RewardContract2.RewardView {
    /**
     * Set by AccountRewardRulesFragment_ViewBinding when ButterKnife.bind runs and set back to
     * null on unbind. It is the pull-to-refresh wrapper, and the actual list is taken from it in
     * initRecyclerView.
     */
    @BindView(R.id.rvList)
    UltimateRecyclerView mRvList;
    /**
     * The inner list from mRvList.getRefreshableView(). It holds the adapter, the scroll listener
     * and the divider decoration.
     */
    WrapRecyclerView wrapRecyclerView;

    /**
     * Saved under "isItemClickable" in onSaveInstanceState and read back in onViewStateRestored.
     * It stays true when there is no saved state.
     */
    private boolean itemClickable = true;

    /**
     * Built only while null, so the delegates are registered once per fragment instance. Its data
     * is the mixed list passed to showData.
     */
    BaseRecyclerAdapter rulesAdapter;

    private SectionItemDecoration itemDecoration;

    /**
     * Loads the rules, and reports back through the RewardView callbacks below. It is assigned
     * only in addPresenters.
     */
    private RewardPresenter rewardPresenter;
    /**
     * Answers isLoggedIn and canPerform for reloadData and for the type 3 subtitle click. It is
     * assigned only in addPresenters.
     */
    private AccountPresenter operatorPresenter;
    /**
     * Footer shown under the list. showFooterLoading and showFooterEnd skip it while it is still
     * null.
     */
    private FooterLoadingLayout secondFooter;


    /**
     * Cached inflated layout. While it is non-null, onCreateView returns it unchanged, so binding,
     * list setup and the bus registration run only once per fragment instance.
     */
    private View rootView;

    /**
     * Set in onDestroy. After that, the scroll listener pauses Glide on every state change and
     * never resumes it.
     */
    private boolean destroyed = false;

    private void prepareView() {
    }

    public static AccountRewardRulesFragment newInstance() {
        return new AccountRewardRulesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The key and the default must match the read in onViewStateRestored.
        outState.putBoolean("isItemClickable", itemClickable);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // There is no bundle on a first creation, so the current value is kept.
        if (savedInstanceState != null) {
            itemClickable = savedInstanceState.getBoolean("isItemClickable", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareView();

        // Only the first call inflates. A later call for the same instance returns the same view,
        // with its adapter and data intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account_reward_point, container, false);
            // Binding must come before initRecyclerView, which reads mRvList straight away.
            ButterKnife.bind(this, rootView);

            initRecyclerView();
            // Registered once with the cached view and released only in onDestroy, so bus events
            // keep reloading while the view is detached.
            loginSubscription = RxBus.getDefault().register(LoginEvent.class, new Consumer<LoginEvent>() {
                @Override
                public void accept(LoginEvent loginEvent) throws Exception {
                    // Only USER_CHANGE and LOGIN reload. Every other event type falls to the empty
                    // default.
                    switch (loginEvent.eventType) {
                        default:
                            break;

                        case USER_CHANGE:
                        case LOGIN:
                            reloadData();
                            break;
                    }
                }
            });
        }

        // Queued on every onCreateView, including reuse of the cached view. Returning false
        // removes the handler after its first run, so each call starts the refresh indicator once,
        // when the main queue goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                mRvList.setRefreshing();
                return false;
            }
        });
        return rootView;
    }

    private void initRecyclerView() {
        // Must run after binding. The adapter and decorations go on this inner list, not on the
        // wrapper.
        wrapRecyclerView = mRvList.getRefreshableView();

        if (rulesAdapter == null) {
            // Starts with no data. Rows appear only when showData calls replaceData.
            rulesAdapter = new BaseRecyclerAdapter(getActivity(), null);

            // Type 1 MenuInfo: a plain group header.
            rulesAdapter.addItemViewDelegate(new ItemViewDelegate() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_rewardpoint_group;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return item instanceof MenuInfo
                            && 1 == ((MenuInfo) item).getType();
                }

                @Override
                public void convert(CommonViewHolder holder, Object item, int position) {
                    holder.setText(R.id.tvTitle, ((MenuInfo) item).getTitle());
                    // This shares its layout with the type 2/3 header, but the subtitle is left
                    // blank and unstyled.
                    holder.setText(R.id.tvSubTitle, "");
                }
            });

            // Type 2 or 3 MenuInfo: a header whose subtitle is styled as a button and acts on
            // click.
            rulesAdapter.addItemViewDelegate(new ItemViewDelegate() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_rewardpoint_group;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return item instanceof MenuInfo
                            && (2 == ((MenuInfo) item).getType()
                            || 3 == ((MenuInfo) item).getType());
                }

                @Override
                public void convert(CommonViewHolder holder, Object item, int position) {
                    // Declared final so the click consumer below can read the item bound to this
                    // holder.
                    final MenuInfo menuInfo = (MenuInfo) item;

                    holder.setText(R.id.tvTitle, menuInfo.getTitle());
                    holder.setText(R.id.tvSubTitle, menuInfo.getSubTitle());
                    holder.setBackgroundResource(R.id.tvSubTitle, R.drawable.bg_item_mine_reward_point);

                    // throttleFirst passes the first click and ignores any further clicks in the
                    // next 300 ms, so a double tap does not finish the activity or open the
                    // profile twice.
                    RxView.clicks(holder.getView(R.id.tvSubTitle))
                            .throttleFirst(300, TimeUnit.MILLISECONDS)
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    // Type 2 finishes the host activity with RESULT_OK. Type 3
                                    // opens the profile only if logged in and ACCOUNT_SHOW is
                                    // allowed. Otherwise it calls requestLogin, which shows the
                                    // empty view if the list holds no items and asks for login.
                                    if (2 == menuInfo.getType()) {
                                        Analytics.onEvent(getActivity(), "my_credit_get_study", "我的学分-获取学分列表-去学习");

                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    } else if (3 == menuInfo.getType()) {
                                        Analytics.onEvent(getActivity(), "my_credit_get_set", "我的学分-获取学分列表-去设置");

                                        if (operatorPresenter.isLoggedIn()
                                                && operatorPresenter.canPerform(Operator.OP.ACCOUNT_SHOW)) {
                                            openPersonalProfile();
                                        } else {
                                            requestLogin();
                                        }
                                    }
                                }
                            });
                }
            });

            // Any Map item is rendered as one row holding a horizontal list of the rules stored
            // under the group_dailyrules string.
            rulesAdapter.addItemViewDelegate(new ItemViewDelegate() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_rewardpoint_group2;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return item instanceof Map;
                }

                @Override
                public void convert(CommonViewHolder holder, Object item, int position) {
                    // The key is a localized string resource. The map must have been built with
                    // the same string, or the lookup returns null.
                    List<RewardRule> rules = ((Map<String, List<RewardRule>>) item)
                            .get(getActivity().getString(R.string.group_dailyrules));

                    RecyclerView rvChildren = (RecyclerView) holder.getView(R.id.rvList);


                    // A recycled holder already has its adapter. The layout manager, decoration
                    // and adapter are therefore set up only the first time, and later binds only
                    // replace the data.
                    SingleLayoutAdapter<RewardRule> singleLayoutAdapter = (SingleLayoutAdapter<RewardRule>) rvChildren.getAdapter();
                    if (singleLayoutAdapter == null) {
                        singleLayoutAdapter = new SingleLayoutAdapter<RewardRule>(getActivity(), R.layout.item_rewardpoint_child2, null) {
                            @Override
                            protected void convert(CommonViewHolder holder, RewardRule item, int position) {
                                holder.setText(R.id.tvTitle, item.getRuleDesc());

                                try {
                                    // Parsing only decides the sign. For example, "5" shows "+5",
                                    // while "0" and "-2" show unchanged. A null or non-numeric
                                    // score throws, and the catch shows it as is.
                                    float point = Float.parseFloat(item.getScore());
                                    if (point > 0) {
                                        holder.setText(R.id.tvSubTitle, "+" + item.getScore());
                                    } else {
                                        holder.setText(R.id.tvSubTitle, item.getScore());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    holder.setText(R.id.tvSubTitle, item.getScore());
                                }

                                // Status 1 shows the done icon and hides tvLogo, and status 2
                                // shows the not-done icon and tvLogo. Any other status leaves both
                                // views as the recycled holder last had them.
                                if (item.getRuleStatus() == 1) {
                                    holder.setVisible(R.id.tvLogo, false);
                                    holder.setImageResource(R.id.imgLogo, R.drawable.ic_rewardrule_done);
                                } else if (item.getRuleStatus() == 2) {
                                    holder.setVisible(R.id.tvLogo, true);
                                    holder.setImageResource(R.id.imgLogo, R.drawable.ic_rewardrule_not_done);
                                }
                            }
                        };

                        rvChildren.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        rvChildren.addItemDecoration(new SectionItemDecoration() {
                            @Override
                            public SectionStyle createSection(final int position, final int chidlrenCount) {
                                SolidSection solidSection = new SolidSection();
                                solidSection.color = Color.TRANSPARENT;

                                // The width left after three 80 dp items is split into 8 equal
                                // gaps: one on each side of every item, plus an extra one outside
                                // the first and last. For example, on a 1080 px screen at density
                                // 3, (1080 - 720) / 8 = 45. Integer division drops any remainder.
                                int itemWidth = (DensityUtils.getScreenWidth(getActivity())
                                        - 3 * DensityUtils.dpToPx(getActivity(), 80.0F)) / 8;
                                solidSection.left = itemWidth;
                                solidSection.right = itemWidth;

                                // The first item gets a double left gap and the last a double
                                // right gap, so with the example above the row is 90, 45 | 45, 45
                                // | 45, 90. With a single child, only the left gap is doubled.
                                if (position == 0) {
                                    solidSection.left = itemWidth * 2;
                                } else if (position == chidlrenCount - 1) {
                                    solidSection.right = itemWidth * 2;
                                }

                                return solidSection;
                            }
                        });
                        rvChildren.setAdapter(singleLayoutAdapter);
                    }

                    singleLayoutAdapter.replaceData(rules);
                }
            });

            // RewardRule rows. Rule types "1", "2" and "3" pick the subtitle, and any other type
            // leaves the text the holder last showed. The score always gets a "+", unlike in the
            // horizontal list.
            rulesAdapter.addItemViewDelegate(new ItemViewDelegate() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_rewardpoint_child;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return item instanceof RewardRule;
                }

                @Override
                public void convert(CommonViewHolder holder, Object item, int position) {
                    final RewardRule rule = (RewardRule) item;
                    holder.setText(R.id.tvTitle, rule.getRuleDesc());

                    if ("1".equals(rule.getRuleType())) {
                        holder.setText(R.id.tvSubTitle, "仅限一次");
                    } else if ("2".equals(rule.getRuleType())) {
                        holder.setText(R.id.tvSubTitle, "每日不限次数");
                    } else if ("3".equals(rule.getRuleType())) {
                        holder.setText(R.id.tvSubTitle, "每天奖励上限为一次");
                    }

                    holder.setText(R.id.tvThirdTitle, "+" + rule.getScore());
                }
            });

            // Type 4 MenuInfo: a description row whose null or empty title is shown as "".
            rulesAdapter.addItemViewDelegate(new ItemViewDelegate() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_rewardpoint_desc;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return item instanceof MenuInfo
                            && 4 == ((MenuInfo) item).getType();
                }

                @Override
                public void convert(CommonViewHolder holder, Object item, int position) {
                    MenuInfo menuInfo = (MenuInfo) item;
                    // The null check keeps "" in the view when the title is null.
                    holder.setText(R.id.tvTitle, TextUtils.isEmpty(menuInfo.getTitle()) ? "" : menuInfo.getTitle());
                }
            });

            // Image loading runs only while the list is idle
            wrapRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Every non-idle state pauses requests. This branch is also the one taken
                    // after onDestroy, whatever the new state.
                    if (!destroyed && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(getActivity()).resumeRequests();
                    } else {
                        Glide.with(getActivity()).pauseRequests();
                    }
                }
            });

            // Divider line between consecutive rule rows, inset on both sides
            wrapRecyclerView.addItemDecoration(new SectionItemDecoration() {
                @Override
                public SectionStyle createSection(int position, int count) {
                    // A line is drawn only under a RewardRule that is followed by another
                    // RewardRule or a type 4 description. The last row and rules followed by
                    // headers get a transparent section.
                    boolean paddingEnabled = false;
                    if (rulesAdapter != null
                            && (rulesAdapter.getData().get(position) instanceof RewardRule)) {
                        // Bounds check for the last row, which has no next item and keeps
                        // paddingEnabled false.
                        if (position + 1 < rulesAdapter.getItemCount()) {
                            Object nextObject = rulesAdapter.getData().get(position + 1);
                            paddingEnabled = (nextObject instanceof RewardRule)
                                    || (nextObject instanceof MenuInfo && 4 == ((MenuInfo) nextObject).getType());
                        }
                    }
                    // Captured as final for the anonymous section below, which decides the inset
                    // at draw time.
                    final boolean finalPaddingEnabled = paddingEnabled;

                    SolidSection solidSection = new SolidSection() {
                        @Override
                        public void draw(Canvas c, int left, int top, int right, int bottom) {
                            // The line is inset by 12 dp on each side. Transparent sections are
                            // drawn full width.
                            int padding = DensityUtils.dpToPx(getActivity(), 12.0F);

                            if (finalPaddingEnabled) {
                                super.draw(c, left + padding, top, right - padding, bottom);
                            } else {
                                super.draw(c, left, top, right, bottom);
                            }
                        }
                    };

                    if (paddingEnabled) {
                        solidSection.color = ContextCompat.getColor(getActivity(), R.color.line_color);
                        // A 1 dp line at the bottom of the row. Transparent sections keep whatever
                        // bottom size SolidSection sets by default.
                        solidSection.bottom = DensityUtils.dpToPx(getActivity(), 1.0F);
                    } else {
                        solidSection.color = Color.TRANSPARENT;
                    }
                    return solidSection;
                }
            });
        }

        // Only pull-down refresh is enabled. The second footer shows loading and end state instead
        // of a pull-up gesture.
        mRvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        secondFooter = new FooterLoadingLayout(getActivity());
        secondFooter.setShowCat(false);
        mRvList.setSecondFooterLayout(secondFooter);

        wrapRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        wrapRecyclerView.setAdapter(rulesAdapter);
        // Pull-to-refresh goes through the same login check as the bus events and the reload
        // button.
        mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                reloadData();
            }
        });
    }

    /**
     * Opens AccountActivity, then logs the profile-entry event.
     */
    private void openPersonalProfile() {
        new ActivityLauncher.Builder(getActivity())
                .setTargetClass(AccountActivity.class)
                .build()
                .start();

        Analytics.onEvent(getActivity(), "my_personal", "我的学分-进入个人资料页");
    }

    /**
     * Handle from the LoginEvent registration in onCreateView. onDestroy passes it to unregister.
     */
    private Disposable loginSubscription;

    @Override
    public void onDestroy() {
        // The bus registration ends with the fragment, not with its view, matching the single
        // registration made while rootView was null.
        RxBus.getDefault().unregister(loginSubscription);
        this.destroyed = true;
        super.onDestroy();
    }

    private void reloadData() {
        // When isLoggedIn() is false, no request is made and the empty view is shown.
        if (!operatorPresenter.isLoggedIn()) {
            showEmptyView();
        } else {
            rewardPresenter.loadRewardRules();
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // The fields are assigned as a side effect of adding them to the list. No other code here
        // sets them, so they stay null until this runs.
        presenters.add(rewardPresenter = new RewardPresenter(getActivity()));
        presenters.add(operatorPresenter = new AccountPresenter(getActivity()));
    }

    @Override
    public void onError(ApiException e) {
        // All three error callbacks show the same network error with a reload button. A bgColor of
        // 0 leaves the background unchanged.
        showError(R.drawable.ic_error_network, getString(R.string.error_tip_newwork), getString(R.string.error_btn_text_reload), 0);
    }

    @Override
    public void onUnexpectedError(ApiException e) {
        showError(R.drawable.ic_error_network, getString(R.string.error_tip_newwork), getString(R.string.error_btn_text_reload), 0);
    }

    @Override
    public void onNetworkError(ApiException e) {
        showError(R.drawable.ic_error_network, getString(R.string.error_tip_newwork), getString(R.string.error_btn_text_reload), 0);
    }

    @Override
    public void showError(int errImg, String errMsg, String errMsgRight, int bgColor) {
        // errorView is a field this class does not declare. It is looked up in rootView on first
        // use and kept. If the layout has no errorView, the method does nothing and the list stays
        // visible.
        if (errorView == null) {
            View parentView = rootView.findViewById(R.id.errorView);
            if (parentView != null) {
                errorView = parentView;
            }
        }

        if (errorView != null) {
            TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
            TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
            ImageView imgError = (ImageView) errorView.findViewById(R.id.imgError);

            if (tvError != null) {
                tvError.setText(errMsg);
                // A non-zero color is applied to the view two levels above tvError. 0 means no
                // change.
                if (bgColor != 0) {
                    ((View) tvError.getParent().getParent()).setBackgroundColor(bgColor);
                }
            }

            if (imgError != null) {
                imgError.setImageResource(errImg);
                imgError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            // Empty or null right text hides the reload button and removes any click listener from
            // the error view. Otherwise the button calls reloadData.
            if (TextUtils.isEmpty(errMsgRight)) {
                tvRefresh.setVisibility(View.GONE);

                if (errorView != null) {
                    errorView.setOnClickListener(null);
                }
            } else {
                tvRefresh.setText(errMsgRight);
                tvRefresh.setVisibility(View.VISIBLE);
                tvRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadData();
                    }
                });
            }

            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }

            // The list is set to INVISIBLE, not GONE, so it keeps its layout space while the error
            // view shows.
            mRvList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showContent() {
        // Reverses showError: the error view is hidden if it was ever found, and the list is shown
        // again.
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
        mRvList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        // A null right text means no reload button in the empty state.
        showError(R.drawable.ic_error_empty_list, getString(R.string.error_tip_empty), null, 0);
    }

    @Override
    public void requestLogin() {
        // If nothing was loaded, the empty view is shown before the base class asks for login (a
        // LoginEvent on the bus).
        if (rulesAdapter.getItemCount() == 0) {
            showEmptyView();
        }

        super.requestLogin();
    }

    @Override
    public void showLoading() {
        // The presenter's loading calls map onto the pull-to-refresh indicator.
        showRefreshing();
    }

    @Override
    public void hideLoading() {
        hideRefreshing();
    }

    @Override
    public void showRefreshing() {
        // mRvList is null before binding and after unbind, so calls arriving outside that window
        // are ignored.
        if (mRvList != null) {
            mRvList.setLoading(true);
            mRvList.setRefreshing();
        }
    }

    @Override
    public void showData(List<Object> data) {
        // On null or empty data, only the empty view is shown, and the adapter keeps whatever rows
        // it held.
        if (data == null || data.isEmpty()) {
            showEmptyView();
        } else {
            showContent();

            // The whole list is replaced. Each element is then routed to the first delegate whose
            // isForViewType accepts it.
            rulesAdapter.replaceData(data);

            if (wrapRecyclerView.canScrollVertically(1)) {
            }


        }

    }

    @Override
    public void showRecords(List<RewardRecord> records, boolean more) {

    }


    @Override
    public void hideRefreshing() {
        // Clears the loading flag and ends the pull indicator. The null check has the same reason
        // as in showRefreshing.
        if (mRvList != null) {
            mRvList.setLoading(false);
            mRvList.onRefreshComplete();
        }
    }

    @Override
    public void showFooterLoading() {
        if (secondFooter != null) {
            secondFooter.startLoading();
        }
    }

    @Override
    public void showFooterEnd() {
        LogFacade.debug("没有数据了");
        if (secondFooter != null) {
            secondFooter.showEnd();
        }

        // After the end of the data, an adapter that is still empty switches to the empty view.
        if (rulesAdapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        trackPage("enter");
    }

    private void trackPage(String action) {
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.CollapseState state) {
        // IDLE turns pull-down off, while EXPANDED and COLLAPSED turn it on. Any other state
        // leaves it as it was, and nothing happens before the list is bound.
        if (mRvList != null) {
            switch (state) {
                case IDLE:
                    mRvList.setCanPullDown(false);
                    break;

                case EXPANDED:
                    mRvList.setCanPullDown(true);
                    break;

                case COLLAPSED:
                    mRvList.setCanPullDown(true);
                    break;

                default:
                    break;
            }
        }
    }
}
