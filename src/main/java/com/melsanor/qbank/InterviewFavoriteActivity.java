/*
 * Shows the signed-in user's favorite interview questions for one exam target, with a radio group
 * that switches between structured questions and rehearse questions. onCreate reads the target
 * from the intent, binds the views, wires up the list and schedules a refresh for when the looper
 * is idle. A pull-to-refresh, a tab switch and the retry button each call loadData, which asks the
 * presenter for the first page of the checked kind. The presenter answers through the View2
 * callbacks: show*List replaces the adapter's data, append*List adds a page, and showFooterLoading
 * and hideEmpty move the footer that gates paging. Tapping an item asks the presenter to load that
 * question, and showStruct or showRehearse then opens the question screen for a result; a
 * successful result, a login or a user change reloads the list, and a logout closes the screen.
 */
package com.melsanor.qbank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.bean.DialogClickEvent;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.FooterLoadingLayout;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.ui.dialog.OkCancelDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jakewharton.rxbinding2.widget.RxRadioGroup;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.contract.RehearseContract;
import com.melsanor.qbank.presenter.PagedQuestionPresenter;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 我的收藏列表
 */
public class InterviewFavoriteActivity extends BaseActivity implements RehearseContract.View2 {

    /**
     * Exam target read from the "KEY_TARGET" extra. If it is absent, this stays null, and loadData
     * and the paging listener return without requesting anything.
     */
    private Target target;

    /**
     * Assigned in addPresenters. loadData and the item click listener call it without a null
     * check, so they depend on it being set before any refresh or click.
     */
    PagedQuestionPresenter presenter;
    private SectionItemDecoration sectionDecoration;
    /**
     * Holds StructQuestion and RehearseQuestion items together. Each item is matched to its
     * delegate with an instanceof check.
     */
    BaseRecyclerAdapter adapter;
    /**
     * Its loading state is the gate for paging: onLastItemVisible asks for the next page only
     * while isLoading is true.
     */
    private FooterLoadingLayout footerLayout;

    @BindView(R.id.rvList)
    UltimateRecyclerView mRvList;
    /**
     * Not bound from the layout. initViews takes it from mRvList.getRefreshableView.
     */
    WrapRecyclerView recyclerView;
    @BindView(R.id.rgType)
    RadioGroup rgType;
    @BindView(R.id.rbStructrue)
    RadioButton rbStructrue;
    @BindView(R.id.rbRehearse)
    RadioButton rbRehearse;

