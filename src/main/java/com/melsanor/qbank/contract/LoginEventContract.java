/*
 * Declares the roles for fetching login info and a LoginEvent, plus the StorageMode enum that maps
 * a numeric code to a storage choice. The model fetches the LoginEvent for an app version code,
 * the presenter's fetchLoginEvent takes a StorageMode, and the Listener is told of a successful
 * login.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.google.gson.annotations.SerializedName;
import com.melsanor.qbank.bean.LoginInfo;

/**
 * <p>Description: 登录事件配置</p>
 *
 */
public interface LoginEventContract
{
    interface Listener
    {
        void onLoginSuccess(LoginInfo loginInfo);
    }

    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber fetchLoginInfo(ResponseCallback<LoginInfo> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchLoginEvent(int appVersionCode, ResponseCallback<LoginEvent> callback);
    }

    public static enum StorageMode
    {
        @SerializedName("1")
        CLOUD(1),
        @SerializedName("2")
        LOCAL(2);

        private int value;

        StorageMode(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * 通过值获取类型
         *
         * @param value 值
         *
         * @return 类型
         */
        public static StorageMode fromValue(int value)
        {
            // Linear scan over the constants comparing codes, so fromValue(2) returns LOCAL.
            for (StorageMode item : StorageMode.values())
            {
                if (item.value == value)
                {
                    return item;
                }
            }

            // Any unmatched code falls back to CLOUD, for example fromValue(0) or fromValue(3), so
            // this never returns null.
            return CLOUD;
        }
    }

    interface Presenter
    {
        void fetchLoginInfo();

        void fetchLoginEvent(StorageMode mode);
    }
}
