/*
 * Pages through rewards with one shared callback. refresh requests page 1 and loadMore requests
 * the next page, each only while loading is false. loadMore sets loading before its request, and
 * the callback clears it on cancel, next or error. The callback replaces the list for offset 1 and
 * appends otherwise. It also advances page from the returned offset and calls hideEmpty on an
 * empty page or on one shorter than the response's own size field.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.Reward;
import com.melsanor.qbank.contract.RewardContract;
import com.melsanor.qbank.repository.RewardPageLoader;

import java.util.List;

public class RewardPresenterImpl<T extends RewardContract.View2 & UiContract.DialogView> extends BasePresenter<T> implements RewardContract.Presenter{
    /**
     * Blocks overlapping requests. Only loadMore sets it, so a refresh in flight does not block
     * later calls.
     */
    private boolean loading;
    /**
     * Next page to request. refresh asks for page 1 without resetting this field; the callback
     * sets it to offset plus one once a non-empty page arrives.
     */
    private int page = 1;
    private int pageSize = 10;

    private final RewardPageLoader repository;
    private final ResponseCallback callback;

    public RewardPresenterImpl(Context context) {
        super(context);
        repository = new RewardPageLoader(context);
        callback = new ResponseCallback<PageData<Reward>>() {
            @Override
            public void onStart() {
                // showRefreshing only while loading is set, which happens on the loadMore path;
                // the footer loading view is shown for both paths.
                if (loading){
                    getView().showRefreshing();
                }
                getView().showFooterLoading();
            }

            @Override
            public void onCancel() {
                loading = false;
                getView().hideRefreshing();
            }

            @Override
            public void onNext(PageData<Reward> data) {
                loading = false;
                getView().hideRefreshing();
                getView().hideLoading();

                // A missing page only stops the loading indicators; an empty one ends the list.
                if (data == null || data.data == null){
                    return;
                }

                List<Reward> rewards = data.data;
                if (rewards == null){
                    return;
                }else if (rewards.isEmpty()){
                    getView().hideEmpty();
                    return;
                }
                if (data.offset == 1){
                    getView().showRewards(rewards);
                }else {
                    getView().appendRewards(rewards);
                }

                page = data.offset + 1;
                // The short-page test compares against data.size from the response, not pageSize.
                // Example: offset 2, size 10 and 6 rewards set page to 3 and call hideEmpty.
                if (rewards.size() < data.size){
                    getView().hideEmpty();
                }
            }

            @Override
            public void onError(ApiException error) {
                loading = false;
                getView().hideRefreshing();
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
            addDisposable(repository.fetchRewards(1, pageSize, callback));
        }
    }

    @Override
    public void loadMore() {
        if (!loading){
            loading = true;
            addDisposable(repository.fetchRewards(page, pageSize, callback));
        }
    }
}
