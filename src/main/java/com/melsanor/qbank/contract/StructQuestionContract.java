/*
 * Declares the roles for loading pages of struct questions: the model loads a list by id and page,
 * the presenter starts a load, and the view receives the questions with their page number.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.StructQuestion;

import java.util.List;

/**
 * <p>Description: 结构化题目</p>
 *
 */
public interface StructQuestionContract
{
    interface View2
    {
        void showQuestions(List<StructQuestion> questions, int page);
    }

    interface Presenter
    {
        void loadStructQuestions(String error);
    }

    interface Model
    {
        /**
         * The callback delivers a bare List rather than PageData, so paging state is carried only
         * by the page argument.
         */
        io.reactivex.subscribers.ResourceSubscriber loadQuestions(String id, int page, ResponseCallback<List<StructQuestion>> callback);
    }
}
