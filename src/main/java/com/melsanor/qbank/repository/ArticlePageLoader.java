/*
 * Loads pages of article info and the time the info was last updated from the remote API, both
 * scoped to the exam ID kept in preferences as a JSON Target. fetchArticles fetches one page and
 * zips it with a fresh PageData built from the requested page and size. It copies the records and
 * update time into that PageData, then hands the stream to subscribeWithLogging with a
 * CallbackObserver wrapping the caller's callback. Each request reads the exam ID through
 * getTargetExamId when it is built, so a newly saved target applies to the next call.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.ArticleInfo;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.PageWithTotal;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.contract.ArticleContract;

import io.reactivex.Flowable;

public class ArticlePageLoader extends BaseRepository implements ArticleContract.Model {
    /**
     * Map key for the update time: observeTitle reads its value from the response, and
     * fetchArticles stores the page's update time under it in the PageData.
     */
    public static final String UPDATE_TIME_KEY = "updateTime";
    private PreferenceHelper prefs;

    private Gson gson;

    public ArticlePageLoader(Context ctx) {
        super(ctx);
        prefs = new PreferenceHelper(ctx);
        gson = new Gson();
    }

    @Override
    public Flowable<String> observeTitle() {
        // A service instance is created on each call; MapValueFunction extracts the value stored
        // under UPDATE_TIME_KEY, and onErrorResumeNext swaps any upstream error for the stream
        // ErrorFunction returns.
        return ApiServiceFactory.INSTANCE.create(getContext(), "https://api.exam.example/api-c/", QbankApi.class)
                .getInfoLastUpdate(getTargetExamId())
                .map(new MapValueFunction<String>(UPDATE_TIME_KEY))
                .onErrorResumeNext(new ErrorFunction<String>());
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchArticles(String category, int page, int size, ResponseCallback<PageData<ArticleInfo>> callback) {

        final Flowable<PageWithTotal<ArticleInfo>> total = ApiServiceFactory.INSTANCE.create(getContext(), "https://api.exam.example/api-c/", QbankApi.class)
                .getInformationList(category, page, size, getTargetExamId())
                .map(new ResultDataFunction<>())
                .onErrorResumeNext(new ErrorFunction<>());
        // Flowable.just supplies exactly one PageData, so the zip emits at most one combined page,
        // paired with the first page response.
        return subscribeWithLogging(Flowable.zip(total, Flowable.just(new PageData<>(page, size)),
                new io.reactivex.functions.BiFunction<PageWithTotal<ArticleInfo>, PageData<ArticleInfo>, PageData<ArticleInfo>>() {
                    @Override
                    public PageData<ArticleInfo> apply(PageWithTotal<ArticleInfo> total, PageData<ArticleInfo> data) throws Exception {
                        // The page's records replace the PageData contents, and its update time
                        // rides along as an extra entry under UPDATE_TIME_KEY.
                        data.data = total.records;
                        data.put(UPDATE_TIME_KEY, total.updateTime);
                        return data;
                    }
                }), new CallbackObserver<>(callback));
    }

    /**
     * Returns "" when nothing is saved under TARGET_ID, and that empty ID is still passed to the
     * API calls. Otherwise the saved JSON is parsed by Gson into a Target, and its exam ID is
     * returned; Gson throws if the saved text is not valid JSON.
     */
    public String getTargetExamId() {
        String targetString = prefs.getString("TARGET_ID");
        String targetExamId = "";
        if (!TextUtils.isEmpty(targetString)) {
            targetExamId = ((Target) gson.fromJson(targetString, new TypeToken<Target>() {
            }.getType())).getExamId();
        }
        return targetExamId;
    }
}
