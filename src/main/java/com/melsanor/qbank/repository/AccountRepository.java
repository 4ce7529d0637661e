/*
 * Builds the account flows for the login screen model: a named-user login, a call to the API's
 * logout endpoint, and a guest login that first makes sure an account id exists. Each method
 * creates a QbankApi client for the shared base URL through ApiServiceFactory. It shapes the reply
 * with ResultFunction and ErrorFunction and passes the Flowable to subscribeWithLogging with a
 * CallbackObserver wrapping the caller's callback. The returned ResourceSubscriber is what the
 * caller keeps to dispose the request. Both login paths stamp the returned LoginInfo with an
 * account id and a role before it reaches the callback.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.rx.network.ResultException;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.contract.LoginViewContract;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

public class AccountRepository extends SessionRepository implements LoginViewContract.Model {
    public AccountRepository(Context context) {
        super(context);
    }

    /**
     * Logs in with name and password and accepts the reply only when it carries LoginInfo with a
     * non-empty token. Otherwise the stream fails with ApiException code "1004", which wraps the
     * whole reply in a ResultException. Because that check sits after onErrorResumeNext, its error
     * goes straight to the CallbackObserver and not through ErrorFunction.
     */
    @Override
    public ResourceSubscriber loginRequest(final String loginName,
                            String password,
                            ResponseCallback<BaseResult<LoginInfo>> callback) {
        Flowable<BaseResult<LoginInfo>> result = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .login(loginName, password)
                .map(new ResultFunction<>())
                .onErrorResumeNext(new ErrorFunction<LoginInfo>())
                .flatMap(new Function<BaseResult<LoginInfo>, Flowable<BaseResult<LoginInfo>>>() {
                    @Override
                    public Flowable<BaseResult<LoginInfo>> apply(BaseResult<LoginInfo> baseResult) throws Exception {
                        if (baseResult.data == null
                                || TextUtils.isEmpty(baseResult.data.getToken())) {
                            return Flowable.error(new ApiException("1004", new ResultException(baseResult)));
                        } else {
                            // On success the account id currently held by SessionManager is copied
                            // into the result as tmpAcc, and the name the user typed is kept as
                            // loginName, so the caller gets a USER-role record.
                            String tmpAcc = SessionManager.getInstance(getContext()).getAccountId();
                            baseResult.data.setTmpAcc(tmpAcc);
                            baseResult.data.setLoginName(loginName);
                            baseResult.data.setRole(LoginInfo.ROLE.USER);
                            return Flowable.just(baseResult);
                        }
                    }
                });
        return subscribeWithLogging(result, new CallbackObserver<BaseResult<LoginInfo>>(callback));
    }

    /**
     * Sends the API's logout request and passes its BaseResult of String to the callback after
     * ResultFunction and ErrorFunction; no stored session state is touched here.
     */
    @Override
    public ResourceSubscriber fetchCaptcha(ResponseCallback<BaseResult<String>> callback) {
        Flowable<BaseResult<String>> source = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .logout()
                .map(new ResultFunction())
                .onErrorResumeNext(new ErrorFunction());
        return subscribeWithLogging(source, new CallbackObserver<BaseResult<String>>(callback));
    }

    /**
     * Produces a guest LoginInfo in two steps: resolve an account id, then log in anonymously with
     * it. getAccountId() is read once when this method runs, not when the stream is subscribed, so
     * an id stored afterwards is not seen by a stream already built.
     */
    @Override
    public ResourceSubscriber fetchUserInfo(ResponseCallback<BaseResult<LoginInfo>> callback) {
        Flowable<BaseResult<LoginInfo>> source = Flowable.just(getAccountId())
                .flatMap(new Function<String, Flowable<String>>() {
                    @Override
                    public Flowable<String> apply(String id) throws Exception {
                        Flowable<String> result;
                        // Without a stored account a temporary one is requested
                        if (TextUtils.isEmpty(id)) {
                            // MapValueFunction reduces the registration reply to its "tmpAcc"
                            // value, which becomes the id for the next step; for example an empty
                            // stored id leads to registerAnonymously, while a non-empty one is
                            // passed on unchanged.
                            result = ApiServiceFactory.INSTANCE.create(context,
                                    "https://qbank-api.example/exam-c/", QbankApi.class)
                                    .registerAnonymously()
                                    .map(new MapValueFunction("tmpAcc"))
                                    .onErrorResumeNext(new ErrorFunction());
                        } else {
                            result = Flowable.just(id);
                        }
                        return result;
                    }
                })
                .flatMap(new Function<String, Flowable<BaseResult<LoginInfo>>>() {
                    @Override
                    public Flowable<BaseResult<LoginInfo>> apply(String id) throws Exception {
                        // Zipping the single id with the login reply pairs them into one emission.
                        // The result appears once the anonymous login answers, and if the login
                        // side emits no item, zip emits none either.
                        Flowable<String> id1 = Flowable.just(id);
                        Flowable<BaseResult<LoginInfo>> guestInfo = ApiServiceFactory.INSTANCE
                                .create(context, "https://qbank-api.example/exam-c/", QbankApi.class)
                                .loginAnonymously(id)
                                .map(new ResultFunction())
                                .onErrorResumeNext(new ErrorFunction<LoginInfo>());
                        return Flowable.zip(id1, guestInfo, new io.reactivex.functions.BiFunction<String, BaseResult<LoginInfo>, BaseResult<LoginInfo>>() {
                            @Override
                            public BaseResult<LoginInfo> apply(String s, BaseResult<LoginInfo> result) throws Exception {
                                // The id is written as tmpAcc and the role set to GUEST only when
                                // the reply carries data; a reply without data reaches the
                                // callback unchanged.
                                if (result.data != null) {
                                    result.data.setTmpAcc(s);
                                    result.data.setRole(LoginInfo.ROLE.GUEST);
                                }
                                return result;
                            }
                        });
                    }
                });
        return subscribeWithLogging(source, new CallbackObserver<BaseResult<LoginInfo>>(callback));
    }
}
