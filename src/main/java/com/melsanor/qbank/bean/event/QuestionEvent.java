/*
 * Event delivering one question to load: its index, the total size, the quiz id and type, the
 * question data, the saved answer and the LoadedEvent it answers.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.factorys.QuestionBean;

/**
 * 用于加载某道题目
 * 请注意：一旦发生跳转，那么index不等于event.cur
 */

public class QuestionEvent {
    public int index;//题号，从0开始
    public int size;
    public QuestionBean bean;//题目信息
    public Long quizId;//所属卷子
    public int quizType;
    public UserAnswers answer;//答案
    public LoadedEvent event;

    public QuestionEvent(int index, int size, Long quizId,int quizType, QuestionBean bean,
                         UserAnswers answer, LoadedEvent event){
        this.bean = bean;
        this.index = index;
        this.quizId = quizId;
        this.quizType = quizType;
        this.size = size;
        this.answer = answer;
        this.event = event;
    }

    /**
     * Needs a non-null event. With a LoadedEvent whose cur is still -1, any index of 0 or more
     * counts as redirected; for example, index 3 against cur -1 gives true.
     */
    public boolean isRedirected(){
        return index != event.cur;
    }
}
