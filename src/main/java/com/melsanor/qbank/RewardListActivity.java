/*
 * Shows a pull-to-refresh list of rewards and opens a tapped reward's file through LoadingActivity
 * once both storage permissions are granted. onCreate binds the views, builds the adapter and list
 * listeners, subscribes to login events and schedules the first refresh. RewardPresenterImpl
 * pushes results back through the RewardContract.View2 callbacks (showRewards, appendRewards, the
 * loading and empty hooks). AccountPresenter's isLoggedIn() gates both reloads and paging. Whether
 * the list or errorView is visible is switched only by showContent and showRewardDetail.
 */
package com.melsanor.qbank;

import android.Manifest;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.pulltorefresh.view.FooterLoadingLayout;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Reward;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.contract.RewardContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.RewardPresenterImpl;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 悬赏单列表
 */

public class RewardListActivity extends BaseActivity implements RewardContract.View2 {

    /**
     * Bound by ButterKnife in onCreate and set to null again by unbind, which is why showRefreshing
     * and hideRefreshing check it for null.
     */
    @BindView(R.id.rvList)
    UltimateRecyclerView mRvList;

    /**
     * Placeholder shown instead of the list for empty or error states; showRewardDetail fills its
     * icon, text and optional action.
     */
    @BindView(com.melsanor.qbank.R.id.errorView)
    RelativeLayout errorView;

