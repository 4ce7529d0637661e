/*
 * Converts between Question objects and QuestionBean rows by storing the whole question as Gson
 * JSON in jsonStr, with qid and type also copied into their own columns. Reading back parses only
 * jsonStr and ignores the other columns. The list methods apply the single-item conversions and
 * drop items that come back null.
 */
package com.melsanor.qbank.bean.factorys;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.welbefen.util.DateUtils;
import com.melsanor.qbank.bean.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionFactory {
    /**
     * One Gson instance per factory is reused by every conversion.
     */
    private Gson gson;
    public QuestionFactory(){
        gson = new Gson();
    }
    /**
     * qid, type and jsonStr are set, and createTime is the time of the copy, which the 30-minute
     * cache rule in QuizLoader reads.
     */
    public QuestionBean createBean(Question question) {
        if (question == null) {
            return null;
        } else {
            QuestionBean bean = new QuestionBean();
            bean.setQid(question.getQid());
            bean.setType(question.getType());
            bean.setCreateTime(DateUtils.nowDateTime());
            bean.setJsonStr(gson.toJson(question, new TypeToken<Question>() {
            }.getType()));
            return bean;
        }
    }

    public Question create(QuestionBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getJsonStr())) {
            return null;
        } else {
            Question q = null;
            // Any parse exception is swallowed, so malformed JSON yields null, the same as an
            // empty jsonStr.
            try {
                q = gson.fromJson(bean.getJsonStr(), new TypeToken<Question>() {
                }.getType());
            } catch (Exception e) {

            }
            return q;
        }

    }

    public List<QuestionBean> createBeanList(List<Question> questions) {
        // Returns null, not an empty list, for null or empty input; null questions are skipped, so
        // the result may be shorter than the input.
        if (questions == null || questions.isEmpty()) {
            return null;
        } else {
            List<QuestionBean> beans = new ArrayList<>();
            for (Question q : questions) {
                QuestionBean bean = createBean(q);
                if (bean != null) {
                    beans.add(bean);
                }
            }
            return beans;
        }
    }

    public List<Question> create(List<QuestionBean> beans) {
        // Beans that fail to convert are dropped: for three beans where one has an empty jsonStr,
        // the result holds two questions, while null or empty input gives null.
        if (beans == null || beans.isEmpty()) {
            return null;
        } else {
            List<Question> questions = new ArrayList<>();
            for (QuestionBean q : beans) {
                Question question = create(q);
                if (question != null) {
                    questions.add(question);
                }
            }
            return questions;
        }
    }
}
