/*
 * Opens one question's answer in a bottom sheet style screen, either read-only or editable, chosen
 * by the title passed in the intent. The read-only title shows the answer in a TextView; the edit
 * title shows an EditText and a save menu. Save passes the trimmed text to
 * QuestionActionPresenter. The screen closes when a StructQuestion with the same qid arrives on
 * RxBus, which also copies the new answer into the held question. Back and close both go through
 * exitEditor, which asks before dropping edits.
 */
package com.melsanor.qbank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts.BaseView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.contract.FileTaskContract;
import com.melsanor.qbank.presenter.QuestionActionPresenter;
import com.melsanor.qbank.utils.RecordSession;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 「编写答案」Activity
 */

public class AnswerEditorActivity extends BaseActivity implements FileTaskContract.View2 {

    /**
     * Subscription to StructQuestion bus events, released in onDestroy.
     */
    private Disposable answerSubscription;

    @BindView(R.id.layoutContent)
    FrameLayout layoutContent;
    @BindView(R.id.tvReader)
    TextView tvReader;
    @BindView(R.id.editor)
    EditText editor;

    /**
     * Question being viewed or edited, taken from the intent extra KEY_QUESTION or from saved
     * state.
     */
    StructQuestion question = null;
    /**
     * Mode selector: compared with the reader_title_1 and reader_title_2 strings to pick read or
     * edit mode.
     */
    String title = null;
    private QuestionActionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_editor);
        ButterKnife.bind(this);
        initViews();
        answerSubscription = RxBus.getDefault().subscribe(StructQuestion.class, new Consumer<StructQuestion>() {
            @Override
            public void accept(StructQuestion structQuestion) throws Exception {
                // Events for other questions are ignored. A match copies only the answer into the
                // held question and then closes the screen.
                if (structQuestion.getQid().equals(question.getQid())) {
                    question.setAnswer(structQuestion.getAnswer());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unsubscribe(answerSubscription);
        super.onDestroy();
    }

    private void initViews() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            question = (StructQuestion) getIntent().getExtras().getSerializable("KEY_QUESTION");
            // 获取界面功能名称
            title = getIntent().getExtras().getString("KEY_TITLE");
            // An empty or missing title falls back to read-only mode.
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.reader_title_1);
            }
        }

        ToolbarMenuHelper<View> toolbarMenuHelper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        toolbarMenuHelper.setTitle(title);
        toolbarMenuHelper.setNavigationButton(R.drawable.ic_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditor();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        int i = (int) getResources().getDimension(R.dimen.layout_Margin_15);
        // A title that matches neither mode string leaves both views as the layout defines them
        // and adds no save menu.
        if (getResources().getString(R.string.reader_title_1).equals(title)) {
            tvReader.setText(TextUtils.isEmpty(question.getAnswer()) ? "" : question.getAnswer());
            tvReader.setVisibility(View.VISIBLE);
            editor.setVisibility(View.GONE);
        }
        else if (getResources().getString(R.string.reader_title_2).equals(title)) {
            editor.setText(TextUtils.isEmpty(question.getAnswer()) ? "" : question.getAnswer());
            tvReader.setVisibility(View.GONE);
            editor.setVisibility(View.VISIBLE);
            toolbarMenuHelper.setHeaderMenus(R.id.NO_ICON, getString(R.string.menu_save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads question and the editor text at click time, so it uses
                    // any question restored later.
                    presenter.attachQuestion(question, editor.getText().toString().trim());
                }
            }, R.id.NO_ICON, null, null);
        }
    }
    //保存屏幕翻转前数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Question and title are saved so a rebuilt activity keeps the same question and mode.
        outState.putSerializable("KEY_QUESTION", question);
        outState.putString("KEY_TITLE", title);
        super.onSaveInstanceState(outState);
    }
    //恢复屏幕翻转前的数据
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so initViews has already used the intent's values. It only
        // replaces the fields that the save action and exitEditor read later.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            question = (StructQuestion) savedInstanceState.getSerializable("KEY_QUESTION");
            title = savedInstanceState.getString("KEY_TITLE");
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.reader_title_1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the same check as the close button.
        exitEditor();
    }

    private void exitEditor() {
        // 查看 + 文本没变化，直接退出
        if (editor.isShown() && !editor.getText().toString().equals(TextUtils.isEmpty(question.getAnswer()) ? "" : question.getAnswer())) {
            showDialog(false, "", getString(R.string.dialog_content_give_up_editing), Gravity.CENTER,
                    getString(R.string.dialog_btn_ok), getString(R.string.dialog_btn_cancel),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirming drops the edits. The exit animation is set right after
                            // finish so the screen slides out downward.
                            finish();
                            overridePendingTransition(0, R.anim.slide_out_bottom);
                            dismissAlertDialog();
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                        }
                    },
                    new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Returning false leaves key events to the dialog's default handling.
                            return false;
                        }
                    }
            );
        }
        else {
            finish();
            overridePendingTransition(0, R.anim.slide_out_bottom);
        }
    }

    @Override
    protected void addPresenters(List<BaseView> presenterList) {
        presenterList.add(presenter = new QuestionActionPresenter(this));
    }

    @Override
    public RecordSession getCurrentSession() {
        return null;
    }

    @Override
    public void showUploadPrompt() {

    }

    @Override
    public boolean isItemSelected(Object object, boolean isCollect) {
        return false;
    }

    @Override
    public void updateItem(Object object, boolean isCollect) {
    }
}
