/*
 * Shows a subject's chapters or papers for one quiz type, read from the launch intent, and opens a
 * quiz or a report when an item is tapped. Types 1, 5 and 6 use a vertical list with divider
 * lines, and types 3 and 4 use a two-column grid with a footer that drives loading more. Every
 * reload goes through requestList, which posts a ListLoadEvent on the RxBus. The subscription made
 * in onCreate filters that event by this class's simple name, drops repeats within a second, and
 * calls the PaperPresenter method for the current quizType. Presenter callbacks such as
 * showChapters, showPapers and showEmpty3 then fill the shared adapter or swap in the error view,
 * while the resumed and pendingRefresh flags hold back reloads caused by answer updates until the
 * screen is in front again.
 */
package com.melsanor.qbank;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.common.util.LoadingHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.FooterLoadingLayout;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.rx.network.ApiException;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.QuizRecord;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.event.AnswerUpdatedEvent;
import com.melsanor.qbank.bean.event.ListLoadEvent;
import com.melsanor.qbank.bean.event.SubjectChangeEvent;
import com.melsanor.qbank.contract.PaperContract;
import com.melsanor.qbank.contract.QuizContract;
import com.melsanor.qbank.presenter.PaperPresenter;
import com.melsanor.qbank.presenter.QuizPresenter;
import com.melsanor.qbank.ui.CustomRatingBar;
import com.melsanor.qbank.utils.DebugLogger;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the view for both PaperPresenter, which loads the lists, and QuizPresenter, which
 * starts quizzes; addPresenters creates both with this activity as their view.
 */
