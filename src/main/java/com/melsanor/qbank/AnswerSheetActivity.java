/*
 * Shows a grid answer sheet for one quiz: the quiz name, a header for each run of one question
 * type, and a numbered cell for each question, coloured by its answer state. initData parses the
 * KEY_ANSWER_LIST JSON from the launching intent into the shared items list and tallies the
 * correct, wrong, answered and unanswered counts. setupViews then reads those fields to fill the
 * statistics line, the grid and the commit button, so initData has to run first. Tapping a cell
 * posts a LoadedEvent on RxBus and closes the sheet. Committing goes through SyncPresenter, whose
 * report comes back in showReport and is reposted on RxBus.
 */
package com.melsanor.qbank;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.event.LoadedEvent;
import com.melsanor.qbank.bean.event.QuizSyncEvent;
import com.melsanor.qbank.contract.AnswerSyncContract;
import com.melsanor.qbank.presenter.SyncPresenter;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AnswerSheetActivity extends BaseActivity implements AnswerSyncContract.View2 {

    /**
     * Default for the id, type and mode intent extras when they are missing. With analysisMode at
     * -1, no counter is incremented and every question cell gets DEFAULT_TEXT_COLOR on the normal
     * background.
     */
    private static final int NO_VALUE = -1;

    /**
     * Text colour for question cells that are neither answered nor graded, and for question types
     * or modes that the cell delegate does not handle.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#B4BCC8");

    @BindView(R.id.containerStatistics)
    RelativeLayout containerStatistics;
    @BindView(R.id.viewSepLine)
    View viewSepLine;
    @BindView(R.id.tvTotalCount)
    TextView tvTotalCount;
    @BindView(R.id.tvSubCount)
    TextView tvSubCount;
    @BindView(R.id.rvAnswerStatus)
    RecyclerView rvAnswerStatus;
    @BindView(R.id.btnCommit)
    Button btnCommit;

    /**
     * Size of the parsed answer list, including entries skipped for having no question type, so it
     * can exceed the number of cells; updateTotalCount shows it.
     */
    private int totalCount;
    /**
     * Also read by the commit button: any value above zero brings up a confirm dialog before
     * submitting.
     */
    private int unansweredCount;

    private BaseRecyclerAdapter<Object> adapter;

    private SyncPresenter presenter;

    /**
     * Adapter data in display order. Index 0 is the quiz name String, then a String header before
     * each run of one question type, followed by that run's UserAnswers. The delegates and the
     * span lookup tell rows apart only by String versus UserAnswers and by position.
     */
    private List<Object> items;

    /**
     * Boxed from the long extra and -1 when absent; it is sent in LoadedEvent and in the Quiz
     * handed to the presenter.
     */
    private Long quizId;
    private int quizType;
    /**
     * Drives the counting in initData, the statistics visibility, the cell colouring and the
     * commit button. The handled values are 0 to 3; any other value counts nothing.
     */
    private int analysisMode;

    /**
     * Filled only by initData. Correct, wrong and unanswered feed the statistics line; the
     * answered count is not displayed in this class.
     */
    private int answeredCount;
    private int correctCount;
    private int wrongCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
        // Views must be bound before setupViews touches them, and initData must fill items and the
        // counters before setupViews reads them.
        ButterKnife.bind(this);
        initData();
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the sheet always leaves with RESULT_OK and the slide-out animation,
        // instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            overridePendingTransition(0, R.anim.slide_out_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        items = new LinkedList<>();
        // The quiz name is added first so it lands at position 0, the slot the title delegate
        // claims; a missing extra leaves null there.
        String quizName = getIntent().getStringExtra("KEY_QUIZ_NAME");
        items.add(quizName);

        quizId = getIntent().getLongExtra("KEY_QUIZ_ID", NO_VALUE);
        quizType = getIntent().getIntExtra("KEY_QUIZ_TYPE", NO_VALUE);
        analysisMode = getIntent().getIntExtra("KEY_QUIZ_ANALYSIS", NO_VALUE);

        final String listJson = getIntent().getStringExtra("KEY_ANSWER_LIST");
        // With no list extra, items holds only the quiz name and all counters stay zero.
        if (!TextUtils.isEmpty(listJson)) {
            // The anonymous TypeToken subclass keeps the generic List<UserAnswers> type, so Gson
            // builds UserAnswers objects rather than maps.
            Type listType = new TypeToken<List<UserAnswers>>() {
            }.getType();
            Gson gson = new Gson();
            List<UserAnswers> answers = gson.fromJson(listJson, listType);
            // Gson returns null for a JSON null literal, which leaves the sheet with only the
            // title.
            if (answers != null) {
                totalCount = answers.size();

                // Type of the last kept entry. A header is emitted whenever the type changes, so
                // headers follow runs rather than distinct types: the types A, A, B, A give the
                // headers A, B, A.
                String tmpType = "";
                for (int i = 0; i < answers.size(); i++) {
                    UserAnswers userAnswers = answers.get(i);
                    String questionType = userAnswers.getQuestionType();
                    if (TextUtils.isEmpty(questionType)) {
                        // 无题目类型则忽略
                        continue;
                    }

                    if (!tmpType.equals(questionType)) {
                        tmpType = questionType;
                        // 标题
                        String typeName = getQuestionTypeName(tmpType);
                        items.add(typeName);
                    }
                    // 题目
                    items.add(userAnswers);

                    // Modes 0–2 grade questions by getIsCorrect and count only answered state for
                    // JudgeEssay or ungraded questions; mode 3 counts only answered state.
                    switch (analysisMode) {
                        case 0:
                        case 1:
                        case 2:
                            // JudgeEssay is never counted as correct or wrong, even when a grade
                            // is set; this break leaves the switch.
                            if ("JudgeEssay".equals(userAnswers.getQuestionType())) {
                                if (userAnswers.isAnswered()) {
                                    answeredCount++;
                                } else {
                                    unansweredCount++;
                                }
                                break;
                            }
                            // A grade other than 0 or 1 passes both checks and is counted nowhere,
                            // so the counters can add up to less than totalCount.
                            if (userAnswers.getIsCorrect() != null) {
                                if (userAnswers.getIsCorrect() == 0) {
                                    wrongCount++;
                                } else if (userAnswers.getIsCorrect() == 1) {
                                    correctCount++;
                                }
                            } else {
                                if (userAnswers.isAnswered()) {
                                    answeredCount++;
                                } else {
                                    unansweredCount++;
                                }
                            }
                            break;

                        case 3:
                            if (userAnswers.isAnswered()) {
                                answeredCount++;
                            } else {
                                unansweredCount++;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    private void setupViews() {
        ToolbarMenuHelper toolbarHelper = new ToolbarMenuHelper(this, getWindow().getDecorView());
        toolbarHelper.setTitle(getString(R.string.title_answer_sheet));
        toolbarHelper.setDividerVisible(false);
        // The close button takes the same RESULT_OK path as back, but keeps the activity below in
        // place with R.anim.stay while this one slides down.
        toolbarHelper.setNavigationButton(R.drawable.ic_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom);
            }
        });

        // Shows totalCount, which includes entries without a question type that never get a cell.
        updateTotalCount();
        // 设置统计
        switch (analysisMode) {
            // The statistics line and separator are shown only in modes 1 and 2. Modes 0 and 3
            // hide them, and other values leave the layout defaults.
            case 0:
                containerStatistics.setVisibility(View.GONE);
                viewSepLine.setVisibility(View.GONE);
                break;

            case 1:
            case 2:
                containerStatistics.setVisibility(View.VISIBLE);
                viewSepLine.setVisibility(View.VISIBLE);
                // LinkedHashMap keeps the correct, wrong, unanswered order that showStatistics
                // relies on to place icons. Each label starts with two spaces because
                // showStatistics overwrites the first character with an icon, which leaves one
                // space between icon and text.
                LinkedHashMap<String, Integer> statistics = new LinkedHashMap<>();
                StringBuilder textBuilder = new StringBuilder();
                textBuilder.append("  ").append(getString(R.string.label_correct_count, correctCount)).append(" ");
                statistics.put(textBuilder.toString(), R.drawable.bg_item_answer_sheet_correct);

                // The builder is cleared and reused for the next label.
                textBuilder.delete(0, textBuilder.length());
                textBuilder.append("  ").append(getString(R.string.label_wrong_count, wrongCount)).append(" ");
                statistics.put(textBuilder.toString(), R.drawable.bg_item_answer_sheet_wrong);

                textBuilder.delete(0, textBuilder.length());
                textBuilder.append("  ").append(getString(R.string.label_unanswered_count, unansweredCount)).append(" ");
                statistics.put(textBuilder.toString(), R.drawable.bg_item_answer_sheet_normal);
                showStatistics(statistics);
                break;

            case 3:
                containerStatistics.setVisibility(View.GONE);
                viewSepLine.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Five columns: a question cell takes one and any String row spans all five, so the title
        // and each header start their own line. For example, eleven questions of one type fill two
        // full rows and one cell of a third.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题占满一行
                Object data = items.get(position);
                if (data != null && data instanceof String) {
                    return 5;
                }
                return 1;
            }
        });
        rvAnswerStatus.setLayoutManager(layoutManager);

        // Starts empty; the data arrives through replaceData once all delegates are registered.
        adapter = new BaseRecyclerAdapter<>(this, null);

        // 试卷标题
        adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_answer_sheet_title;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Matches only position 0, the quiz name put there by initData. The header
                // delegates exclude this slot by position, so exactly one delegate applies to it.
                return position == 0;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                TextView convertView = (TextView) holder.getConvertView();
                // Keeps the current typeface family and adds bold.
                convertView.setTypeface(convertView.getTypeface(), Typeface.BOLD);
                convertView.setText((String) item);
            }
        });

        // 试题类型标题（第一级）
        adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_answer_sheet_header_first;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Every question follows a header, so position 1, when present, is always the
                // first type header, and it gets its own layout; later headers use the next
                // delegate.
                return position == 1 && item != null && item instanceof String;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                ((TextView) holder.getConvertView()).setText((String) item);
            }
        });

        // 试题类型标题（第二级以上）
        adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_answer_sheet_header;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return position > 1 && item != null && item instanceof String;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                ((TextView) holder.getConvertView()).setText((String) item);
            }
        });

        // 试题项
        adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_answer_sheet_question;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Every UserAnswers in items has a non-empty question type, because initData skips
                // the rest, so the string switch below never sees null.
                return item != null && item instanceof UserAnswers;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                TextView convertView = (TextView) holder.getConvertView();
                int bg = R.drawable.bg_item_answer_sheet_normal;
                // -1 is the ARGB int 0xFFFFFFFF, opaque white, used on the coloured backgrounds;
                // cells that are unanswered or ungraded switch to DEFAULT_TEXT_COLOR on the normal
                // background.
                int textColor = -1;
                UserAnswers answers = (UserAnswers) item;
                switch (analysisMode) {
                    case 0:
                    case 1:
                    case 2:
                        // Essay, JudgeEssay and Comprehensive show only whether they were
                        // answered. SingleChoice shows wrong or correct when graded and answered
                        // state otherwise. Any other type always gets DEFAULT_TEXT_COLOR here,
                        // even though initData may count it as correct or wrong.
                        switch (answers.getQuestionType()) {
                            case "Essay":
                            case "JudgeEssay":
                            case "Comprehensive":
                                if (answers.isAnswered()) {
                                    bg = R.drawable.bg_item_answer_sheet_answered;
                                } else {
                                    textColor = DEFAULT_TEXT_COLOR;
                                }
                                break;

                            case "SingleChoice":
                                if (answers.getIsCorrect() != null) {
                                    if (answers.getIsCorrect() == 0) {
                                        bg = R.drawable.bg_item_answer_sheet_wrong;
                                    } else if (answers.getIsCorrect() == 1) {
                                        bg = R.drawable.bg_item_answer_sheet_correct;
                                    } else {
                                        textColor = DEFAULT_TEXT_COLOR;
                                    }
                                } else {
                                    if (answers.isAnswered()) {
                                        bg = R.drawable.bg_item_answer_sheet_answered;
                                    } else {
                                        textColor = DEFAULT_TEXT_COLOR;
                                    }
                                }
                                break;

                            default:
                                textColor = DEFAULT_TEXT_COLOR;
                                break;
                        }
                        break;

                    case 3:
                        if (answers.isAnswered()) {
                            bg = R.drawable.bg_item_answer_sheet_answered;
                        } else {
                            textColor = DEFAULT_TEXT_COLOR;
                        }
                        break;

                    default:
                        textColor = DEFAULT_TEXT_COLOR;
                        break;
                }

                convertView.setBackgroundResource(bg);
                convertView.setTextColor(textColor);
                // The cell label is the question's order number, the same value the click handler
                // turns into an index.
                convertView.setText(String.valueOf(answers.getOrder()));
            }
        });

        adapter.replaceData(items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, CommonViewHolder holder, int position, Object data) {
                // Only question cells react; the title and the headers are Strings.
                if (data != null && !(data instanceof String)) {
                    try {
                        UserAnswers answers = (UserAnswers) data;
                        // Order is 1-based and the event carries a 0-based index, so order 3 asks
                        // the listener for index 2. This path calls finish directly and sets no
                        // result.
                        RxBus.getDefault().post(new LoadedEvent(quizId, answers.getOrder() - 1));
                        finish();
                        overridePendingTransition(0, R.anim.slide_out_bottom);
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, CommonViewHolder holder, int position, Object data) {
                return false;
            }
        });

        rvAnswerStatus.setAdapter(adapter);

        // Commit is hidden for quiz types 1, 5, 6 and 7 and in analysis modes 1 and 2; otherwise
        // it is shown and wired below.
        if (quizType == 1
                || quizType == 7
                || quizType == 5
                || quizType == 6
                || analysisMode == 1
                || analysisMode == 2) {
            btnCommit.setVisibility(View.GONE);
        } else {
            // throttleFirst drops further taps for one second after an accepted one, so a double
            // tap submits once.
            RxView.clicks(btnCommit)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // When questions are still unanswered, the dialog asks for
                            // confirmation first: its commit button submits and its cancel button
                            // only dismisses.
                            if (unansweredCount > 0) {
                                showDialog(true, "", getString(R.string.hint_commit), 1, getString(R.string.commit), getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        submitQuiz();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dismissDialog();
                                    }
                                }, null);
                            } else {
                                submitQuiz();
                            }
                        }
                    });
        }
    }

    /**
     * Only the quiz id is set on the Quiz. presenter is the instance stored in addPresenters, and
     * a successful sync comes back through showReport.
     */
    private void submitQuiz() {
        Quiz quiz = new Quiz();
        quiz.setQuizId(quizId);
        QuizSyncEvent quizSyncEvent = new QuizSyncEvent(quiz);
        presenter.onQuizSync(quizSyncEvent);
    }

    private void updateTotalCount() {
        String text = getString(R.string.label_total_count, totalCount);
        tvTotalCount.setText(text);
    }

    /**
     * Builds one line of labels, each preceded by its icon: the keys are joined with single
     * spaces, then an ImageSpan replaces the first character of each key.
     */
    private void showStatistics(Map<String, Integer> item) {
        if (item == null || item.size() == 0) {
            return;
        }

        StringBuilder textBuilder = new StringBuilder();
        // Each key is followed by one space, which is why the offsets below advance by
        // text.length() + 1. The trailing space is dropped next, which cannot fail because the map
        // is non-empty here.
        for (String text : item.keySet()) {
            textBuilder.append(text).append(" ");
        }

        // 删除最后的空格
        textBuilder.deleteCharAt(textBuilder.length() - 1);

        SpannableString spannableString = new SpannableString(textBuilder.toString());
        // The icon's side is 8dp converted to pixels.
        int gap = DensityUtils.dpToPx(this, 8);
        // 用图标替换每段文字开头的字符
        int start = 0;
        int end = 1;
        // The offsets walk the keys in the same order as the join: with keys of length 12 and 10,
        // the spans cover [0,1) and [13,14).
        for (String text : item.keySet()) {
            int iconId = item.get(text);
            Drawable drawable = getResources().getDrawable(iconId);
            // The bounds are gap wide and gap high and raised 8 pixels, lifting the icon relative
            // to the baseline it is aligned to.
            drawable.setBounds(0, -8, gap, gap - 8);
            ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += text.length() + 1;
            end = start + 1;
        }

        tvSubCount.setText(spannableString);
    }

    /**
     * Maps the four known type codes to localized names; any other non-empty code is returned
     * unchanged and shown as its own header text.
     */
    public String getQuestionTypeName(String questionType) {
        if ("SingleChoice".equals(questionType)) {
            questionType = getString(R.string.question_type_single_choice);
        } else if ("Essay".equals(questionType)) {
            questionType = getString(R.string.question_type_essay);
        } else if ("JudgeEssay".equals(questionType)) {
            questionType = getString(R.string.question_type_judge_essay);
        } else if ("Comprehensive".equals(questionType)) {
            questionType = getString(R.string.question_type_comprehensive);
        }

        return questionType;
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Stores the presenter in the field while registering it, so submitQuiz can reach it.
        presenters.add(presenter = new SyncPresenter(this));
    }

    @Override
    public void showReport(Report report) {
        RxBus.getDefault().post(report);
        finish();
    }

    @Override
    public void requestLogin() {
        // Opens LoginActivity for result with request code 10000, combining the NEW_TASK and
        // CLEAR_TOP flags.
        new ActivityLauncher.Builder(this)
                .setTargetClass(LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .buildForResult(10000)
                .start();
    }
}
