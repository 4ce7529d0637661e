/*
 * Builds and caches a flat string-to-string configuration for the current exam target.
 * observeDefaults fetches three server maps, merges them, stores the result as JSON under
 * PREF_CONFIG and broadcasts a ConfigEvent. getConfig and fetchConfig later read that stored copy
 * back. The exam id from getTitle, parsed from the TARGET_ID preference, is sent with the user
 * request and also scopes the value kept by setTitle and getSummary.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.google.gson.Gson;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.event.ConfigEvent;
import com.melsanor.qbank.contract.ConfigContract;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.subscribers.ResourceSubscriber;
import io.reactivex.FlowableOnSubscribe;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigRepository extends BaseRepository implements ConfigContract.Model {

    protected final PreferenceHelper prefs;
    protected final Gson gson;

    public ConfigRepository(Context context) {
        super(context);
        this.prefs = new PreferenceHelper(context);
        this.gson = new Gson();
    }

    @Override
    public String getTitle() {
        // Parses the stored TARGET_ID JSON into a Target and returns its exam id; with no stored
        // target the result is the empty string.
        String prefTarget = prefs.getString("TARGET_ID");
        if (!TextUtils.isEmpty(prefTarget)) {
            Type type = new com.google.gson.reflect.TypeToken<Target>() {}.getType();
            Target target = gson.fromJson(prefTarget, type);
            return target.getExamId();
        }

        return "";
    }

    @Override
    public void setTitle(String target) {
        // The key is scoped by exam id: for exam id "abc" the value lives under
        // "PREF_NEWS_UPDATE_TIMEabc", and with no target it falls back to the bare prefix.
        String prefTAG = "PREF_NEWS_UPDATE_TIME" + getTitle();

        prefs.putString(prefTAG, target);
    }

    @Override
    public String getSummary() {
        // Reads the value setTitle wrote for the current exam; after the target changes, it reads
        // a different key.
        String prefTAG = "PREF_NEWS_UPDATE_TIME" + getTitle();

        return prefs.getString(prefTAG);
    }

    @Override
    public Flowable<Map<String, String>> observeDefaults() {
        // concatArrayEager subscribes to all three sources at once but keeps their order: user,
        // system, cache. toList waits for all of them, so an error from any one fails the whole
        // call and nothing is saved.
        return Flowable.concatArrayEager(observeUser(), observeSystem(), observeCache())
                .toList().toFlowable()
                .map(new io.reactivex.functions.Function<List<Map<String, String>>, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(List<Map<String, String>> maps) throws Exception {
                        Map<String, String> all = new HashMap<>();
                        // putAll in that order lets later maps win on duplicate keys, so a key
                        // present in both the system and cache maps takes the cache value.
                        for (int i = 0; i < maps.size(); i++) {
                            all.putAll(maps.get(i));
                        }
                        // Saving inside map runs on every subscription and also posts the
                        // ConfigEvent.
                        saveConfig(all);
                        return all;
                    }
                });
    }

    @Override
    public Flowable<Map<String, String>> observeUser() {
        return ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getInfoLastUpdate(getTitle())
                .map(new ResultDataFunction<Map<String, String>>());
    }

    @Override
    public Flowable<Map<String, String>> observeSystem() {
        return ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getCreditConfig()
                .map(new ResultDataFunction<Map<String, String>>());
    }

    @Override
    public Flowable<Map<String, String>> observeCache() {
        return ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getCollegeConfig().map(new ResultDataFunction<Map<String, String>>())
                .map(new io.reactivex.functions.Function<Map<String, String>, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(Map<String, String> maps) throws Exception {
                            // Moving these two keys under a College_ prefix stops them from
                            // overwriting same-named keys from the other two maps during the
                            // merge.
                            if (maps.containsKey("showStatus")) {
                                maps.put("College_showStatus", maps.get("showStatus"));
                                maps.remove("showStatus");
                            }
                            if (maps.containsKey("url")) {
                                maps.put("College_url", maps.get("url"));
                                maps.remove("url");
                            }
                        return maps;
                    }
                });
    }

    @Override
    public Map<String, String> getConfig() {
        String prefConfig = prefs.getString("PREF_CONFIG");
        if (!TextUtils.isEmpty(prefConfig)) {
            try {
                Type type = new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType();
                return gson.fromJson(prefConfig, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null stands for both a missing preference and JSON that failed to parse; fetchConfig
        // turns it into an error.
        return null;
    }

    @Override
    public void saveConfig(Map<String, String> config) {
        LogFacade.debug("保存Config");
        // A null or empty map deletes the stored entry rather than writing it. The event is posted
        // in either case and may carry a null map.
        if (config != null && !config.keySet().isEmpty()) {
            prefs.putString("PREF_CONFIG", gson.toJson(config));
        } else {
            prefs.remove("PREF_CONFIG");
        }

        RxBus.getDefault().post(new ConfigEvent(config));//广播
    }

    @Override
    public ResourceSubscriber fetchConfig(ResponseCallback<Map<String, String>> callback) {
        return subscribeWithLogging(
                Flowable.create(new FlowableOnSubscribe<Map<String, String>>() {
                    @Override
                    public void subscribe(FlowableEmitter<Map<String, String>> emitter) throws Exception {
                        Map<String, String> config = getConfig();
                        if (config != null) {
                            emitter.onNext(config);
                        } else {
                            // A missing config becomes an ApiException with code "1000". The
                            // onComplete that follows is ignored by the emitter once an error has
                            // been signalled.
                            emitter.onError(new ApiException("1000", new NullPointerException()));
                        }
                        emitter.onComplete();
                    }
                }, io.reactivex.BackpressureStrategy.ERROR),
                new CallbackObserver<>(callback));
    }
}
