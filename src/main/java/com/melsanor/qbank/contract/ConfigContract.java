package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;

import io.a.l_2;

import java.util.Map;

/**
 * <p>Description: 配置项</p>
 *
 */
public interface ConfigContract
{
    /**
     * This is also the base of MenuContract.Presenter.
     */
    interface Presenter
    {
        void selectKey(String key);

        void applyConfig(Map<String, String> configMap);

        void save();

        void reset();

        void clear();
    }

    /**
     * This is extended by MenuContract.Model, so every menu model carries the whole config API.
     */
    interface Model
    {
        io.a.o.c_2 fetchConfig(ResponseCallback<Map<String, String>> callback);

        String getTitle();
        void setTitle(String name);

        /**
         * Config keys and values are strings only.
         */
        void saveConfig(Map<String, String> configMap);

        /**
         * Four sources of the same map type are exposed separately: defaults, user, system and
         * cache.
         */
        l_2<Map<String, String>> observeDefaults();

        l_2<Map<String, String>> observeUser();

        l_2<Map<String, String>> observeSystem();

        l_2<Map<String, String>> observeCache();

        Map<String, String> getConfig();

        String getSummary();
    }

    interface View2
    {
        void showConfig(Map<String, String> configMap);

        void showMessage2(String message);

        void hideLoading2();
    }
}
