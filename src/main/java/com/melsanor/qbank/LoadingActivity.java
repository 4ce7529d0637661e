/*
 * Handles the link in the intent's data URI and forwards to the matching screen. It finishes
 * itself on any link it does not recognise. Web links and ntce news links open the news browser,
 * and ntce study plan lists open the training list. ntce quiz links ask QuizPresenter to start or
 * reload a quiz, with a numeric type chosen by the path. The presenter answers through openQuiz,
 * which opens QuizActivity with an analysis value taken from the link when it is 0 to 3, and
 * otherwise from the quiz type.
 */
package com.melsanor.qbank;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.contract.QuizContract;
import com.melsanor.qbank.presenter.QuizPresenter;

import java.util.List;

public class LoadingActivity extends BaseActivity implements QuizContract.QuizView {

    private QuizPresenter quizPresenter;
    /**
     * Analysis value from the link. It is -1 when none was given or it was out of range, and then
     * openQuiz falls back to the quiz type.
     */
    private int analysisOverride = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            try {
                // Long.parseLong on a non-numeric quizId throws NumberFormatException, which
                // closes the activity here.
                handleDeepLink(getIntent().getData());
            } catch (NumberFormatException e) {
                finish();
            }
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(quizPresenter = new QuizPresenter(this));
    }

    private void handleDeepLink(Uri uriData) {
        // A missing or empty link leaves nothing to open.
        if (uriData == null || TextUtils.isEmpty(uriData.toString())) {
            finish();
            return;
        }

        String scheme = uriData.getScheme();
        LogFacade.debug("scheme: " + scheme);
        LogFacade.debug("host: " + uriData.getHost());
        String path = uriData.getPath();
        LogFacade.debug("path: " + path);
        String uri = uriData.toString();
        LogFacade.debug("url: " + uriData);
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // Web links open as they are, with an empty title.
            openNewsDetail("", uriData.toString());

        } else if ("ntce".equals(scheme)) {
            if (uri.startsWith("ntce://news")) {
                String infoId = uriData.getQueryParameter("infoId");
                if (!TextUtils.isEmpty(infoId)) {
                    String title = getString(R.string.title_news_detail);
                    openNewsDetail(title, QbankConstants.newsUrl(infoId));
                } else {
                    finish();
                }

            } else if (uri.startsWith("ntce://quiz")) {
                String quizId = uriData.getQueryParameter("quizId");
                String id = uriData.getQueryParameter("id");
                String subjectId = uriData.getQueryParameter("subjectId");
                // Without a subjectId, the presenter's current quiz key is used instead.
                if (TextUtils.isEmpty(subjectId)) {
                    subjectId = quizPresenter.getCurrentQuizKey();
                }
                String analysis = uriData.getQueryParameter("analysis");
                // isDigitsOnly keeps signs and letters out, but a long digit string can still
                // overflow int, and the catch turns that into -1. Example: analysis=2 gives 2,
                // while analysis=7 parses but fails the range check and becomes -1.
                if (!TextUtils.isEmpty(analysis) && TextUtils.isDigitsOnly(analysis)) {
                    try {
                        analysisOverride = Integer.parseInt(analysis);
                    } catch (NumberFormatException e) {
                        analysisOverride = -1;
                    }
                    if (analysisOverride < 0 || analysisOverride > 3) {
                        analysisOverride = -1;
                    }
                }

                // The path picks the quiz type passed on: chapter 1, smart 2, real 3, mock 4,
                // wrong 5, favorites 6, trainning 7.
                if ("/chapter".equals(path)) {
                    // With a quizId, that quiz's questions are loaded. Otherwise a chapter is
                    // started from the id parameter.
                    if (quizId != null) {
                        quizPresenter.loadQuestions(subjectId, Long.parseLong(quizId), 1);

                    } else {
                        Chapter chapter = new Chapter();
                        chapter.setChapterId(id);
                        quizPresenter.startChapter(subjectId, chapter, null, 1);
                    }

                } else if ("/smart".equals(path)) {
                    Paper paper = new Paper();
                    paper.setPaperId(id);
                    // A missing quizId is passed on as null instead of being parsed.
                    quizPresenter.startPaper(subjectId, paper, quizId == null ? null : Long.parseLong(quizId), 2);

                } else if ("/mock".equals(path)) {
                    Paper paper = new Paper();
                    paper.setPaperId(id);
                    quizPresenter.startPaper(subjectId, paper, quizId == null ? null : Long.parseLong(quizId), 4);

                } else if ("/real".equals(path)) {
                    Paper paper = new Paper();
                    paper.setPaperId(id);
                    quizPresenter.startPaper(subjectId, paper, quizId == null ? null : Long.parseLong(quizId), 3);

                } else if ("/wrong".equals(path)) {
                    Chapter chapter = new Chapter();
                    chapter.setChapterId(id);
                    quizPresenter.startChapter(subjectId, chapter, null, 5);

                } else if ("/favorites".equals(path)) {
                    Chapter chapter = new Chapter();
                    chapter.setChapterId(id);
                    quizPresenter.startChapter(subjectId, chapter, null, 6);

                } else if ("/trainning".equals(path)) {
                    TrainingItem training = new TrainingItem();
                    training.setUserPlanDetailId(id);
                    quizPresenter.startTraining(subjectId, training, null, 7);
                } else {
                    finish();
                }

            } else if (uri.startsWith("ntce://study")) {
                String planId = uriData.getQueryParameter("userPlanId");
                // Only the user plan list path is handled. The plan id is checked here, but the
                // whole URI goes to the next screen.
                if ("/plan/user/list".equals(path)) {
                    if (TextUtils.isEmpty(planId)) {
                        finish();
                        return;
                    }

                    openTrainingList(uri);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void openTrainingList(String url) {
        new ActivityLauncher.Builder(this)
                .setTargetClass(TrainingListActivity.class)
                .setData(Uri.parse(url))
                .setFinish(true)
                .build()
                .start();
    }

    public void openNewsDetail(String title, String url) {
        // Shows the title and the share action but hides the toolbar. Web links arrive here with
        // an empty title.
        new ActivityLauncher.Builder(this)
                .setTargetClass(NewsBrowserActivity.class)
                .setData(Uri.parse(url))
                .putBoolean("KEY_POST", false)
                .putString("KEY_TITLE", title)
                .putBoolean("KEY_TITLE_VISIBLE", true)
                .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                .putBoolean("KEY_SHARE_VISIBLE", true)
                .setFinish(true)
                .build()
                .start();
    }

    @Override
    public void openQuiz(Long quizId, int quizType) {
        int analysis;

        // A valid link override wins over the type default. Example: with no override, quiz type 2
        // gives 3, type 5 gives 0 and an unknown type gives -1.
        if (analysisOverride != -1) {
            analysis = analysisOverride;

        } else {
            switch (quizType) {
                case 1:
                case 5:
                case 6:
                case 7:
                    analysis = 0;
                    break;

                case 2:
                case 3:
                case 4:
                    analysis = 3;
                    break;

                default:
                    analysis = -1;
                    break;
            }
        }

        new ActivityLauncher.Builder(this)
                .setTargetClass(QuizActivity.class)
                .putSerializable("KEY_QUIZ_ID", quizId)
                .putInt("KEY_QUIZ_TYPE", quizType)
                .putInt("KEY_QUIZ_ANALYSIS", analysis)
                .setFinish(true)
                .build()
                .start();
    }

    @Override
    public void openQuiz(Long quizId, int quizType, String shareKey) {
        // Makes the same choice as the two-argument openQuiz, and also passes the share key to
        // QuizActivity.
        int analysis;

        if (analysisOverride != -1) {
            analysis = analysisOverride;

        } else {
            switch (quizType) {
                case 1:
                case 5:
                case 6:
                case 7:
                    analysis = 0;
                    break;

                case 2:
                case 3:
                case 4:
                    analysis = 3;
                    break;

                default:
                    analysis = -1;
                    break;
            }
        }

        new ActivityLauncher.Builder(this)
                .setTargetClass(QuizActivity.class)
                .putSerializable("KEY_QUIZ_ID", quizId)
                .putInt("KEY_QUIZ_TYPE", quizType)
                .putString("KEY_SHARE_KEY", shareKey)
                .putInt("KEY_QUIZ_ANALYSIS", analysis)
                .setFinish(true)
                .build()
                .start();
    }

    @Override
    public void showApiError(ApiException e) {
        super.showApiError(e);

        // The activity closes after any API error, so a failed quiz load does not leave it open.
        finish();
    }
}