public class ChapterListActivity extends BaseActivity implements PaperContract.View2,
    QuizContract.QuizView {

  /**
   * Pull-to-refresh wrapper filled in by ButterKnife.bind in onCreate; the recycler inside it is
   * contentRecyclerView.
   */
  @BindView(R.id.rvChapterList)
  UltimateRecyclerView mRecyclerView;

  /**
   * Picks both the layout and the load call: 1, 5 and 6 are chapter lists, 3 and 4 are paper
   * grids, and any other value matches no branch in the ListLoadEvent subscriber, so nothing is
   * loaded.
   */
  private int quizType;

  private PaperPresenter chapterPresenter;

  /**
   * Each of these four bus subscriptions is made in onCreate and released in onDestroy, so the bus
   * stops calling into a destroyed activity.
   */
  private Disposable answerUpdatedSubscription;
  private Disposable loginSubscription;
  private Disposable subjectChangeSubscription;
  private Disposable listLoadSubscription;

  /**
   * Inner recycler of mRecyclerView; showPaperDetail also swaps this view out for the error view.
   */
  WrapRecyclerView contentRecyclerView;
  /**
   * Divider decoration for list mode; gridDecoration is the spacing decoration for grid mode and
   * is built only once.
   */
  private SectionItemDecoration lineDecoration;
  private SectionItemDecoration gridDecoration;

  private Subject subject;
  private BaseRecyclerAdapter adapter;
  private LoadingHelper loadingHelper;

  private QuizPresenter quizStarter;
  private FooterLoadingLayout footerLayout;
  private Gson gson;

  /**
   * Time of the last load actually dispatched; the ListLoadEvent filter drops events arriving less
   * than 1000 ms after it.
   */
  private long lastLoadTime;

  /**
   * True only between onResume and onPause, so answer updates know whether they can reload at
   * once.
   */
  private boolean resumed = false;
  /**
   * Set when an answer update arrives while paused, and cleared when list data or an end-of-list
   * result comes back.
   */
  private boolean pendingRefresh;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Keeps quizType and subject across recreation so the load switch and the click handlers still
    // have them.
    outState.putInt("KEY_QUIZ_TYPE", quizType);
    outState.putSerializable("KEY_SUBJECT", subject);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      // Runs after onCreate, so these saved values replace the ones read from the intent extras.
      quizType = savedInstanceState.getInt("KEY_QUIZ_TYPE");
      subject = (Subject) savedInstanceState.getSerializable("KEY_SUBJECT");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chapter_list);
    // Fills mRecyclerView, which setupRecyclerView and the idle handler below both use, so it has
    // to run before them.
    ButterKnife.bind(this);
    loadingHelper = new LoadingHelper(this);
    gson = new Gson();
    final ToolbarMenuHelper toolbarMenuHelper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
    // Without extras, quizType stays 0 and subject stays null, and the load subscriber then makes
    // no presenter call.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      if (bundle.containsKey("KEY_TITLE")) {
        toolbarMenuHelper.setTitle(bundle.getString("KEY_TITLE"));
      }
      if (bundle.containsKey("KEY_QUIZ_TYPE")) {
        quizType = bundle.getInt("KEY_QUIZ_TYPE");
      }
      if (bundle.containsKey("KEY_SUBJECT")) {
        subject = (Subject) bundle.getSerializable("KEY_SUBJECT");
      }
    }

    toolbarMenuHelper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }});

    // The layout is chosen once here from quizType, so quizType has to be read from the extras
    // first.
    setupRecyclerView();

    // Answer changes made on another screen reload this list right away if it is visible;
    // otherwise onResume starts the refresh later.
    answerUpdatedSubscription = RxBus.getDefault().subscribe(AnswerUpdatedEvent.class, new Consumer<AnswerUpdatedEvent>() {
      @Override
      public void accept(AnswerUpdatedEvent answerUpdatedEvent) throws Exception {
        if (resumed) {
          //更新数据
          requestList();
        } else {
          pendingRefresh = true;
        }
      }
    });

    // The only place where presenter loads start; requestList, pull-to-refresh, the retry button
    // and subject changes all end up here.
    listLoadSubscription = RxBus.getDefault().toObservable(ListLoadEvent.class)
        .filter(new Predicate<ListLoadEvent>() {
          @Override
          public boolean test(ListLoadEvent listLoadEvent) throws Exception {
            LogFacade.debug("筛选当前页");
            // Events posted by other screens carry a different name and are passed over.
            if (listLoadEvent.getName().equals(ChapterListActivity.class.getSimpleName())) {
              // For example, with a load dispatched at t=0, an event at t=600 ms is dropped and
              // one at t=1200 ms passes; the dropped event still stops any spinner that was
              // started for it.
              if (System.currentTimeMillis() - lastLoadTime < 1000) {
                hideRefreshing();
                return false;
              }

              return true;
            }
            return false;
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ListLoadEvent>() {
          @Override
          public void accept(ListLoadEvent listLoadEvent) throws Exception {
            LogFacade.debug("发起访问");
            // Set before the presenter call, so the one-second window is measured from dispatch
            // and not from completion.
            lastLoadTime = System.currentTimeMillis();
            // A null subject leaves the list as it is, since each load needs its subject id.
            if (subject != null) {
              switch (quizType) {
                case 1:
                  chapterPresenter.loadChapters(subject.getSubjectId());
                  break;
                case 3:
                  chapterPresenter.loadRealPapers(subject.getSubjectId());
                  break;
                case 4:
                  chapterPresenter.loadMockPapers(subject.getSubjectId());
                  break;
                case 5:
                  chapterPresenter.loadWrongChapters(subject.getSubjectId());
                  break;
                case 6:
                  chapterPresenter.loadFavoriteChapters(subject.getSubjectId());
                  break;
              }
            }
          }
        });

    // A user change, a logout or a cancelled login closes this screen, because its data belongs to
    // the previous user; other event types are ignored.
    loginSubscription = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
      @Override
      public void accept(final LoginEvent loginEvent) throws Exception {
        switch (loginEvent.eventType){
          case USER_CHANGE:
          case LOGOUT:
          case LOGIN_CANCEL:
            ChapterListActivity.this.finish();
            break;
        }
      }
    });

    // throttleFirst keeps only the first subject change in each 1000 ms window; an event without a
    // subject is ignored, and otherwise the new subject is stored and the list reloaded.
    subjectChangeSubscription = RxBus.getDefault().toObservable(SubjectChangeEvent.class)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SubjectChangeEvent>() {
          @Override
          public void accept(SubjectChangeEvent event) throws Exception {
            if(event.subject!=null) {
              subject = event.subject;
              requestList();
            }
          }
        });
    // Waits until the main queue is idle, so the view is laid out before the refresh indicator
    // starts; returning false removes the handler after its single run.
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
      @Override
      public boolean queueIdle() {
        mRecyclerView.setRefreshing();
        return false;
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Releases each bus subscription before the base class tears down the presenters.
    RxBus.getDefault().unsubscribe(answerUpdatedSubscription);
    RxBus.getDefault().unsubscribe(loginSubscription);
    RxBus.getDefault().unsubscribe(subjectChangeSubscription);
    RxBus.getDefault().unsubscribe(listLoadSubscription);
    super.onDestroy();
  }

  /**
   * Sets the layout, decoration, refresh listeners and adapter for the current quizType, which has
   * to be known before this runs.
   */
  private void setupRecyclerView(){
    contentRecyclerView = mRecyclerView.getRefreshableView();
    if(quizType == 1||
        quizType == 5||
        quizType == 6){
      //列表模式，下拉刷新
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
      mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      contentRecyclerView = mRecyclerView.getRefreshableView();
      contentRecyclerView.setLayoutManager(linearLayoutManager);
      lineDecoration = new SectionItemDecoration() {
        @Override
        public SectionStyle createSection(int index, int sectionCount) {
          SolidSection section = new SolidSection() {
            @Override
            public void draw(Canvas canvas, int left, int top, int right, int bottom) {
              // Draws the divider from the 15-margin dimension instead of the given left edge, so
              // each line starts indented.
              float dimen = getResources().getDimension(R.dimen.layout_Margin_15);
              super.draw(canvas, (int)dimen, top, right, bottom);
            }
          };
          // Rounded up so a fractional height still gives a whole pixel, for example 0.5 px
          // becomes 1 px.
          section.bottom = (int) Math.ceil(getResources().getDimension(R.dimen.line_height));
          section.color = Color.parseColor("#E4E4E4");
          return section;
        }
      };
      // Removes from the last index down so the indices still left stay valid, leaving only the
      // decoration added next.
      for(int i=contentRecyclerView.getItemDecorationCount()-1;i>=0;i--){
        contentRecyclerView.removeItemDecorationAt(i);
      }
      contentRecyclerView.addItemDecoration(lineDecoration);
      //下拉刷新
      mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
        @Override
        public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
          requestList();
        }
      });
    } else if(quizType == 4
        ||quizType == 3){
      //网格模式，没有上拉刷新，只有加载更多
      footerLayout = new FooterLoadingLayout(this);
      footerLayout.setShowCat(false);
      // The footer starts in its end state until showFooterLoading is called.
      footerLayout.showEnd();
      mRecyclerView.setSecondFooterLayout(footerLayout);
      mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      // Two columns, so even item indices fall in the left column and odd ones in the right.
      GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
      contentRecyclerView.setLayoutManager(gridLayoutManager);
      if(gridDecoration == null){
        gridDecoration = new SectionItemDecoration() {
          @Override
          public SectionStyle createSection(int index, int sectionCount) {
            SolidSection section = new SolidSection();
            section.color = Color.TRANSPARENT;
            int dispGx = DensityUtils.dpToPx(ChapterListActivity.this,15);
            int dispSx = DensityUtils.dpToPx(ChapterListActivity.this,7.5f);

            //这里是一个？：形表达式，就看第一个表达式是否为真，如果为真就是第二个返回值,如果为假就是第三个返回值了
            //偶数时：左边15dp 右边 7.5dp
            section.left = index % 2 == 0 ? dispGx : dispSx;
            section.right = index % 2 == 0 ? dispSx : dispGx;
            // Every item gets 15 dp above it, and only the last row gets a 15 dp bottom margin
            // below.
            section.top = dispGx;
            //当sectionCount是偶数时，最后两个底部为边距 ，当sectionCount为奇数的时候最后一个底部为边距
            if(sectionCount % 2 == 0){
              if(index == sectionCount - 1){
                section.bottom = dispGx;
              }
              if(index == sectionCount - 2){
                section.bottom = dispGx;
              }
            }else{
              if(index == sectionCount - 1){
                section.bottom = dispGx;
              }
            }
            LogFacade.error("position="+index+",left="+section.left+",right="+section.right+",top="+
                section.top+",bottom="+section.bottom);

            return section;
          }
        };
      }

      for(int i=contentRecyclerView.getItemDecorationCount()-1;i>=0;i--){
        contentRecyclerView.removeItemDecorationAt(i);
      }
      contentRecyclerView.addItemDecoration(gridDecoration);

      mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
        @Override
        public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
          requestList();
        }
      });
      //加载更多
      mRecyclerView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
          // The footer's loading state stands in for "more pages exist": showFooterLoading turns
          // it on and showEmpty3 ends it, so scrolling to the end loads more only while it is on.
          boolean hasMoreData = footerLayout.isLoading();
          LogFacade.error("是否还有更多数据 " + hasMoreData +mRecyclerView.getState());
          if(hasMoreData){
            if(quizType == 4){
              // Uses subject without a null check, so grid mode expects a subject to have been
              // supplied.
              chapterPresenter.loadMoreMockPapers(subject.getSubjectId());
            }else if(quizType == 3){
              chapterPresenter.loadMoreRealPapers(subject.getSubjectId());
            }
          }
        }
      });
    }
    // Runs in both modes; in any other mode no layout manager was set above, and only the adapter
    // gets attached.
    setupAdapter();
  }

  /**
   * Creates the adapter once and attaches it; later calls from the show methods reuse it.
   */
  private void setupAdapter(){
    if (adapter == null) {
      adapter = new BaseRecyclerAdapter<>(this, null);
      contentRecyclerView.setAdapter(adapter);
    }

    // Delegates are added only when fewer than two exist, so repeated calls do not stack them;
    // clear drops any partial set first.
    if (adapter.getItemViewDelegateManager().getItemViewDelegateCount() < 2) {
      adapter.getItemViewDelegateManager().clear();
      adapter.addItemViewDelegate(new ItemViewDelegate() {
        @Override
        public int getLayoutId() {
          return R.layout.chapterlist_item;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
          // The row type comes from quizType and not from the item's class, so bind relies on the
          // list holding Chapter objects in these modes.
          return (quizType == 1
              || quizType == 5
              || quizType == 6);
        }

        @Override
        public void bind(CommonViewHolder holder, Object o, int position) {
          final Chapter chapter = (Chapter) o;
          holder.setText(R.id.tvTitle, chapter.getChapterName());
          // With no question count, the subtitle is left blank.
          if (chapter.getQuestionCount() != null) {
            switch (quizType) {
              case 1:
                if (chapter.getQuiz() != null) {
                  // Type 1 shows answered over total, for example 3/20, or 0/20 when there is no
                  // quiz record or no answer count yet.
                  holder.setText(R.id.tvSubTitle, (chapter.getQuiz().getAnswerCount() == null ? "0" : chapter.getQuiz().getAnswerCount()) + "/" + (chapter.getQuestionCount() == null ? "0" : chapter.getQuestionCount()));
                } else {
                  holder.setText(R.id.tvSubTitle, "0/" + (chapter.getQuestionCount() == null ? "0" : chapter.getQuestionCount()));
                }
                break;
              case 5:
              case 6:
                // Wrong-answer and favorite lists show only the question count followed by the
                // Chinese counter for questions.
                holder.setText(R.id.tvSubTitle, (chapter.getQuestionCount() == null ? "0" : chapter.getQuestionCount()) + "道");
                break;
            }
          } else {
            holder.setText(R.id.tvSubTitle, "");
          }
        }
      });

      adapter.addItemViewDelegate(new ItemViewDelegate() {
        @Override
        public int getLayoutId() {
          return R.layout.paperlist_item;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
          return quizType == 3 || quizType == 4;
        }

        @Override
        public void bind(CommonViewHolder holder, Object item, int position) {
          Paper paper = (Paper) item;
          holder.setText(R.id.tvTitle, paper.getPaperName());
          // Duration in minutes with an apostrophe, for example 90 becomes 90', or a fallback text
          // when it is unknown.
          holder.setText(R.id.tvTime,
              paper.getDurationInMins() == null ? getString(R.string.tip_unknown_time) : paper
                  .getDurationInMins() + "'");
          // Status 1 shows the continue label, status 2 the score (or an unknown-score text), any
          // other status an unknown-state text, and a missing record or status the start label.
          if (paper.getQuiz() != null) {
            if (paper.getQuiz().getStatus() != null) {
              if (paper.getQuiz().getStatus() == 1) {
                holder.setText(R.id.tvStatus, getString(R.string.dialog_btn_continue));
              } else if (paper.getQuiz().getStatus() == 2) {
                if (paper.getQuiz().getUserScore() == null) {
                  holder.setText(R.id.tvStatus, getString(R.string.tip_unknown_score));
                } else {
                  holder.setText(R.id.tvStatus,
                      paper.getQuiz().getUserScore() + getString(R.string.score_label));
                }
              } else {
                holder.setText(R.id.tvStatus, getString(R.string.tip_unknown_state));
              }
            } else {
              holder.setText(R.id.tvStatus, getString(R.string.dialog_btn_start));
            }
          } else {
            holder.setText(R.id.tvStatus, getString(R.string.dialog_btn_start));
          }

          holder.setText(R.id.tvSubTitle,
              paper.getQuestionCount() == null ? "" : String.format(
                  getString(R.string.tip_question_total), paper.getQuestionCount()));

          CustomRatingBar ratingBar = (CustomRatingBar) holder.getView(R.id.ratingBar);
          ratingBar.setClickable(false);
          // A missing difficulty shows zero stars, and the bar is not clickable, so it only
          // displays the value.
          ratingBar.setRating(paper.getDifficulty() == null ? 0 : paper.getDifficulty());
        }
      });

      // A record with status 2 opens its report; any other record resumes through QuizPresenter
      // with its quiz id, and a missing record starts a new attempt with a null id.
      adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, CommonViewHolder cvHolder, int position, Object item) {
          DebugLogger.log("rvChapterListAdapter onItemClick", item);
          if (item instanceof Chapter) {
            QuizRecord quizRecord = ((Chapter) item).getQuiz();
            if (quizRecord != null) {
              if (quizRecord.getStatus() != null && quizRecord.getStatus() == 2) {
                //章节报告
                openReport(quizRecord.getQuizId(), quizType);
              } else {
                quizStarter.startChapter(subject.getSubjectId(), (Chapter) item, quizRecord.getQuizId(),
                    quizType);
              }
            } else {
              //首次启动
              quizStarter.startChapter(subject.getSubjectId(), (Chapter) item, null, quizType);
            }
          } else if (item instanceof Paper) {
            //模考、真考
            QuizRecord quizRecord = ((Paper) item).getQuiz();
            if (quizRecord != null) {
              if (quizRecord != null && quizRecord.getStatus() != null && quizRecord.getStatus() == 2) {
                //已经完成
                //模考报告
                openReport(quizRecord.getQuizId(), quizType);
              } else {
                quizStarter.startPaper(subject.getSubjectId(), (Paper) item, quizRecord.getQuizId(),
                    quizType);
              }
            } else {
              //还未开始
              quizStarter.startPaper(subject.getSubjectId(), (Paper) item, null, quizType);
            }
          }
        }

        @Override
        public boolean onItemLongClick(View view, CommonViewHolder viewHolder, int position, Object item) {
          return false;
        }
      });
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
    if(pendingRefresh){
      Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
          mRecyclerView.setRefreshing();
          return false;
        }
      });
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
  }

  /**
   * Only posts the event; whether a load happens depends on the name filter and the one-second
   * window in the subscriber.
   */
  private void requestList(){
    RxBus.getDefault().post(new ListLoadEvent(ChapterListActivity.class.getSimpleName()));
  }

  @Override
  protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
    chapterPresenter = new PaperPresenter(this);
    presenters.add(chapterPresenter);
    quizStarter = new QuizPresenter(this);
    presenters.add(quizStarter);
  }

  @Override
  public void showChapters(List<Chapter> chapters) {
    if (chapters == null || chapters.isEmpty()) {
      showEmptyView();
    } else {
      showContent();
      setupAdapter();
      adapter.replaceData(chapters);
      pendingRefresh = false;
    }
  }

  /**
   * Wrong-answer and favorite lists get their own image and message, and every other type gets the
   * generic one; no button name is passed, so no retry is offered.
   */
  private void showEmptyView(){
    switch (quizType){
      case 5:
        showPaperDetail(R.drawable.ic_error_empty_wrong_set,getString(R.string.error_tip_empty_wrong_set),null, 0);
        break;
      case 6:
        showPaperDetail(R.drawable.ic_error_empty_favorite,getString(R.string.error_tip_empty_favorite),null, 0);
        break;
      default:
        showPaperDetail(R.drawable.ic_error_empty_list,getString(R.string.error_tip_empty),null, 0);
        break;
    }
  }

  @Override
  public void hideRefreshing() {
    LogFacade.debug("停止Loading");
    if (mRecyclerView != null) {
      mRecyclerView.setLoading(false);
      mRecyclerView.onRefreshComplete();
    }
  }

  @Override
  public void showFooterLoading() {
    if(footerLayout!=null){
      footerLayout.startLoading();
    }
  }

  @Override
  public void showEmpty3() {
    if(footerLayout!=null){
      footerLayout.showEnd();
    }
    if(adapter.getItemCount()==0){
      showEmptyView();
    }
    pendingRefresh = false;
  }

  @Override
  public void showLoading() {
    LogFacade.debug("开始Loading");
    mRecyclerView.setLoading(true);
    mRecyclerView.setRefreshing();
  }

  @Override
  public void showPapers(List<Paper> papers) {
    if(papers==null||papers.isEmpty()){
      showEmptyView();
    }else {
      showContent();
      setupAdapter();
      adapter.replaceData(papers);
      pendingRefresh = false;
    }
  }

  @Override
  public void appendPapers(List<Paper> papers) {
    showContent();
    setupAdapter();
    adapter.addData(papers);
    pendingRefresh = false;
  }

  @Override
  public void showPaperDetail(int drawableId, String errorMsg, String btnName, int bgColor) {
    if(errorView == null) {
      errorView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_error, null);
      errorView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });
    }

    TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
    TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
    ImageView imgError = (ImageView) errorView.findViewById(R.id.imgError);
    if(tvError!=null) {
      tvError.setText(errorMsg);
      if(bgColor!=0){
        ((View)tvError.getParent().getParent()).setBackgroundColor(bgColor);
      }
    }
    if(imgError!=null) {
      imgError.setImageResource(drawableId);
      imgError.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          //do nothing
        }
      });
    }
    if(TextUtils.isEmpty(btnName)) {
      tvRefresh.setVisibility(View.GONE);
      errorView.setOnClickListener(null);
    }else {
      tvRefresh.setText(btnName);
      tvRefresh.setVisibility(View.VISIBLE);
      tvRefresh.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //刷新数据
          requestList();
        }
      });
    }
    if(!errorView.isShown()) {
      replaceView(contentRecyclerView, errorView);
    }
  }

  //实现获取列表的异常显示
  @Override
  public void showError2() {
    // The only error screen with a retry button, whose click goes back through requestList.
    showPaperDetail(R.drawable.ic_error_network, getString(R.string.error_tip_newwork),getString(R.string.error_btn_text_refresh), 0);
  }

  @Override
  public void onNetworkError(ApiException e) {
    super.onNetworkError(e);
  }

  @Override
  public void openQuiz(Long quizId, int quizType) {
    // Types 1, 5, 6 send 0, types 2, 3, 4 send 3, and others send -1. openQuiz with a share key uses the same
    // mapping and must stay in step.
    int flag = -1;
    switch (quizType){
      case 1:
      case 5:
      case 6:
        flag = 0;
        break;
      case 2:
      case 3:
      case 4:
        flag = 3;
        break;
    }
    // QuizActivity receives the quiz id, the quiz type and the mapped flag as extras.
    new ActivityLauncher.Builder(this).setTargetClass(QuizActivity.class)
        .putSerializable("KEY_QUIZ_ID", quizId)
        .putInt("KEY_QUIZ_TYPE", quizType)
        .putInt("KEY_QUIZ_ANALYSIS", flag)
        .setFinish(false)
        .build()
        .start();
  }

  @Override
  public void openQuiz(Long quizId, int quizType, String shareKey) {
    int flag = -1;
    switch (quizType){
      case 1:
      case 5:
      case 6:
        flag = 0;
        break;
      case 2:
      case 3:
      case 4:
        flag = 3;
        break;
    }
    new ActivityLauncher.Builder(this).setTargetClass(QuizActivity.class)
        .putSerializable("KEY_QUIZ_ID", quizId)
        .putInt("KEY_QUIZ_TYPE", quizType).putString("KEY_SHARE_KEY", shareKey)
        .putInt("KEY_QUIZ_ANALYSIS", flag)
        .setFinish(false)
        .build()
        .start();
  }

  /**
   * Opened for finished records (status 2), with the quiz id and quiz type as extras.
   */
  void openReport(Long quizId, int quizType){
    new ActivityLauncher.Builder(this).setTargetClass(ReportActivity.class)
        .putSerializable("KEY_QUIZ_ID", quizId)
        .putInt("KEY_QUIZ_TYPE", quizType)
        .build()
        .start();
  }

  @Override
  public void requestLogin() {
    // CLEAR_TOP drops any activities above an existing LoginActivity in its task, and NEW_TASK
    // allows starting it in a new task.
    new ActivityLauncher.Builder(this).setTargetClass(LoginActivity.class).putBoolean("NO_CHECK_TOKEN",true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).build().start();
  }
}
