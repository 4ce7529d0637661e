/*
 * Loads a paged article list in two streams. refresh first makes a fixed request (key "1", page 1,
 * size 4), whose results go to showMessage3 and showSearchResults3. It then requests the first
 * page for key "2" through the shared callback, and loadMore requests later pages for key "2". The
 * shared callback keeps the next page number in page, picks appending or replacing by the returned
 * offset, and ends the footer on an empty or short page. loading is set by the fixed request's
 * onStart and cleared by the shared callback's cancel, next and error stages. refresh does nothing
 * while loading is set.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.melsanor.qbank.bean.ArticleInfo;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.contract.ArticleContract;
import com.melsanor.qbank.repository.ArticlePageLoader;

import java.util.List;

public class ArticlePresenterImpl<T extends ArticleContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements ArticleContract.Presenter{
    /**
     * Set by the fixed refresh request's onStart and cleared on cancel, next or error of the
     * shared callback; refresh is skipped while it is true.
     */
    private boolean loading;
    /**
     * Next page to request. refresh resets it to 1, and each non-empty page sets it to the
     * returned offset plus one.
     */
    private int page = 1;
    /**
     * Page size for the key "2" stream; a page with fewer items than this counts as the last one.
     */
    private int pageSize = 10;

    private io.reactivex.disposables.Disposable subscription;
    private long lastRequestTime;
    private ArticlePageLoader repository;
    /**
     * A single callback instance is used by both refresh and loadMore, so both paths update page
     * and the footer in the same way.
     */
    private ResponseCallback callback;

    public ArticlePresenterImpl(Context context) {
        super(context);
        repository = new ArticlePageLoader(context);
        callback = new ResponseCallback<PageData<ArticleInfo>>() {
            @Override
            public void onStart() {
                // The view can be detached when a callback arrives, so each callback checks
                // getView() first. loading is reset before that check so a detached view cannot
                // leave it set.
                if (getView() == null){
                    return;
                }
                // showLoading appears only while loading is true, which refresh sets. loadMore
                // clears loading before it requests, so a load-more shows just the footer.
                if (loading){
                    getView().showLoading();
                }
                getView().showFooter();
            }

            @Override
            public void onCancel() {
                loading = false;
                if (getView() == null){
                    return;
                }
                getView().hideLoading();
            }

            @Override
            public void onNext(PageData<ArticleInfo> data) {
                loading = false;
                if (getView() == null){
                    return;
                }
                getView().hideLoading();
                getView().hideLoading();

                if (data == null || data.data == null){
                    return;
                }

                List<ArticleInfo> articles = data.data;

                if (articles == null){
                    return;
                }else if (articles.isEmpty()){
                    getView().setFooterEnd();
                    return;
                }
                // Offset 1 is the first page and is passed to appendAricles; later pages go to
                // showAricles3.
                if (data.offset == 1){
                    getView().appendAricles(articles);
                }else {
                    getView().showAricles3(articles);
                }

                // Example: offset 2 with 10 items sets page to 3 and keeps the footer open. Offset
                // 3 with 4 items sets page to 4 and ends the footer.
                page = data.offset + 1;
                if (articles.size() < pageSize){
                    getView().setFooterEnd();
                }
            }

            @Override
            public void onError(ApiException error) {
                loading = false;
                if (getView() == null){
                    return;
                }
                getView().hideLoading();
                getView().showApiError(error);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    @Override
    public void refresh() {
        if (!loading){
            page = 1;
            // This callback's onStart only sets loading; it does not touch the view.
            addDisposable(repository.fetchArticles("1", 1, 4, new ResponseCallback<PageData<ArticleInfo>>() {
                @Override
                public void onStart() {
                    loading = true;
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onNext(PageData<ArticleInfo> data) {
                    if (getView() != null && data != null && data.data != null && data.data.size() > 0){
                        // The update time comes from the page's "updateTime" field, cast to
                        // String. Only a non-empty result updates the view, and only while the
                        // view is attached.
                        getView().showMessage3((String) data.get("updateTime"));
                        List<ArticleInfo> datas = data.data;
                        getView().showSearchResults3(datas);
                    }
                }

                @Override
                public void onError(ApiException error) {
                    if (getView() == null){
                        return;
                    }
                    getView().showApiError(error);
                }

                @Override
                public void onComplete() {

                }
            }));

            // Issued right after the fixed request, without waiting for it; the disposables of
            // both requests are registered.
            addDisposable(repository.fetchArticles("2", 1, pageSize, callback));
        }
    }

    @Override
    public void loadMore() {
        // loading is cleared before the request, so loadMore is never blocked by it, and onStart
        // then shows only the footer.
        loading = false;
        addDisposable(repository.fetchArticles("2", page, pageSize, callback));
    }
}
