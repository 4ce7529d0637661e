/*
 * Declares the rehearse roles: the presenter loads a question for a plan id, the model fetches it
 * through a callback, and the view shows the RehearseQuestion it is given.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.RehearseQuestion;

public interface RehearseContract2 {

    interface RehearseModel {

        io.reactivex.subscribers.ResourceSubscriber fetchRehearseQuestion(String planId,
                                            ResponseCallback<RehearseQuestion> callback);

    }

    interface RehearsePresenter {

        void loadRehearseQuestion(String planId);

    }

    interface RehearseView {

        void showRehearse(RehearseQuestion question);

    }
}
