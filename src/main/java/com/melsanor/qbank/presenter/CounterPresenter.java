/*
 * Shows a member count from the local cache at once, then asks the server for a fresh count and
 * keeps the larger of the two in the cache. loadMemberCount draws the cached value and then calls
 * refreshMemberCount. That refresh only updates storage, so a larger server number reaches the
 * screen on the next loadMemberCount.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.contract.MemberCountContract;
import com.melsanor.qbank.repository.MemberCountImpl;

public class CounterPresenter<T extends UiContract.DialogView & MemberCountContract.MemberCountView> extends BasePresenter<T> implements MemberCountContract.MemberCountPresenter {

    private MemberCountImpl counterRepository;

    public CounterPresenter(Context context) {
        super(context);
        this.counterRepository = new MemberCountImpl(getViewContext());
    }

    @Override
    public void loadMemberCount() {
        //加载本地缓存数据
        int cacheNumber = counterRepository.getMemberCount();
        getView().showMemberCount(cacheNumber);

        refreshMemberCount();
    }

    @Override
    public void refreshMemberCount() {
        addDisposable(counterRepository.fetchMemberCount(new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onNext(String countStr) {
                // An empty or null string skips the update. A non-numeric string throws
                // NumberFormatException, which is swallowed, so the cache stays as it was.
                if (!TextUtils.isEmpty(countStr)) {
                    try {
                        //远程与本地比较，保存较大的值
                        int cacheNumber = counterRepository.getMemberCount();
                        int remoteNumber = Integer.parseInt(countStr);
                        // Example: with a cache of 120, a server "150" saves 150 and a server "90"
                        // keeps 120, so this path never lowers the cached count.
                        if (remoteNumber > cacheNumber) {
                            counterRepository.saveMemberCount(remoteNumber);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }

            @Override
            public void onError(ApiException exeption) {
                getView().showApiError(exeption);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

}
