/*
 * Converts between Quiz objects and QuizBean rows. The whole quiz is serialised with Gson into
 * jsonStr, while quizId, quizType, status and name are also copied to their own columns. Reading
 * back uses only jsonStr, and the list methods apply the single-item conversions, dropping items
 * that yield null.
 */
package com.melsanor.qbank.bean.factorys;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.welbefen.util.DateUtils;
import com.melsanor.qbank.bean.Quiz;

import java.util.ArrayList;
import java.util.List;

public class QuizFactory {
    /**
     * One Gson instance per factory is reused by every conversion.
     */
    private Gson gson;
    public QuizFactory(){
        gson = new Gson();
    }
    /**
     * Copies quizId, quizType, status and name into their own columns; createTime is the time of
     * the copy, which the 30-minute cache rule in QuizLoader reads.
     */
    public QuizBean createBean(Quiz quiz) {
        if (quiz == null) {
            return null;
        } else {
            QuizBean quizBean = new QuizBean();
            quizBean.setQuizId(quiz.getQuizId());
            quizBean.setQuizType(quiz.getQuizType());
            quizBean.setStatus(quiz.getStatus());
            quizBean.setName(quiz.getName());
            quizBean.setCreateTime(DateUtils.nowDateTime());
            quizBean.setJsonStr(gson.toJson(quiz, new TypeToken<Quiz>() {
            }.getType()));
            return quizBean;
        }
    }

    public Quiz create(QuizBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getJsonStr())) {
            return null;
        } else {
            Quiz q = null;
            // Any parse exception is swallowed, so malformed JSON gives null just like a missing
            // one.
            try {
                q = gson.fromJson(bean.getJsonStr(), new TypeToken<Quiz>() {
                }.getType());
            } catch (Exception e) {

            }
            return q;
        }

    }

    public List<QuizBean> createBeanList(List<Quiz> quizs) {
        // Null or empty input gives null rather than an empty list; null quizzes in the list are
        // skipped, so a list of two quizzes with one null gives one bean.
        if (quizs == null || quizs.isEmpty()) {
            return null;
        } else {
            List<QuizBean> beans = new ArrayList<>();
            for (Quiz q : quizs) {
                QuizBean bean = createBean(q);
                if (bean != null) {
                    beans.add(bean);
                }
            }
            return beans;
        }
    }

    public List<Quiz> create(List<QuizBean> beans) {
        // Each bean goes through create(QuizBean); for three beans where one holds malformed JSON
        // the result has two quizzes, and an empty input list gives null.
        if (beans == null || beans.isEmpty()) {
            return null;
        } else {
            List<Quiz> quizs = new ArrayList<>();
            for (QuizBean q : beans) {
                Quiz quiz = create(q);
                if (quiz != null) {
                    quizs.add(quiz);
                }
            }
            return quizs;
        }
    }
}