    private ToolbarMenuHelper toolbarMenuHelper;
    /**
     * Kept so that onDestroy can remove this screen's handler from the bus.
     */
    private Disposable loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews. The radio group subscription in initViews calls loadData
        // straight away, and loadData needs target.
        readTarget();
        setContentView(R.layout.activity_interview_favorite);
        // Fills mRvList, rgType and the radio buttons, which initViews uses immediately.
        ButterKnife.bind(this);
        initViews();
        loginSubscription = RxBus.getDefault()
                .subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) throws Exception {
                        switch (loginEvent.eventType) {
                            case LOGIN:
                            case USER_CHANGE:
                                // The refresh waits until the queue is idle. Returning false
                                // removes the handler after its one run, so each login event
                                // causes at most one refresh.
                                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                                    @Override
                                    public boolean queueIdle() {
                                        mRvList.setRefreshing();
                                        return false;
                                    }
                                });
                                break;
                            case LOGOUT:
                                // A logout closes the screen instead of reloading it.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
        // Initial load. setRefreshing starts the pull-to-refresh, and its listener calls loadData.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                mRvList.setRefreshing();
                return false;
            }
        });
    }

    /**
     * If the intent, its extras or the key is missing, target stays as it was. A non-Target value
     * under the key would throw ClassCastException at the cast.
     */
    private void readTarget() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle arguments = getIntent().getExtras();
            if (arguments.containsKey("KEY_TARGET"))
                target = (Target) arguments.getSerializable("KEY_TARGET");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the bus handler before the activity is destroyed, so later login events no
        // longer reach it.
        RxBus.getDefault().unsubscribe(loginSubscription);
        super.onDestroy();
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Assigns the field and registers the presenter with the base class in one expression.
        presenters.add(presenter = new PagedQuestionPresenter(this));
    }

    private void initViews() {
        toolbarMenuHelper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        toolbarMenuHelper.setTitle(getString(R.string.title_interview_favorite));
        toolbarMenuHelper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // checkedChanges emits the currently checked id when subscribed and again on every change.
        // So loadData runs once here and again on each tab switch. The emitted id is ignored
        // because loadData reads the checked button itself.
        RxRadioGroup.checkedChanges(rgType)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        loadData();
                    }
                });
        //init adapter
        if (adapter == null) {
            // The null check lets the adapter and its delegates be built only once. It starts with
            // null data, which replaceData and addData fill later.
            adapter = new BaseRecyclerAdapter<>(this, null);
            // Both delegates use the same row layout. They differ only in which question fields
            // fill the title, the logo and the subtitle.
            adapter.addItemViewDelegate(new ItemViewDelegate() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_interview_favorite;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    if (item instanceof StructQuestion) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void convert(CommonViewHolder holder, Object item, int position) {
                    StructQuestion question = (StructQuestion) item;
                    // The type is shown in full-width brackets; for example, a qtype of "A"
                    // becomes "【A】".
                    holder.setText(R.id.tvTitle, "【" + question.getQtype() + "】");
                    holder.setImageResource(R.id.imgLogo, question.getLogoRes());
                    holder.setText(R.id.tvSubTitle, question.getContent());
                }
            });
            adapter.addItemViewDelegate(new ItemViewDelegate() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_interview_favorite;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    if (item instanceof RehearseQuestion) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void convert(CommonViewHolder holder, Object item, int position) {
                    RehearseQuestion question = (RehearseQuestion) item;
                    holder.setText(R.id.tvTitle, "【" + question.getSubjectName() + "】");
                    holder.setImageResource(R.id.imgLogo, question.getLogoRes());
                    holder.setText(R.id.tvSubTitle, question.getTitle());
                }
            });
            // A click does not navigate by itself. It asks the presenter to fetch the question by
            // its qid as a string, and the presenter then calls showStruct or showRehearse.
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, CommonViewHolder holder, int position, Object item) {
                    if (item instanceof StructQuestion) {
                        presenter.loadStruct(String.valueOf(((StructQuestion) item).getQid()));
                    } else if (item instanceof RehearseQuestion) {
                        presenter.loadRehearse(String.valueOf(((RehearseQuestion) item).getQid()));
                    }
                }

                @Override
                public boolean onItemLongClick(View view, CommonViewHolder holder,
                                               int position, Object item) {
                    // Returning false leaves long presses unconsumed.
                    return false;
                }
            });
        }
        recyclerView = mRvList.getRefreshableView();
        // Pulling works only from the top. Further pages come from the last-item listener and the
        // footer, not from a pull at the bottom.
        mRvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        footerLayout = new FooterLoadingLayout(this);
        footerLayout.setShowCat(false);
        // The footer starts in its end state. showFooterLoading switches it to loading and hideEmpty
        // returns it to the end state.
        footerLayout.showEnd();
        mRvList.setSecondFooterLayout(footerLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Adds the decoration only once, so repeated calls don't stack divider lines.
        if (sectionDecoration == null) {
            sectionDecoration = new SectionItemDecoration() {
                @Override
                public SectionStyle createSection(int viewType, int aheadPosition) {
                    SectionItemDecoration.SolidSection section = new SectionItemDecoration.SolidSection();
                    //noinspection ResourceType
                    section.bottom = (int) Math.ceil(getResources().getDimension(R.dimen.line_height));
                    section.color = Color.parseColor("#E7EDF9");
                    return section;
                }
            };
            recyclerView.addItemDecoration(sectionDecoration);
        }
        recyclerView.setAdapter(adapter);
        mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                loadData();
            }
        });
        mRvList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Nothing is requested unless the presenter has put the footer in its loading
                // state with showFooterLoading. Once hideEmpty returns the footer to its end
                // state, reaching the last item does nothing.
                if (target == null) return;
                if (!footerLayout.isLoading()) return;
                if (rgType.getCheckedRadioButtonId() == R.id.rbStructrue)
                    presenter.loadMoreStructFavorites(target.getExamId());
                else if (rgType.getCheckedRadioButtonId() == R.id.rbRehearse)
                    presenter.loadMoreRehearseFavorites(target.getExamId());
            }
        });
    }

    /**
     * Requests page one for the checked tab. If neither button is checked, getCheckedRadioButtonId
     * returns -1 and no request is made.
     */
    private void loadData() {
        if (target == null) return;
        if (rgType.getCheckedRadioButtonId() == R.id.rbStructrue) {
            presenter.loadStructFavorites(target.getExamId());
        } else if (rgType.getCheckedRadioButtonId() == R.id.rbRehearse) {
            presenter.loadRehearseFavorites(target.getExamId());
        }
    }

    @Override
    public void showEmptyView() {
        //只显示收藏夹说明
        showProgress(R.drawable.ic_interview_favorite_tip, -1);
        // Replaces the header menus that handleList set with NO_ICON and null text and listeners,
        // which removes the readme entry while the tip is shown.
        toolbarMenuHelper.setHeaderMenus(R.id.NO_ICON, null, null, R.id.NO_ICON, null, null);
    }

    @Override
    public void showProgress(int iconResId, int bgColor) {
        // Inflated once and kept. showError reuses the same field, and each method only inflates
        // when nothing is there yet.
        if (errorView == null) {
            errorView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_interview_favorite_tip, null);
            // An empty listener makes the view clickable, so taps on it are taken by the tip view
            // and go no further.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        ImageView imageView = (ImageView) errorView.findViewById(R.id.imgError);
        // A bgColor of 0 keeps the current background. The -1 passed by showEmptyView is
        // 0xFFFFFFFF, which is nonzero, so that call does set a background.
        if (bgColor != 0) {
            errorView.setBackgroundColor(bgColor);
        }

        if (imageView != null) {
            imageView.setImageResource(iconResId);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The list is swapped for the tip only when the tip isn't already on screen. Repeated
        // calls just update the image and the background.
        if (!errorView.isShown()) replaceView(mRvList, errorView);
    }

    /**
     * Fills the shared error view. When msg2 is empty, the retry text is hidden and the root click
     * listener is cleared; otherwise the retry text shows msg2 and calls loadData on tap.
     */
    public void showError(int resId, String msg1, String msg2, int bgColor) {
        if (errorView == null) {
            errorView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_error, null);
        }

        TextView tvErrorView = (TextView) errorView.findViewById(R.id.tvError);
        TextView tvRetry = (TextView) errorView.findViewById(R.id.tvRefresh);
        ImageView imageView = (ImageView) errorView.findViewById(R.id.imgError);
        if (tvErrorView != null) {
            tvErrorView.setText(msg1);
            tvErrorView.setGravity(Gravity.CENTER);
            if (bgColor != 0) {
                ((View) tvErrorView.getParent().getParent()).setBackgroundColor(bgColor);
            }
        }

        if (imageView != null) {
            imageView.setImageResource(resId);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        if (tvRetry != null) {
            if (TextUtils.isEmpty(msg2)) {
                tvRetry.setVisibility(View.GONE);
                errorView.setOnClickListener(null);
            } else {
                tvRetry.setText(msg2);
                tvRetry.setVisibility(View.VISIBLE);
                tvRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }

        if (!errorView.isShown()) replaceView(mRvList, errorView);

    }

    @Override
    public void showRefreshing() {
        // Marks the list as loading and then starts the refresh indicator.
        mRvList.setLoading(true);
        mRvList.setRefreshing();
    }

    /**
     * Shared first-page handler for both tabs. A null or empty list shows the tip and returns
     * before touching the adapter. Otherwise it shows the readme menu, hides loading and replaces
     * all of the adapter's items.
     */
    void handleList(List list) {
        if (list == null || list.isEmpty()) {
            showEmptyView();
            return;
        }
        toolbarMenuHelper.setHeaderMenus(R.id.NO_ICON, getString(R.string.menu_interview_favorite_readme), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog on each tap. Only btnOk is registered, and it just dismisses
                // the dialog.
                new OkCancelDialog.Builder(InterviewFavoriteActivity.this)
                        .setLayout(R.layout.dialog_interview_favorite_tip, null)
                        .addViewIds(R.id.btnOk)
                        .build()
                        .clickFlowable()
                        .subscribe(new Consumer<DialogClickEvent>() {
                            @Override
                            public void accept(DialogClickEvent dialogClickEvent) throws Exception {
                                switch (dialogClickEvent.getViewId()) {
                                    case R.id.btnOk:
                                        dialogClickEvent.getDialog().dismiss();
                                        break;
                                }
                            }
                        });
            }
        }, R.id.NO_ICON, null, null);
        hideLoading();
        adapter.replaceData(list);
    }

    @Override
    public void showStructList(List<StructQuestion> list) {
        handleList(list);
    }

    @Override
    public void appendStructList(List<StructQuestion> list) {
        // Unlike handleList, this has no empty check: the page is appended as it arrives, and
        // hideEmpty handles the empty case.
        hideLoading();
        adapter.addData(list);
    }

    @Override
    public void showRehearseList(List<RehearseQuestion> list) {
        handleList(list);
    }

    @Override
    public void appendRehearseList(List<RehearseQuestion> list) {
        hideLoading();
        adapter.addData(list);
    }

    @Override
    public void hideRefreshing() {
        // Guarded because the presenter may call this when the list view is no longer set.
        if (mRvList != null) {
            mRvList.setLoading(false);
            mRvList.onRefreshComplete();
        }
    }

    @Override
    public void showFooterLoading() {
        if (footerLayout != null) {
            footerLayout.startLoading();
        }
    }

    @Override
    public void hideEmpty() {
        if (footerLayout != null) {
            // Returns the footer to its end state, which stops further paging requests. If the
            // adapter then holds no rows, the tip is shown.
            footerLayout.showEnd();
        }
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void showStruct(final StructQuestion item) {
        // The single question is wrapped in a one-element list, sent with index 0 inside a map
        // under "KEY_QUESTIONS". Mode 3 and request code 10001 match showRehearse, so
        // onActivityResult handles both the same way.
        Map aa = new HashMap<String, Object>();
        ArrayList<StructQuestion> questions = new ArrayList<StructQuestion>();
        questions.add(item);
        aa.put("KEY_QUESTIONS_LIST", questions);
        aa.put("KEY_QUESTIONS_INDEX", 0);
        Analytics.onEvent(getBaseContext(), "collect_qa", "收藏_点击进入结构化试题_" + item.getQid());
        new ActivityLauncher.Builder(this)
                .setTargetClass(InterviewQuestionActivity.class)
                .putSerializable("KEY_QUESTIONS", (Serializable) aa)
                .putInt("KEY_QUESTION_MODE", 3)
                .buildForResult(10001)
                .build();
    }

    @Override
    public void showRehearse(RehearseQuestion item) {
        // Unlike showStruct, this passes the item directly under "KEY_QUESTION" rather than inside
        // a list map.
        Analytics.onEvent(getBaseContext(), "collect_try", "收藏_点击进入试讲试题_" + item.getQid());
        new ActivityLauncher.Builder(this)
                .setTargetClass(InterviewQuestionActivity.class)
                .putSerializable("KEY_QUESTION", item)
                .putInt("KEY_QUESTION_MODE", 3)
                .buildForResult(10001)
                .build();
    }

    @Override
    public void onUnexpectedError(ApiException e) {
        // Shows the network error with a refresh button whose tap calls loadData. The transparent
        // color is 0, so the background is left unchanged.
        showError(R.drawable.ic_error_network, getString(R.string.error_tip_newwork),
                getString(R.string.error_btn_text_refresh), Color.TRANSPARENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 10001 reloads, and the reload runs on idle. Cancelled
        // returns keep the current list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            mRvList.setRefreshing();
                            return false;
                        }
                    });
                    break;
            }
        }
    }

}
