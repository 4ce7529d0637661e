/*
 * Declares the roles for a string key/value configuration: the model fetches, saves and returns a
 * config map with a summary and title, and streams separate default, user, system and cache maps;
 * the presenter selects keys, applies, loads, resets and clears; the view shows a map and handles
 * news notices. MenuContract extends all three interfaces, so changes here bind menu
 * implementations too.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;

import io.reactivex.Flowable;

import java.util.Map;

/**
 * <p>Description: 配置项</p>
 *
 */
public interface ConfigContract
{
    interface Presenter
    {
        void selectKey(String key);

        void applyConfig(Map<String, String> configMap);

        void loadConfig();

        void reset();

        void clear();
    }

    interface Model
    {
        io.reactivex.subscribers.ResourceSubscriber fetchConfig(ResponseCallback<Map<String, String>> callback);

        String getTitle();
        void setTitle(String name);

        void saveConfig(Map<String, String> configMap);

        Flowable<Map<String, String>> observeDefaults();

        Flowable<Map<String, String>> observeUser();

        Flowable<Map<String, String>> observeSystem();

        Flowable<Map<String, String>> observeCache();

        Map<String, String> getConfig();

        String getSummary();
    }

    interface View2
    {
        void showConfig(Map<String, String> configMap);

        void markNewsRead(String updateTime);

        void onNewsUpdated();
    }
}
