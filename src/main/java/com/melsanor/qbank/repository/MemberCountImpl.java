/*
 * Member count repository: fetchMemberCount reads the count from the API as a String and reports
 * it through a callback, while getMemberCount and saveMemberCount read and write an int under the
 * MEMBER_COUNT preference key. A stored value that is zero or negative makes getMemberCount fall
 * back to a fixed default and write it back.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.contract.MemberCountContract;

import io.reactivex.Flowable;

public class MemberCountImpl extends BaseRepository implements MemberCountContract.MemberCountModel {

    /**
     * Preference store behind getMemberCount and saveMemberCount, both of which use the key
     * MEMBER_COUNT.
     */
    private PreferenceHelper prefs;

    public MemberCountImpl(Context context) {
        super(context);
        prefs = new PreferenceHelper(getContext());
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchMemberCount(ResponseCallback<String> callback) {
        Flowable<String> flowable = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://api.qbank.example/ntce-c/", QbankApi.class)
                .getMembersCount()
                .map(new MapValueFunction<String>("memberCount"))
                .onErrorResumeNext(new ErrorFunction<String>());
        return subscribeWithLogging(flowable, new CallbackObserver<>(callback));
    }

    @Override
    public int getMemberCount() {
        int result = prefs.getInt("MEMBER_COUNT");
        // Zero or a negative value counts as missing. Example: a stored 0 is replaced by the
        // default.
        if (result <= 0) {
            result = 25681;
            // The default is written back, so later calls read it from preferences and skip this
            // branch.
            saveMemberCount(result);
        }
        return result;
    }

    @Override
    public void saveMemberCount(int memberCount) {
        prefs.putInt("MEMBER_COUNT", memberCount);
    }
}
