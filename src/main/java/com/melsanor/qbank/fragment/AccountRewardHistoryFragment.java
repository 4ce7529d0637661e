/*
 * Shows the signed-in account's reward point records in a pull-to-refresh list with a load-more
 * footer. Two presenters created in addPresenters do the work. historyLoader refreshes or loads
 * further records, and the RewardView callbacks here (showRecords, the footer methods and the
 * error hooks) update the screen. userModel answers whether the user is logged in and supplies the
 * cached credit. reloadData is reached from pull-down, the error view's reload button, LOGIN or
 * USER_CHANGE bus events, and a changed credit value. The inflated root view and both bus
 * subscriptions are kept across onCreateView calls and released only in onDestroy.
 */
package com.melsanor.qbank.fragment;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.DensityUtils;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.pulltorefresh.view.FooterLoadingLayout;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.pulltorefresh.view.SwipeItemLayout;
import com.welbefen.lib.rx.network.ApiException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.RewardRecord;
import com.melsanor.qbank.bean.event.UserEvent;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.common.AppBarStateListener;
import com.melsanor.qbank.contract.RewardContract2;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.RewardPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 账户积分记录
 */
public class AccountRewardHistoryFragment extends BaseFragment
    implements AppBarStateListener.OnStateChangedListener, RewardContract2.RewardView {
  @BindView(R.id.rvList) UltimateRecyclerView mRvList;
  /**
   * Inner list of mRvList, taken in initRecyclerView. The adapter, decoration, layout manager and
   * touch listener are all attached to it.
   */
  WrapRecyclerView recyclerView;
  SingleLayoutAdapter<RewardRecord> adapter;
  private View rootView;
  private FooterLoadingLayout footerView;
  /**
   * Both presenters are created in addPresenters. loadCredit, reloadData and the load-more
   * listener dereference them, so they must exist by the time those run.
   */
  private RewardPresenter historyLoader;
  private AccountPresenter userModel;
  private boolean itemClickable = true;
  private Disposable loginSubscription, userSubscription;
  /**
   * Shared scratch buffer for buildTitle and formatScore. Each call empties it before appending
   * and returns toString(), so a result never carries text from an earlier row.
   */
  private StringBuilder textBuilder;
  private SimpleDateFormat dateFormat;
  /**
   * Last credit value seen, with null meaning none yet. A UserEvent reloads the list only when its
   * credit differs from this.
   */
  String credit = null;

  /**
   * Seeds credit from the presenter's cached account. It is left unchanged when there is no
   * account info.
   */
  private void loadCredit() {
    if (userModel.getAccountInfo() != null) {
      credit = userModel.getAccountInfo().getCredit();
    }
  }

  public static AccountRewardHistoryFragment newInstance() {
    return new AccountRewardHistoryFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    // Read back in onViewStateRestored, where a missing key restores true.
    outState.putBoolean("isItemClickable", itemClickable);
    super.onSaveInstanceState(outState);
  }

  @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      itemClickable = savedInstanceState.getBoolean("isItemClickable", true);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Runs on every view creation, even when the cached rootView is reused, so the credit baseline
    // is refreshed each time.
    loadCredit();

    // The view, its binding and both bus subscriptions are created only once. A later onCreateView
    // returns the same rootView, so the listeners are not registered twice.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_account_reward_point, container, false);
      ButterKnife.bind(this, rootView);


      // 初始化RecyclerView
      initRecyclerView();

      // 用户登录监听
      loginSubscription = RxBus.getDefault().register(LoginEvent.class, new Consumer<LoginEvent>() {

        // Only LOGIN and USER_CHANGE reload the list; every other event type is ignored here.
        @Override public void accept(LoginEvent loginEvent) throws Exception {
          switch (loginEvent.eventType) {
            case USER_CHANGE:
            case LOGIN:
              reloadData();
              break;
            default:
              break;
          }
        }
      });

      // 用户信息监听
      userSubscription =
          RxBus.getDefault().toObservable(UserEvent.class).observeOn(AndroidSchedulers.mainThread()).throttleFirst(1000, TimeUnit.MILLISECONDS).distinctUntilChanged().subscribe(
              new Consumer<UserEvent>() {
                // Events arrive on the main thread. throttleFirst passes at most one per second,
                // and distinctUntilChanged skips an event equal to the one before. The check below
                // then also ignores events with no credit or with the cached credit. Example: with
                // credit "120" cached, an event carrying "135" sets credit to "135" and reloads; a
                // later event still carrying "135" does nothing.
                @Override public void accept(UserEvent userEvent) throws Exception {
                  LogFacade.debug("收到UserEvent");

                  if (userEvent.getInfo() != null && !TextUtils.isEmpty(
                      userEvent.getInfo().getCredit()) && !userEvent.getInfo()
                      .getCredit()
                      .equals(credit)) {
                    credit = userEvent.getInfo().getCredit();
                    reloadData();
                  }
                }
              });
    }

    // 添加空闲监听对象
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
      // Returning false removes this handler after one run. Each onCreateView therefore schedules
      // exactly one setRefreshing call, made once the queue has no pending messages.
      @Override public boolean queueIdle() {
        // 主线程空闲时再触发刷新
        mRvList.setRefreshing();
        return false;
      }
    });

    return rootView;
  }

  /**
   * 初始化列表
   */
  private void initRecyclerView() {
    // The null check on adapter below keeps the adapter and its item decoration from being created
    // twice. The layout manager, listeners and footer are set on every call.
    recyclerView = mRvList.getRefreshableView();
    textBuilder = new StringBuilder();

    // Uses the default locale. formatDate applies it to epoch-millisecond strings.
    dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    if (adapter == null) {
      adapter = new SingleLayoutAdapter<RewardRecord>(getActivity(),
          R.layout.item_rewardpoint_child) {
        // Binds one record: the title from buildTitle, the date from formatDate on createTime, and
        // the signed score from formatScore.
        @Override protected void convert(CommonViewHolder holder, RewardRecord item, int position) {
          holder.setText(R.id.tvTitle, buildTitle(item));
          holder.setText(R.id.tvSubTitle, formatDate(item.getCreateTime()));
          holder.setText(R.id.tvThirdTitle, formatScore(item.getScore()));
        }
      };

      // 12 dp converted to pixels once and captured by the decoration below.
      final int inset = DensityUtils.dpToPx(getActivity(), 12);
      recyclerView.addItemDecoration(new SectionItemDecoration() {
        // Every position gets a 1 dp separator in line_color, whatever position is passed. Its
        // drawn rectangle is narrowed by inset on both the left and right, so the line stops short
        // of the list edges.
        @Override public SectionStyle createSection(int position, int adp) {
          SolidSection decoration = new SolidSection() {
            @Override public void draw(Canvas c, int left, int top, int right, int bottom) {
              super.draw(c, left + inset, top, right - inset, bottom);
            }
          };
          decoration.color = ContextCompat.getColor(getActivity(), R.color.line_color);
          decoration.bottom = DensityUtils.dpToPx(getActivity(), 1);
          return decoration;
        }
      });
    }
    recyclerView.setAdapter(adapter);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
    // 初始化列表
    mRvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 只支持顶部下拉刷新
    footerView = new FooterLoadingLayout(getActivity());
    footerView.setShowCat(false);
    mRvList.setSecondFooterLayout(footerView); // 底部“加载更多数据”的View
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    // Pull-down goes through reloadData, so a logged-out user gets the empty view instead of a
    // request.
    mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
      @Override public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
        reloadData();
      }
    });
    mRvList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
      @Override public void onLastItemVisible() {
        // More records load only when userModel.isLoggedIn() is true and the footer reports it is
        // loading. Otherwise, reaching the last item does nothing.
        if (userModel.isLoggedIn() && footerView.isLoading()) {
          historyLoader.loadRewardRecords();
        }
      }
    });
  }

  /**
   * 生成标题内容：来源类型：规则描述
   *
   * @param data 积分记录
   * @return 标题，记录为空时返回空串
   */
  private String buildTitle(RewardRecord data) {
    if (data == null) {
      return "";
    }
    // Example: sourceType A and ruleDesc B give "A：B" with the full-width colon. StringBuilder
    // appends a null part as the text null.
    textBuilder.delete(0, textBuilder.length());
    textBuilder.append(data.getSourceType()).append("：").append(data.getRuleDesc());
    return textBuilder.toString();
  }

  /**
   * Adds a plus sign only to strictly positive numbers: "5" becomes "+5", while "0" and "-3" stay
   * as given. Text that Float.parseFloat rejects, such as "abc", is shown unchanged after its
   * stack trace is printed. The original string is kept, so "5.0" becomes "+5.0" and is never
   * reformatted.
   */
  private String formatScore(String score) {
    if (TextUtils.isEmpty(score)) {
      return "";
    }
    textBuilder.delete(0, textBuilder.length());
    try {
      float value = Float.parseFloat(score);
      if (value > 0) {
        textBuilder.append("+").append(score);
      } else {
        textBuilder.append(score);
      }
    } catch (Exception e) {
      e.printStackTrace();
      textBuilder.append(score);
    }
    return textBuilder.toString();
  }

  /**
   * Treats time as epoch milliseconds written in decimal. Null, empty or non-numeric input yields
   * an empty string instead of an exception.
   */
  private String formatDate(String time) {
    if (TextUtils.isEmpty(time)) {
      return "";
    }
    String timestamp = "";
    try {
      timestamp = dateFormat.format(new Date(Long.parseLong(time)));
    } catch (NumberFormatException e) {
      return timestamp;
    }
    return timestamp;
  }

  private void sendOperatorEvent(Operator.OP op) {
    LoginEvent event = new LoginEvent(LoginEvent.EventType.NONE);
    event.setData(op);
    onLoginEvent(event);
  }

  private void closeSwipeItem(NoteNode noteNode) {
    int position = adapter.getData().indexOf(noteNode);
    if (position != -1) {
      int fixPosition = position + recyclerView.getHeadersCount();
      View itemView = recyclerView.getChildAt(fixPosition);
      if (itemView != null && itemView.isShown()) {
        SwipeItemLayout itemLayout = itemView.findViewById(R.id.swipeItemLayout);
        itemLayout.close();
      }
    }
  }

  /**
   * Unregisters both bus subscriptions made in onCreateView. They live as long as the fragment,
   * matching the cached rootView, not the view's own lifecycle.
   */
  @Override public void onDestroy() {
    RxBus.getDefault().unregister(loginSubscription);
    RxBus.getDefault().unregister(userSubscription);
    super.onDestroy();
  }

  /**
   * When userModel.isLoggedIn() is false, no request is made and the empty view is shown instead.
   */
  private void reloadData() {
    if (!userModel.isLoggedIn()) {
      showEmptyView();
    } else {
      historyLoader.refreshRewardRecords();
    }
  }

  /**
   * Each presenter goes into the list handed in by the base class, so the base class receives both
   * of them.
   */
  @Override protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
    historyLoader = new RewardPresenter(getActivity());
    presenters.add(historyLoader);

    userModel = new AccountPresenter(getActivity());
    presenters.add(userModel);
  }


  /**
   * Network, API and unexpected errors all show the same network picture, message and reload
   * button. A bgColor of 0 keeps the default background.
   */
  @Override public void onNetworkError(ApiException exception) {
    showError(R.drawable.ic_error_network,
        getString(R.string.error_tip_newwork),
        getString(R.string.error_btn_text_reload), 0);
  }

  @Override public void onError(ApiException exception) {
    showError(R.drawable.ic_error_network,
        getString(R.string.error_tip_newwork),
        getString(R.string.error_btn_text_reload), 0);
  }

  @Override public void onUnexpectedError(ApiException exception) {
    showError(R.drawable.ic_error_network,
        getString(R.string.error_tip_newwork),
        getString(R.string.error_btn_text_reload), 0);
  }

  /**
   * Looks up the errorView field lazily from rootView and caches it. If the layout has no such
   * view, nothing happens and the list stays as it is. With text in buttonText, the refresh label
   * appears and calls reloadData. With null or empty text, as from showEmptyView, the label is
   * hidden and the error view loses its click listener. Finally the error view is shown and the
   * list made INVISIBLE, so it keeps its layout space.
   */
  @Override public void showError(int resId, String message, String buttonText, int bgColor) {
    if (errorView == null) {
      View errorView = rootView.findViewById(R.id.errorView);
      if (errorView != null) {
        this.errorView = errorView;
      }
    }
    if (errorView != null) {
      TextView tvError = errorView.findViewById(R.id.tvError);
      TextView tvRefresh = errorView.findViewById(R.id.tvRefresh);
      ImageView imgError = errorView.findViewById(R.id.imgError);
      if (tvError != null) {
        tvError.setText(message);
        // A non-zero colour is set on the grandparent view of tvError.
        if (bgColor != 0) {
          ((View) tvError.getParent().getParent()).setBackgroundColor(bgColor);
        }
      }
      if (imgError != null) {
        imgError.setImageResource(resId);
        imgError.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
          }
        });
      }
      if (TextUtils.isEmpty(buttonText)) {
        tvRefresh.setVisibility(View.GONE);
        if (this.errorView != null) {
          this.errorView.setOnClickListener(null);
        }
      } else {
        tvRefresh.setText(buttonText);
        tvRefresh.setVisibility(View.VISIBLE);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            reloadData();
          }
        });
      }
      if (this.errorView != null) {
        this.errorView.setVisibility(View.VISIBLE);
      }
      mRvList.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Undoes showError: stops the refresh indicator, hides the error view and shows the list again.
   */
  @Override public void hideLoading() {
    hideRefreshing();
    if (errorView != null) {
      errorView.setVisibility(View.INVISIBLE);
    }
    mRvList.setVisibility(View.VISIBLE);
  }

  @Override public void showEmptyView() {
    showError(R.drawable.ic_error_empty_list, getString(R.string.error_tip_empty), null, 0);
  }

  /**
   * Shows the empty view only when the adapter has no rows, so records already shown stay visible.
   * It then defers to the base class.
   */
  @Override public void requestLogin() {
    if (adapter.getItemCount() == 0) {
      showEmptyView();
    }
    super.requestLogin();
  }

  /**
   * Does nothing while mRvList is not bound.
   */
  @Override public void showRefreshing() {
    if (mRvList != null) {
      mRvList.setLoading(true);
      mRvList.setRefreshing();
    }
  }

  @Override public void showData(List<Object> upDatas) {

  }

  /**
   * For a refresh (loadMore false), the list is replaced even when datas is null or empty, and the
   * empty view is then shown over it. For a further page, null or empty data leaves the list and
   * any error view untouched. Otherwise loading is hidden and the rows are appended.
   */
  @Override public void showRecords(List<RewardRecord> datas, boolean loadMore) {
    if (!loadMore) {
      hideLoading();
      if (datas == null || datas.isEmpty()) {
        showEmptyView();
      }
      adapter.setData(datas);
    } else {
      if (datas != null && !datas.isEmpty()) {
        hideLoading();
        adapter.addData(datas);
      }
    }
  }

  @Override public void hideRefreshing() {
    if (mRvList != null) {
      mRvList.setLoading(false);
      mRvList.onRefreshComplete();
    }
  }

  @Override public void showFooterLoading() {
    if (footerView != null) {
      footerView.startLoading();
    }
  }

  /**
   * After the footer shows its end state, an adapter with no rows switches to the empty view.
   */
  @Override public void showFooterEnd() {
    if (footerView != null) {
      footerView.showEnd();
    }
    if (adapter.getItemCount() == 0) {
      showEmptyView();
    }
  }

  @Override public void onResume() {
    super.onResume();
    trackEvent("enter");
  }

  /**
   * 页面埋点，目前为空实现
   *
   * @param name 标签
   */
  private void trackEvent(String name) {
  }

  /**
   * Pull-down is enabled in EXPANDED and COLLAPSED and disabled in IDLE. Any other state leaves
   * the current setting.
   */
  @Override public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.CollapseState state) {
    if (mRvList != null) {
      switch (state) {
        case EXPANDED:
          mRvList.setCanPullDown(true);
          break;
        case IDLE:
          mRvList.setCanPullDown(false);
          break;
        case COLLAPSED:
          mRvList.setCanPullDown(true);
          break;
      }
    }
  }
}
