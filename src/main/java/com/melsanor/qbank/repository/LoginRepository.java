/*
 * Keeps the stored session in step with the server. fetchLoginInfo refreshes the stored account's
 * data-conflict flag. fetchLoginEvent resolves a conflict and reports whether the same user or a
 * different one is now logged in. Both read and write the account record through the
 * SessionManager held in loginStore, and each saves its LoginInfo back before the callback sees
 * the result.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.contract.LoginEventContract;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

public class LoginRepository extends BaseRepository implements LoginEventContract.Model {
    /**
     * Shared session store; every read of role, account id and account info in this class, and
     * every write, goes through it.
     */
    private final SessionManager loginStore;

    public LoginRepository(Context context) {
        super(context);
        loginStore = SessionManager.getInstance(context);
    }

    @Override
    public ResourceSubscriber fetchLoginInfo(ResponseCallback<LoginInfo> callback) {
        // The role is read once when the method runs; the server is asked about a conflict only
        // when that role is USER and an account id is stored.
        Flowable<LoginInfo> combine = Flowable.just(loginStore.getRole())
                .flatMap(new Function<LoginInfo.ROLE, Flowable<LoginInfo>>() {
                    @Override
                    public Flowable<LoginInfo> apply(LoginInfo.ROLE role) throws Exception {
                        Flowable<LoginInfo> result;
                        // Only a logged-in user with an account id is checked for a conflict
                        if (role == LoginInfo.ROLE.USER
                                && !TextUtils.isEmpty(loginStore.getAccountId())) {
                            // MapValueFunction extracts the reply's "inConflict" value as an
                            // Integer. Only the value 1 marks a conflict, so 0 or any other number
                            // clears the flag.
                            Flowable<Integer> source = ApiServiceFactory.INSTANCE.create(getContext(),
                                    "https://qbank-api.example/exam-c/", QbankApi.class)
                                    .checkDataConflict(loginStore.getAccountId())
                                    .map(new MapValueFunction("inConflict"))
                                    .onErrorResumeNext(new ErrorFunction());
                            result = source
                                    .map(new Function<Integer, LoginInfo>() {
                                        @Override
                                        public LoginInfo apply(Integer in) throws Exception {
                                            LoginInfo info = loginStore.getAccountInfo();
                                            info.setConflict(in == 1);
                                            return info;
                                        }
                                    });
                        } else {
                            // Guests, and users without an account id, skip the request and are
                            // reported as having no conflict.
                            LoginInfo info = loginStore.getAccountInfo();
                            info.setConflict(false);
                            result = Flowable.just(info);
                        }
                        return result;
                    }
                })
                .doOnNext(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) throws Exception {
                        // Saving here, before the item reaches the CallbackObserver, means the
                        // stored account already carries the new conflict flag when the callback
                        // runs.
                        loginStore.setAccountInfo(loginInfo);
                    }
                });

        return subscribeWithLogging(combine, new CallbackObserver<LoginInfo>(callback));
    }

    @Override
    public ResourceSubscriber fetchLoginEvent(int source,
                               ResponseCallback<LoginEvent> callback) {
        // Sends the stored account id and the caller's source value to handleDataConflict and
        // turns the returned LoginInfo into a LoginEvent.
        Flowable<LoginEvent> event = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .handleDataConflict(loginStore.getAccountId(), source)
                .map(new ResultDataFunction<LoginInfo>())
                .onErrorResumeNext(new ErrorFunction<LoginInfo>())
                .map(new Function<LoginInfo, LoginEvent>() {
                    @Override
                    public LoginEvent apply(LoginInfo info) throws Exception {
                        // The stored account is updated in place rather than replaced: it takes
                        // the new token, loses its conflict flag and has tmpAcc set to an empty
                        // string.
                        LoginInfo account = loginStore.getAccountInfo();
                        account.setToken(info.getToken());
                        account.setConflict(false);
                        account.setTmpAcc("");
                        LoginEvent result;
                        // Comparing the stored uid with the returned one picks the event. Equal
                        // uids give LOGIN. Different ones give USER_CHANGE with the stored uid
                        // replaced, e.g. stored uid "a" and returned "b" yields USER_CHANGE
                        // carrying uid "b".
                        if (account.getUid().equals(info.getUid())) {
                            account.setUid(info.getUid());
                            result = new LoginEvent(LoginEvent.EventType.LOGIN, account);
                        } else {
                            account.setUid(info.getUid());
                            result = new LoginEvent(LoginEvent.EventType.USER_CHANGE, account);
                        }
                        // The merged account is saved before the event is returned, so anyone
                        // reading the store after the event sees the new token and uid.
                        loginStore.setAccountInfo(account);
                        return result;
                    }
                });
        return subscribeWithLogging(event, new CallbackObserver(callback));

    }
}
