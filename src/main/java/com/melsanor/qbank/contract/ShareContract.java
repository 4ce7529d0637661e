/*
 * Declares the share roles: the presenter shares by share type with either an image or a URL, and
 * the model fetches ShareInfo for a URL, title and content. ShareView declares no members.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.ShareInfo;

public interface ShareContract {

    interface ShareModel {

        io.reactivex.subscribers.ResourceSubscriber fetchShareInfo(String url, String title, String shareContent, ResponseCallback<ShareInfo> callback);

    }

    interface SharePresenter {

        void share(String shareType, String image);

        /**
         * The update flag is passed with the URL; what it changes is settled by the
         * implementation.
         */
        void share(String shareType, String shareUrl, boolean update);
    }

    interface ShareView {

    }
}
