/*
 * Declares the model, presenter and view roles for a member count: the model fetches the count
 * remotely and reads or writes a stored integer, the presenter loads or refreshes it, and the view
 * shows the integer it is given.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;

public interface MemberCountContract {

    interface MemberCountModel {

        io.reactivex.subscribers.ResourceSubscriber fetchMemberCount(ResponseCallback<String> callback);

        int getMemberCount();

        void saveMemberCount(int memberCount);

    }

    interface MemberCountPresenter {

        void loadMemberCount();

        void refreshMemberCount();

    }

    interface MemberCountView {

        void showMemberCount(int memberCount);

    }
}
