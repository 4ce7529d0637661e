/*
 * Loads the menu list for a view and shows either the list or the API error. The subscription
 * field keeps at most one menu request open at a time, and visible is passed through to fetchMenu
 * unchanged.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.contract.MenuContract;
import com.melsanor.qbank.repository.MineMenuLoader;

import java.util.List;

public class MenuPresenterImpl<T extends MenuContract.View2 & UiContract.DialogView> extends ConfigPresenter<T> implements MenuContract.Presenter{
    private final MineMenuLoader repository;
    /**
     * Holds the latest menu request; a new request starts only when this is null or disposed.
     */
    private io.reactivex.disposables.Disposable subscription;

    public MenuPresenterImpl(Context viewContext) {
        super(viewContext);
        repository = new MineMenuLoader(viewContext);
    }

    @Override
    public void loadMenu(boolean visible) {
        // Only one menu request at a time
        if (subscription == null || subscription.isDisposed()){
            subscription = repository.fetchMenu(visible, new ResponseCallback<List<MenuInfo>>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onNext(List<MenuInfo> data) {
                    getView().showMenu(data);
                }

                @Override
                public void onError(ApiException error) {
                    getView().showApiError(error);
                }

                @Override
                public void onComplete() {

                }
            });

            // Also registered with addDisposable so it is released with the presenter's other
            // requests; until it is disposed, further loadMenu calls are ignored.
            addDisposable(subscription);
        }
    }
}
