/*
 * Shows a user's day-by-day training plan as an expandable list and routes taps on its items to
 * quizzes, reports or share dialogs. onCreate reads either a plan object or a user plan id from
 * the launching intent, builds the list, subscribes to RxBus events (item taps, day-group taps,
 * login changes, answer updates, subject changes), then starts the first refresh once the main
 * looper goes idle. Each refresh goes through loadTrainingPlan to the training presenter, which
 * answers through showPlan, showEmptyView, onError or hideRefreshing. selectedDayGroup is shared
 * between showPlan and the day-group handler, and every bus subscription is unregistered in
 * onDestroy.
 */
package com.melsanor.qbank;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.bean.DialogClickEvent;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.ui.dialog.OkCancelDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.adapter.TrainingItemAchievementGroup;
import com.melsanor.qbank.adapter.TrainingItemAdapter;
import com.melsanor.qbank.adapter.TrainingItemDayGroup;
import com.melsanor.qbank.adapter.TrainingItemTitleGroup;
import com.melsanor.qbank.bean.QuizRecord;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.bean.TrainingShareInfo;
import com.melsanor.qbank.bean.UserPlan;
import com.melsanor.qbank.bean.event.AnswerUpdatedEvent;
import com.melsanor.qbank.bean.event.SubjectChangeEvent;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.contract.QuizContract;
import com.melsanor.qbank.contract.TrainingContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.QuizPresenter;
import com.melsanor.qbank.presenter.SharePresenter;
import com.melsanor.qbank.presenter.TrainingPresenter;
import com.melsanor.qbank.ui.FakeChart;
import com.melsanor.qbank.utils.DebugLogger;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainingListActivity extends BaseActivity implements TrainingContract.View2, QuizContract.QuizView {

  private TrainingPresenter planPresenter;
  private QuizPresenter quizPresenter;
  private SharePresenter sharePresenter;

  private TrainingPlan trainingPlan;
  /**
   * Set only by parseIntent; while it is null loadTrainingPlan does nothing.
   */
  private Long userPlanId;

  @BindView(R.id.ultimateRecyclerView)
  UltimateRecyclerView ultimateRecyclerView;

  /**
   * Inner list of ultimateRecyclerView, taken in initRecyclerView; its adapter is swapped on every
   * successful showPlan.
   */
  WrapRecyclerView recyclerView;
  /**
   * Starts empty and is replaced by a new instance on each successful showPlan, so the bus
   * handlers always act on the latest one.
   */
  private TrainingItemAdapter adapter;

  /**
   * Created in addPresenters and checked before any quiz is started.
   */
  private AccountPresenter permissionPresenter;

  private ToolbarMenuHelper titleBar;

  private Disposable itemClickSubscription;
  private Disposable dayGroupSubscription;
  private Disposable loginSubscription;
  private Disposable answerUpdateSubscription;
  private Disposable subjectChangeSubscription;

  /** 当前选择的日期组 */
  private TrainingItemDayGroup selectedDayGroup;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_training_list);
    ButterKnife.bind(this);

    // Runs before initRecyclerView so initTitleBar can already show the plan name when a plan
    // object was passed in; if parseIntent calls finish, the setup below still runs.
    parseIntent();

    initRecyclerView();

    // throttleFirst keeps only the first tap in each 1000 ms window, so a double tap starts one
    // quiz. Type 1 items are practice days, type 2 items are share cards.
    itemClickSubscription =
        RxBus.getDefault()
            .toFlowable(TrainingItem.class) //
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe(
                new Consumer<TrainingItem>() {
                  @Override
                  public void accept(TrainingItem item) throws Exception {
                    if (item.getType() == 1) { // 进入测试
                      Analytics.onEvent(
                          TrainingListActivity.this, "studyplan21_practice", "21天学习计划-练习");
                      // Per-subject event; for subject id 5 the key becomes
                      // "studyplan21_5_practice".
                      Analytics.onEvent(
                          TrainingListActivity.this,
                          "studyplan21_" + trainingPlan.getSubjectId() + "_practice",
                          "21天学习计划-"
                              + trainingPlan.getSubjectId()
                              + "-"
                              + trainingPlan.getSubjectName()
                              + "-练习");
                      handleItemClick(item);
                    } else if (item.getType() == 2) { // 分享
                      // A share card only opens the share flow when its day status is 1; any other
                      // status shows the disabled message.
                      if (item.getDayStatus() == 1) {
                        planPresenter.onItemSelected(item);
                      } else {
                        showMessage(getString(R.string.share_disabled));
                      }
                    }
                  }
                });

    // Keeps at most one day group tracked as open. Tapping the selected group collapses it;
    // tapping another first collapses the selected one, then toggles the tapped one.
    dayGroupSubscription =
        RxBus.getDefault()
            .subscribe(
                TrainingItemDayGroup.class,
                new Consumer<TrainingItemDayGroup>() {
                  @Override
                  public void accept(TrainingItemDayGroup group) throws Exception {
                    if (group != null) {
                      if (selectedDayGroup != null && selectedDayGroup.equals(group)) { // 收起已展开的组
                        // Same group tapped twice: collapse it and clear the selection.
                        adapter.toggleGroup(group);
                        selectedDayGroup = null;
                      } else { // 展开新组
                        if (selectedDayGroup != null) {
                          // Collapse the previous selection before opening the new group.
                          adapter.toggleGroup(selectedDayGroup);
                        }
                        // Checked before the toggle below: a group that is already open is about
                        // to close, so it is not recorded as selected.
                        if (adapter.isGroupExpanded(group)) {
                          selectedDayGroup = null;
                        } else {
                          selectedDayGroup = group;
                        }
                        adapter.toggleGroup(group);

                        // The expanded flag is set by showPlan on today's group; the first tap on
                        // it clears the flag and scrolls to it. A group at index 3 in the adapter
                        // groups gives scrollToItem(4).
                        if (group.expanded) {
                          group.expanded = false;
                          int indexOfDay = -1;
                          List<? extends ExpandableGroup> groups = adapter.getGroups();
                          if (groups != null && groups.size() > 0) {
                            for (int i = 0; i < groups.size(); i++) {
                              if (group.equals(groups.get(i))) {
                                indexOfDay = i;
                                break;
                              }
                            }
                          }
                          if (indexOfDay >= 0) {
                            recyclerView.scrollToItem(indexOfDay + 1);
                          }
                        }
                      }
                    }
                  }
                },
                new Consumer() {
                  @Override
                  public void accept(Object o) throws Exception {}
                });

    loginSubscription =
        RxBus.getDefault()
            .toFlowable(LoginEvent.class)
            .flatMap(
                new Function<LoginEvent, Observable<LoginEvent>>() {
                  @Override
                  public Observable<LoginEvent> apply(LoginEvent loginEvent) throws Exception {
                    // NONE events pass through throttleFirst; every other type is passed on
                    // unchanged.
                    return loginEvent.eventType == LoginEvent.EventType.NONE
                        ? Observable.just(loginEvent).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        : Observable.just(loginEvent);
                  }
                })
            .subscribe(
                new Consumer<LoginEvent>() {

                  @Override
                  public void accept(LoginEvent loginEvent) throws Exception {
                    switch (loginEvent.eventType) {
                      // A login reloads the plan with the new session.
                      case LOGIN:
                        loadTrainingPlan();
                        break;
                      // No break: logout falls through to USER_CHANGE, and both close the screen.
                      // Other event types are ignored.
                      case LOGOUT:
                        // 退出登录， 关闭页面
                      case USER_CHANGE:
                        finish();
                        break;
                    }
                  }
                });

    answerUpdateSubscription =
        RxBus.getDefault()
            .subscribe(
                AnswerUpdatedEvent.class,
                new Consumer<AnswerUpdatedEvent>() {
                  @Override
                  public void accept(AnswerUpdatedEvent event) throws Exception {
                    // Reload after answers change so quiz status and day status are refreshed.
                    loadTrainingPlan();
                  }
                });

    subjectChangeSubscription =
        RxBus.getDefault()
            .toFlowable(SubjectChangeEvent.class)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread()) //
            .subscribe(
                new Consumer<SubjectChangeEvent>() { // 订阅科目切换
                  @Override
                  public void accept(SubjectChangeEvent event) throws Exception {
                    // Events without a subject are ignored; the rest are throttled to one per
                    // second before reloading.
                    if (event.subject != null) {
                      loadTrainingPlan();
                    }
                  }
                });

    // Deferred until the main queue has drained after startup, so the refresh starts on a laid-out
    // view; the refresh listener set in initRecyclerView is what loads the plan.
    Looper.myQueue()
        .addIdleHandler(
            new MessageQueue.IdleHandler() {
              @Override
              public boolean queueIdle() {
                ultimateRecyclerView.setRefreshing();
                // Returning false removes the idle handler, so it runs only once.
                return false;
              }
            });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the adapter's group expansion state together with the activity state.
    adapter.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Applied to the adapter that exists now; a later showPlan builds a new adapter from its own
    // expanded flag.
    adapter.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    // Each bus subscription is released before super.onDestroy so no event reaches a destroyed
    // activity.
    RxBus.getDefault().unregister(itemClickSubscription);
    RxBus.getDefault().unregister(dayGroupSubscription);
    RxBus.getDefault().unregister(loginSubscription);
    RxBus.getDefault().unregister(answerUpdateSubscription);
    RxBus.getDefault().unregister(subjectChangeSubscription);
    super.onDestroy();
  }

  public void openRule() {
    // Does nothing without a plan or with an empty rule URL; otherwise opens the rule page with
    // title visible and toolbar and share hidden.
    if (trainingPlan != null && !TextUtils.isEmpty(trainingPlan.getRuleUrl())) {
      new ActivityLauncher.Builder(this)
          .setTargetClass(NewsBrowserActivity.class)
          .setData(Uri.parse(trainingPlan.getRuleUrl())) //
          .putBoolean("KEY_POST", false) //
          .putString("KEY_TITLE", getString(R.string.title_rule)) //
          .putBoolean("KEY_TITLE_VISIBLE", true) //
          .putBoolean("KEY_TOOLBAR_VISIBLE", false) //
          .putBoolean("KEY_SHARE_VISIBLE", false) //
          .build()
          .start();
    }
  }

  private void initRecyclerView() {
    // Called before the adapter exists; at this point the title only reflects a plan passed in the
    // intent.
    initTitleBar();

    // Empty list with no expanded group until showPlan supplies data.
    adapter = new TrainingItemAdapter(this, new ArrayList<>(), null);

    recyclerView = ultimateRecyclerView.getRefreshableView();
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    // Pull-to-refresh and the idle-time setRefreshing both end up in loadTrainingPlan.
    ultimateRecyclerView.setOnRefreshListener(
        new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
          @Override
          public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
            loadTrainingPlan();
          }
        });
  }

  private void initTitleBar() {
    // The helper is created once and reused when showPlan calls this again.
    if (titleBar == null) {
      titleBar = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
    }

    // Without a plan the title is blank and no right-hand icon is shown; with a plan the right
    // icon opens the rules.
    if (trainingPlan == null) {
      titleBar.setTitle("");
      titleBar.setHeaderMenus(R.id.NO_ICON, null, null, R.id.NO_ICON, null, null);
    } else {
      titleBar.setTitle(trainingPlan.getPlanName());
      titleBar.setHeaderMenus(
          R.id.NO_ICON, //
          null,
          null,
          R.drawable.ic_qestion_and_answer,
          "",
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openRule();
            }
          });
    }
    titleBar.setDividerVisible(true);
    titleBar.setNavigationButton(
        R.drawable.ic_back, //
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
  }

  private void loadTrainingPlan() {
    // The current plan, which is null when the screen was opened from a URI, is passed along with
    // the id.
    if (userPlanId != null) {
      planPresenter.updatePlan(userPlanId, trainingPlan);
    }
  }

  /**
   * Accepts two launch forms: a TrainingPlan in KEY_CONTENT, or a data URI carrying userPlanId.
   * Any form that yields no id shows an error and finishes.
   */
  private void parseIntent() {
    Serializable extra = getIntent().getSerializableExtra("KEY_CONTENT");
    DebugLogger.log("TrainingListActivity intend", extra);
    if (extra != null && extra instanceof TrainingPlan) {
      trainingPlan = (TrainingPlan) extra;
      UserPlan userPlan = trainingPlan.getUserPlan();
      // A plan without a user plan id cannot be reloaded, so the screen closes.
      if (userPlan != null && userPlan.getUserPlanId() != null) {
        userPlanId = userPlan.getUserPlanId();
      } else {
        showMessage(getString(R.string.error_data));
        finish();
      }
    } else {
      Uri uri = getIntent().getData();
      // No plan and no URI leaves nothing to load.
      if (uri == null || TextUtils.isEmpty(uri.toString())) {
        showMessage(getString(R.string.error_data));
        finish();
        return;
      }

      // url: ntce://study/plan/user/list?userPlanId=1
      boolean error = true;
      String scheme = uri.getScheme();
      LogFacade.debug("scheme: " + scheme);
      LogFacade.debug("host: " + uri.getHost());
      String path = uri.getPath();
      LogFacade.debug("path: " + path);
      String url = uri.toString();
      LogFacade.debug("url: " + uri);

      // Scheme, URL prefix, path and a non-empty userPlanId must all match; "userPlanId=1" yields
      // 1L, while "userPlanId=abc" fails parseLong and leaves error true.
      if ("ntce".equals(scheme) && url.startsWith("ntce://study")) {
        String sUserPlanId = uri.getQueryParameter("userPlanId");
        if ("/plan/user/list".equals(path) && !TextUtils.isEmpty(sUserPlanId)) {
          try {
            userPlanId = Long.parseLong(sUserPlanId);
            error = false;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      if (error) {
        showMessage(getString(R.string.error_data));
        finish();
      }
    }
  }

  private void handleItemClick(TrainingItem item) {
    // Checks run in order: permission first, then day status, then quiz state. Without permission,
    // postOperation hands the operation to the login event flow instead of starting a quiz.
    if (!permissionPresenter.checkPermission(Operator.OP.TRAINING_QUIZ_CREATE)) {
      postOperation(Operator.OP.TRAINING_QUIZ_CREATE);
    } else if (item.getDayStatus() == 2) {
      showMessage(getString(R.string.status_locked));
    } else if (item.getDayStatus() == 3) {
      showMessage(getString(R.string.status_fake_unlocked));
    } else {
      QuizRecord quiz = item.getQuiz();
      if (quiz != null) {
        // Quiz status 2 opens its report; any other status resumes the existing quiz by id.
        if (quiz.getStatus() == 2) {
          openReport(quiz.getQuizId(), quiz.getQuizType(), item.getShareKey());
        } else {
          quizPresenter.startTraining(quizPresenter.getCurrentQuizKey(), item, quiz.getQuizId(), 7);
        }
      } else {
        // No quiz yet: a null id asks the presenter to start a new one, with quiz type 7 as in the
        // resume call.
        quizPresenter.startTraining(quizPresenter.getCurrentQuizKey(), item, null, 7);
      }
    }
  }

  void openReport(Long quizId, int quizType, String shareKey) {
    // Opens the report for one quiz, passing the share key through.
    new ActivityLauncher.Builder(this) //
        .setTargetClass(ReportActivity.class) //
        .putSerializable("KEY_QUIZ_ID", quizId) //
        .putInt("KEY_QUIZ_TYPE", quizType) //
        .putString("KEY_SHARE_KEY", shareKey) //
        .build() //
        .start();
  }

  @Override
  public void showShare(final TrainingShareInfo shareInfo) {
    // Day counts 7, 14 and 21 each log a milestone event and pick their own layout; any other
    // count uses the day-7 layout with no event.
    int resLayoutId = R.layout.dialog_share_training_day7;
    if (shareInfo.getDayCount() == 7) {
      Analytics.onEvent(this, "studyplan21_milestone7", "21天学习计划-7天阶段里程碑卡片");
    } else if (shareInfo.getDayCount() == 14) {
      resLayoutId = R.layout.dialog_share_training_day14;
      Analytics.onEvent(this, "studyplan21_milestone14", "21天学习计划-14天阶段里程碑卡片");
    } else if (shareInfo.getDayCount() == 21) {
      resLayoutId = R.layout.dialog_share_training_day21;
      Analytics.onEvent(this, "studyplan21_milestone21", "21天学习计划-21天阶段里程碑卡片");
    }
    new OkCancelDialog.Builder(TrainingListActivity.this)
        .setLayout(
            resLayoutId,
            new OkCancelDialog.ShowListener() {
              @Override
              public void onShow(OkCancelDialog dialog) {
                // Views are looked up only once the dialog is shown, because the layout is
                // inflated by the dialog.
                CommonViewHolder holder =
                    new CommonViewHolder(TrainingListActivity.this, dialog.getWindow().getDecorView());
                FakeChart fakeChart = (FakeChart) holder.getView(R.id.chart);
                String content = shareInfo.getContent();
                int passRate = shareInfo.getPassRate();

                // 高亮内容中的百分数
                Pattern pattern = Pattern.compile("[+-]?(([0-9]\\d?)+)(\\.\\d+)?([eE][+-]?\\d+)?%");
                // Each percentage in the text, such as "85%" or "+12.5%", gets the chart's text
                // colour; INCLUSIVE_EXCLUSIVE lets text inserted at a span's start take the
                // colour.
                Matcher matcher = pattern.matcher(content);
                SpannableString spannableString = new SpannableString(content);
                while (matcher.find()) {
                  spannableString.setSpan(
                      new ForegroundColorSpan(fakeChart.getTextColor()),
                      matcher.start(),
                      matcher.end(),
                      Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                TextView textView = (TextView) holder.getView(R.id.tvMessage);
                textView.setText(spannableString);
                // The chart value is set before its animation starts.
                fakeChart.setValue(passRate);
                fakeChart.startAnimation();
              }
            })
        .addViewIds(R.id.btnOk, R.id.btnCancel, R.id.btnClose)
        .setWidthMatch(true)
        .setCancelable(true)
        .build()
        .clickFlowable()
        .subscribe(
            new Consumer<DialogClickEvent>() {
              @Override
              public void accept(DialogClickEvent event) throws Exception {
                // The handler does not check which of OK, cancel or close was pressed: each
                // dismisses the dialog and then shares.
                event.getDialog().dismiss();
                Map<String, Object> param = new HashMap<>();
                // Share payload is a JSON object holding only the daily detail id, e.g. {"id":42}.
                param.put("id", shareInfo.getUserPlanDetailId());
                String jsonObject = new Gson().toJson(param);
                sharePresenter.share(shareInfo.getShareKey(), jsonObject, true);
              }
            });
  }

  @Override
  public void hideRefreshing() {
    // Ends the pull-to-refresh indicator after a load finishes.
    ultimateRecyclerView.onRefreshComplete();
  }

  @Override
  public void showEmptyView() {
    String message = getString(R.string.error_tip_empty);
    // An empty retry string hides the retry button; a background colour of 0 keeps the layout's
    // own background.
    showTrainingResult(R.drawable.ic_error_empty_list, message, "", 0);
  }

  @Override
  public void onError(ApiException e) {
    String message = getString(R.string.error_tip_newwork);
    String retryStr = getString(R.string.error_btn_text_reload);
    // Network failure: shows the error image, message and a reload button.
    showTrainingResult(R.drawable.ic_error_network, message, retryStr, 0);
  }

  @Override
  public void showTrainingResult(
      int resId, //
      String errorMsg,
      String retryStr,
      int bgColor) {
    // The error view is inflated once and reused; its empty click listener consumes taps on it.
    if (errorView == null) {
      errorView = LayoutInflater.from(this).inflate(R.layout.layout_error, null);
      errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
          });
    }
    TextView textErrMsg = (TextView) errorView.findViewById(R.id.tvError);
    TextView textActionButton = (TextView) errorView.findViewById(R.id.tvRefresh);
    ImageView imgError = (ImageView) errorView.findViewById(R.id.imgError);

    if (textErrMsg != null) {
      textErrMsg.setText(errorMsg);
      // Color.TRANSPARENT is 0, so both callers here keep the default background; any other colour
      // goes on the message view's grandparent.
      if (bgColor != Color.TRANSPARENT) {
        ((View) textErrMsg.getParent().getParent()).setBackgroundColor(bgColor);
      }
    }

    if (imgError != null) {
      imgError.setImageResource(resId);
      // An empty listener so taps on the image are consumed.
      imgError.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
          });
    }

    if (TextUtils.isEmpty(retryStr)) {
      // With no retry text the button is hidden and the error view's click listener is cleared.
      textActionButton.setVisibility(View.GONE);
      errorView.setOnClickListener(null);
    } else {
      textActionButton.setText(retryStr);
      textActionButton.setVisibility(View.VISIBLE);
      textActionButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Retry asks the presenter again with the same id and plan.
              planPresenter.updatePlan(userPlanId, trainingPlan);
            }
          });
    }

    // The list is swapped for the error view only when the error view is not already on screen.
    if (!errorView.isShown()) {
      replaceView(ultimateRecyclerView, errorView);
    }
  }

  @Override
  protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
    // Each presenter field is null until this runs; the bus handlers and callbacks above read
    // these fields.
    presenters.add(planPresenter = new TrainingPresenter(this));
    presenters.add(permissionPresenter = new AccountPresenter(this));
    presenters.add(quizPresenter = new QuizPresenter(this));
    presenters.add(sharePresenter = new SharePresenter(this));
  }

  @Override
  public void requestLogin() {
    // Request code 10000 identifies the login result.
    new ActivityLauncher.Builder(this) //
        .setTargetClass(LoginActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .buildForResult(10000)
        .start();
  }

  @Override
  public void showPlanId(Long id) {
    // ignore id
  }

  @Override
  public void showPlan(TrainingPlan plan) {
    TrainingItemDayGroup expandedGroup = null;
    // A null plan or an empty daily list leaves the current list and plan untouched.
    if (plan != null && plan.getUserPlan() != null && plan.getUserPlan().getDailyList() != null && plan.getUserPlan().getDailyList().size() != 0) {
      this.trainingPlan = plan;
      initTitleBar();
      List<TrainingItem> dailyList = plan.getUserPlan().getDailyList();
      List<ExpandableGroup> items = new ArrayList<>(dailyList.size());

      String subjectName = trainingPlan.getSubjectName();
      // The subject name is used as the header title; when it is empty the presenter's plan title
      // is used instead.
      String title = TextUtils.isEmpty(subjectName) ? planPresenter.getPlanTitle() : subjectName;
      items.add(new TrainingItemTitleGroup(title));

      // Indexes count daily items from 1 (the title group sits before them) and advance for every
      // item, including types that add no group. For [day1 status 0, day2 status 1, share, day3]
      // day indexes are 1, 2, 4: todayIndex 2, lastDayIndex 4, so day2 opens.
      int index = 1;
      int todayIndex = 1;
      int lastDayIndex = 1;
      TrainingItemDayGroup todayGroup = null;
      for (TrainingItem item : dailyList) {
        if (item.getType() == 1) {
          String dayLabel = getString(R.string.day_label, item.getDayCount());
          List<TrainingItem> child = new ArrayList<>(1);
          child.add(item);
          TrainingItemDayGroup dayGroup = new TrainingItemDayGroup(dayLabel, child);
          items.add(dayGroup);
          // If several days have status 1, the last one becomes today.
          if (item.getDayStatus() == 1) {
            todayIndex = index;
            todayGroup = dayGroup;
          }
          lastDayIndex = index;
        } else if (item.getType() == 2) {
          TrainingItemAchievementGroup achievement = new TrainingItemAchievementGroup(item);
          items.add(achievement);
        }

        index++;
      }

      // 当天不是最后一天时展开当天的组
      if (todayIndex != lastDayIndex) {
        // If no day has status 1, todayGroup stays null and nothing opens.
        expandedGroup = todayGroup;
      }
      if (expandedGroup != null) {
        // The flag tells the day-group handler to scroll to this group on its first tap.
        expandedGroup.expanded = true;
      }

      // The old selection belongs to groups that are being replaced.
      selectedDayGroup = null;
      // A new adapter is built with the group to open, replacing the one from initRecyclerView or
      // the previous load.
      adapter = new TrainingItemAdapter(this, items, expandedGroup);
      adapter.setOnGroupExpandCollapseListener(
          new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {}

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {}
          });
      recyclerView.setAdapter(adapter);
    }
  }

  private void postOperation(Operator.OP op) {
    // The operation travels as the data of a NONE login event, handed to the inherited
    // onLoginEvent.
    LoginEvent<Object> event = new LoginEvent<>(LoginEvent.EventType.NONE);
    event.setData(op);
    onLoginEvent(event);
  }

  @Override
  public void openQuiz(Long quizId, int quizType) {
    // Quiz types 2, 3 and 4 keep analysis type 3; every other type, including 1 and 7, gets 0.
    int analysisType = 3;
    switch (quizType) {
      case 1:
        analysisType = 0;
        break;
      case 2:
      case 3:
      case 4:
        break;
      case 7: // 21天计划
        analysisType = 0;
        break;
      default:
        analysisType = 0;
        break;
    }

    new ActivityLauncher.Builder(this) //
        .setTargetClass(QuizActivity.class) //
        .putSerializable("KEY_QUIZ_ID", quizId) //
        .putInt("KEY_QUIZ_TYPE", quizType) //
        .putInt("KEY_QUIZ_ANALYSIS", analysisType)
        .setFinish(false)
        .build()
        .start();
  }

  @Override
  public void openQuiz(Long quizId, int quizType, String shareKey) {
    // Same mapping as the two-argument openQuiz; this one also passes the share key on.
    int analysisType = 3;
    switch (quizType) {
      case 1:
        analysisType = 0;
        break;
      case 2:
      case 3:
      case 4:
        break;
      case 7: // 21天计划
        analysisType = 0;
        break;
      default:
        analysisType = 0;
        break;
    }

    new ActivityLauncher.Builder(this) //
        .setTargetClass(QuizActivity.class) //
        .putSerializable("KEY_QUIZ_ID", quizId) //
        .putInt("KEY_QUIZ_TYPE", quizType) //
        .putString("KEY_SHARE_KEY", shareKey) //
        .putInt("KEY_QUIZ_ANALYSIS", analysisType)
        .setFinish(false)
        .build()
        .start();
  }

}