    /**
     * Created in addPresenters; reloadData and the last-item listener dereference it.
     */
    private RewardPresenterImpl rewardPresenter;
    /**
     * Only used for isLoggedIn(), which gates reloading and paging.
     */
    private AccountPresenter paginationPresenter;
    /**
     * Kept so onDestroy can unsubscribe from the RxBus login events.
     */
    private io.reactivex.disposables.Disposable loginSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareContent();
        setContentView(R.layout.activity_reward_list);
        ButterKnife.bind(this);
        ToolbarMenuHelper<View> toolbarMenuHelper = new ToolbarMenuHelper<>(
                this,
                getWindow().getDecorView());
        toolbarMenuHelper.setTitle(getString(R.string.title_reward_list));
        toolbarMenuHelper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardListActivity.this.finish();
            }
        });

        setupRecyclerView();

        // LOGIN and USER_CHANGE reload the list, while LOGOUT and INVALID close the screen. Any
        // other event type is ignored.
        loginSubscription = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) throws Exception {
                switch (loginEvent.eventType) {
                    case LOGIN:
                    case USER_CHANGE:
                        reloadData();
                        break;

                    case LOGOUT:
                    case INVALID:
                        finish();
                        break;
                }
            }
        });

        // Start the first refresh once the UI is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                mRvList.setRefreshing();
                // Returning false removes the idle handler, so the refresh is triggered once, on
                // the first idle pass, and not on every later idle pass.
                return false;
            }
        });
    }

    private void prepareContent() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    WrapRecyclerView recyclerView;
    SingleLayoutAdapter<Reward> adapter;
    private FooterLoadingLayout footerView;

    /**
     * Work inside the adapter == null guard (item binding, click handling, scroll listener,
     * divider) runs only the first time. The animator, mode, footer, layout manager, adapter and
     * listeners below are set on every call.
     */
    private void setupRecyclerView() {
        recyclerView = mRvList.getRefreshableView();
        if (adapter == null) {
            //noinspection ConstantConditions
            adapter = new SingleLayoutAdapter<Reward>(
                    getBaseContext(),
                    R.layout.item_reward,
                    null) {
                @Override
                protected void convert(CommonViewHolder holder, Reward s, int i) {
                    // Without an image URL the item shows a local icon: the PDF icon when the file
                    // type is "pdf" in any case, otherwise the generic picture icon. Both branches
                    // fall back to the generic icon on load error.
                    if (TextUtils.isEmpty(s.getImgUrl())) {
                        int fileTypeResId = "pdf".equalsIgnoreCase(s.getFileType()) ?
                                R.drawable.ic_file_type_pdf :
                                R.drawable.ic_note_pic_only;
                        Glide.with(getBaseContext())
                                .load(fileTypeResId)
                                .apply(new RequestOptions().error(R.drawable.ic_note_pic_only))
                                .into((ImageView) holder.getView(R.id.imgFirst));
                    } else {
                        Glide.with(getBaseContext())
                                .load(s.getImgUrl())
                                .apply(new RequestOptions().error(R.drawable.ic_note_pic_only))
                                .into((ImageView) holder.getView(R.id.imgFirst));
                    }

                    String rewardName = TextUtils.isEmpty(s.getRewardName()) ? "" : s.getRewardName();
                    holder.setText(R.id.tvTitle, rewardName);

                    // The subtitle is the file type and a space, then formatFileSize(); e.g. type
                    // "pdf" gives "pdf " followed by the formatted size, and an empty type gives
                    // the size alone.
                    StringBuilder subTitle = new StringBuilder();
                    if (!TextUtils.isEmpty(s.getFileType())) {
                        subTitle.append(s.getFileType()).append(" ");
                    }

                    holder.setText(R.id.tvSubTitle, subTitle.append(s.formatFileSize()).toString());
                }
            };

            adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<Reward>() {
                @Override
                public void onItemClick(View view, CommonViewHolder commonViewHolder, int i, Reward item) {
                    openReward(item);
                }

                @Override
                public boolean onItemLongClick(View view, CommonViewHolder commonViewHolder, int i, Reward item) {
                    return false;
                }
            });

            // Resume image loading when scrolling stops, pause it while scrolling
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Glide.with(getBaseContext()).resumeRequests();
                            break;

                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_SETTLING:
                        default:
                            Glide.with(getBaseContext()).pauseRequests();
                            break;
                    }
                }
            });

            recyclerView.addItemDecoration(new SectionItemDecoration() {

                @Override
                public SectionStyle createSection(int i, int i1) {

                    final SolidSection decoration = new SolidSection() {
                        @Override
                        public void draw(Canvas c, int left, int top, int right, int bottom) {
                            // Insets the divider by 12 dp on both the left and the right, so it
                            // does not span the full row width.
                            int d20 = DensityUtils.dpToPx(RewardListActivity.this, 12.0F);
                            super.draw(c, left + d20, top, right - d20, bottom);
                        }
                    };

                    decoration.color = ContextCompat.getColor(RewardListActivity.this, R.color.line_color);

                    // Rounding up keeps a fractional line height from truncating to zero; e.g. a
                    // 0.5 px dimension becomes a 1 px divider.
                    float lineHeight = getResources().getDimension(R.dimen.line_height);
                    decoration.bottom = (int) Math.ceil(lineHeight);
                    return decoration;
                }
            });
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mRvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        footerView = new FooterLoadingLayout(getBaseContext());
        footerView.setShowCat(false);

        // The adapter is still empty at this point, so hideEmpty marks the footer as ended and
        // shows the empty view until data arrives.
        hideEmpty();

        mRvList.setSecondFooterLayout(footerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                reloadData();
            }
        });

        mRvList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests the next page only when isLoggedIn() is true and the footer reports
                // loading. Otherwise reaching the end does nothing.
                if (paginationPresenter.isLoggedIn() && footerView.isLoading()) {
                    rewardPresenter.loadMore();
                }
            }
        });
    }

    /**
     * Wraps the operator in a LoginEvent of type NONE and hands it to onLoginEvent, outside the
     * RxBus subscription.
     */
    private void dispatchOperation(Operator.OP op) {
        LoginEvent loginEvent = new LoginEvent<>(LoginEvent.EventType.NONE);
        loginEvent.setData(op);
        onLoginEvent(loginEvent);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before super.onDestroy so a later login event cannot call reloadData or
        // finish on a destroyed activity.
        RxBus.getDefault().unsubscribe(loginSubscription);
        super.onDestroy();
    }

    private void reloadData() {
        // When isLoggedIn() is false, the empty-list view is shown and no refresh is requested.
        if (!paginationPresenter.isLoggedIn()) {
            showEmptyView();
        } else {
            rewardPresenter.refresh();
        }
    }

    /**
     * Both presenter fields are assigned only here, as the instances are added to the list.
     */
    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(rewardPresenter = new RewardPresenterImpl(getBaseContext()));
        presenters.add(paginationPresenter = new AccountPresenter(getBaseContext()));
    }

    @Override
    public void showRewardDetail(int errorIconResId, String errorString, String errorAction, int colorResId) {

        TextView tvError = (TextView) errorView.findViewById(com.melsanor.qbank.R.id.tvError);
        TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
        ImageView imgError = (ImageView) errorView.findViewById(com.melsanor.qbank.R.id.imgError);

        if (tvError != null) {
            tvError.setText(errorString);
            if (colorResId != 0) {
                View superLayout = (View) tvError.getParent().getParent();
                superLayout.setBackgroundColor(colorResId);
            }
        }

        if (imgError != null) {
            imgError.setImageResource(errorIconResId);
            imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        if (TextUtils.isEmpty(errorAction)) {
            tvRefresh.setVisibility(View.GONE);
            errorView.setOnClickListener(null);
        } else {
            tvRefresh.setText(errorAction);
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadData();
                }
            });
        }

        errorView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's layout space while the placeholder is shown.
        mRvList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContent() {
        errorView.setVisibility(View.INVISIBLE);
        mRvList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        showRewardDetail(R.drawable.ic_error_empty_list,
                getString(com.melsanor.qbank.R.string.error_tip_empty_reward),
                null,
                0);
    }

    /**
     * Before delegating, an adapter with no items switches to the empty view, so a load that
     * produced nothing does not leave a blank list.
     */
    @Override
    public void hideLoading() {
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
        super.hideLoading();
    }

    @Override
    public void showRefreshing() {
        // Null check covers calls that arrive after unbind has cleared the field.
        if (mRvList != null) {
            mRvList.setLoading(true);
            mRvList.setRefreshing();
        }
    }

    /**
     * A null or empty result shows the empty view and leaves the adapter's existing items in
     * place. Any other result replaces them all.
     */
    @Override
    public void showRewards(List<Reward> rewardList) {
        if (rewardList == null || rewardList.isEmpty()) {
            showEmptyView();
        } else {
            showContent();
            adapter.replaceData(rewardList);
        }
    }

    /**
     * Used for later pages: appends to the current items without the null or empty check that
     * showRewards makes.
     */
    @Override
    public void appendRewards(List<Reward> rewardList) {
        showContent();
        adapter.addData(rewardList);
    }

    @Override
    public void hideRefreshing() {
        if (mRvList != null) {
            mRvList.setLoading(false);
            mRvList.onRefreshComplete();
        }
    }

    @Override
    public void showFooterLoading() {
        if (footerView != null) {
            // Starts the footer's loading state, which the last-item listener checks with
            // footerView.isLoading() before requesting another page.
            footerView.startLoading();
        }
    }

    @Override
    public void hideEmpty() {
        LogFacade.debug("没有笔记本数据了");
        if (footerView != null) {
            footerView.showEnd();
        }

        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * Does nothing for a null reward or one without a file URL. It continues only when both
     * storage permissions are granted; a denial drops the request silently.
     */
    public void openReward(Reward reward) {
        if (reward == null || TextUtils.isEmpty(reward.getFileUrl())) {
            return;
        }
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        boolean haveAllPermissions = permissions.isGranted(
                                Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (haveAllPermissions) {
                            Uri docDetailUri = Uri.parse(reward.getFileUrl());
                            String encodedName = Uri.encode(TextUtils.isEmpty(reward.getRewardName()) ? "" : reward.getRewardName());
                            // Adds a name parameter taken from the reward name, URI-encoded.
                            // "…/a.pdf" becomes "…/a.pdf?name=My%20File" and "…/a.pdf?id=3"
                            // becomes "…/a.pdf?id=3&name=My%20File". A URL that already has a
                            // non-empty name is left as is.
                            if (TextUtils.isEmpty(docDetailUri.getQuery())) {
                                docDetailUri = Uri.parse(reward.getFileUrl() + "?name=" + encodedName);
                            } else if (TextUtils.isEmpty(docDetailUri.getQueryParameter("name"))) {
                                docDetailUri = Uri.parse(reward.getFileUrl() + "&name=" + encodedName);
                            }
                            new ActivityLauncher.Builder(RewardListActivity.this)
                                    .setTargetClass(LoadingActivity.class)
                                    .setData(docDetailUri)
                                    .build()
                                    .start();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        recordPageEvent("enter");
    }

    private void recordPageEvent(String flag) {
        switch (flag) {
            case "leave":
                break;
            case "enter":
                break;
        }
    }
}
