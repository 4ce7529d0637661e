/*
 * Has the shape of an RxJava retryWhen handler. It maps the stream of request errors to a stream
 * whose items mean "retry" and whose errors end the retry. Only an ApiException with code "1004"
 * is acted on. For it, the session is refreshed and an INVALID login event is posted. Then either
 * the UI is asked to run the login flow and the first LoginRetryEvent is awaited, or a guest
 * account id is taken from the session, or registered when none is stored, and logged in
 * anonymously. A successful guest login is stored in the session and posted as LOGIN. Every other
 * error, and every failed or cancelled path, is passed on as an error.
 */
package com.melsanor.qbank.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultException;
import com.welbefen.lib.rx.network.ResultFunction;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.event.LoginRetryEvent;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LoginRetryHandler implements Function<Flowable<Throwable>, Flowable<LoginEvent>> {

    /**
     * Source of role, account id and context. Both refresh and setAccountInfo change its state
     * during recovery.
     */
    private final SessionManager session;
    private final Context context;

    public LoginRetryHandler(SessionManager session) {
        this.session = session;
        // Context for building the API service, read from the session once.
        this.context = session.getContext();
    }

    /**
     * flatMap gives each error its own recovery stream, so recoveries for overlapping errors can
     * run at the same time.
     */
    @Override public Flowable<LoginEvent> apply(@NonNull Flowable<Throwable> errors) throws Exception {
        return errors.flatMap(new Function<Throwable, Flowable<LoginEvent>>() {

            @Override public Flowable<LoginEvent> apply(@NonNull Throwable error) throws Exception {
                //过滤出无效登录重试描述
                if (error instanceof ApiException && "1004".equals(((ApiException) error).getCode())) {
                    // The refresh and the INVALID post happen before needsRelogin is evaluated
                    // below. The role and account id it reads are therefore those after the
                    // refresh.
                    session.refresh();

                    LoginEvent loginEvent = new LoginEvent(LoginEvent.EventType.INVALID);
                    RxBus.getDefault().post(loginEvent);

                    //根据当前身份决定进入登录模块还是登录临时账号
                    return Flowable.just(needsRelogin())
                            .flatMap(new Function<Boolean, Flowable<LoginEvent>>() {

                                // true leads to the interactive login flow, false to the guest
                                // account path.
                                @Override
                                public Flowable<LoginEvent> apply(@NonNull Boolean needsRelogin) throws Exception {
                                    //用户尚未登录，跳转登录界面
                                    if(needsRelogin) {
                                        //登录注册流程
                                        Bundle bundle = new Bundle();
                                        //添加参数，用于统一标识该次登录
                                        bundle.putString("KEY_OBSERVABLE", LoginRetryHandler.class.getSimpleName());

                                        LoginEvent loginEvent = new LoginEvent(LoginEvent.EventType.NONE, bundle);
                                        // After the NONE event is posted, only the first
                                        // LoginRetryEvent to arrive is handled, on the io
                                        // scheduler. take(1) then ends the bus subscription, and
                                        // DROP discards items the downstream cannot accept.
                                        RxBus.getDefault().post(loginEvent);
                                        //监听登录重试事件
                                        return RxBus.getDefault().toObservable(LoginRetryEvent.class)
                                                .take(1)
                                                .observeOn(Schedulers.io())
                                                .toFlowable(BackpressureStrategy.DROP)
                                                .flatMap(new Function<LoginRetryEvent, Flowable<LoginEvent>>() {

                                                    @Override
                                                    public Flowable<LoginEvent> apply(
                                                            @NonNull LoginRetryEvent loginRetryEvent)
                                                            throws Exception {
                                                        LoginEvent loginEvent = loginRetryEvent.getEvent();
                                                        //登录回调结果：登录成功、（重新）登录成功、取消登录
                                                        switch (loginEvent.eventType) {
                                                            // LOGIN or USER_CHANGE emits the event as an item,
                                                            // which under retryWhen resubscribes the failed
                                                            // request.
                                                            case LOGIN:
                                                            case USER_CHANGE:
                                                                return Flowable.just(loginEvent);
                                                            case LOGIN_CANCEL:
                                                                // The cast holds because this branch is reached only
                                                                // for an ApiException. The original exception object
                                                                // is changed in place to code "1007" with the
                                                                // message "请登录", so any other holder of it sees the
                                                                // new values.
                                                                ApiException apiException = (ApiException) error;
                                                                apiException.setCode("1007");
                                                                apiException.setMsg("请登录");
                                                                return Flowable.error(apiException);
                                                        }
                                                        // Any other event type ends the retry with the
                                                        // original error.
                                                        return Flowable.error(error);
                                                    }
                                                });
                                    } else {
                                        //取出临时账号，为空时先注册临时账号
                                        Flowable<String> resultObservable = Flowable
                                                .just(session.getAccountId())
                                                .flatMap(new Function<String, Flowable<String>>() {

                                                    // Yields the stored guest account id when it is
                                                    // non-empty. Otherwise it registers a new guest
                                                    // account and maps the response with
                                                    // MapValueFunction("tmpAcc"), with errors converted
                                                    // by ErrorFunction.
                                                    @Override
                                                    public Flowable<String> apply(
                                                            @NonNull String tmpAccount) throws Exception {
                                                        //创建临时账号并登录
                                                        if (TextUtils.isEmpty(tmpAccount)) {
                                                            LogFacade.debug("尚未注册临时账号");
                                                            //临时用户未注册
                                                            return ApiServiceFactory.INSTANCE
                                                                    .create(
                                                                            context,
                                                                            "https://api.example/",
                                                                            QbankApi.class)
                                                                    .registerAnonymously()
                                                                    .map(new MapValueFunction("tmpAcc"))
                                                                    .onErrorResumeNext(new ErrorFunction());
                                                        } else {
                                                            //不为空，返回临时账号
                                                            return Flowable.just(tmpAccount);
                                                        }
                                                    }
                                                });

                                        //登录临时账户
                                        return resultObservable.flatMap(new Function<String,
                                                Flowable<LoginEvent>>() {

                                                    @Override
                                                    public Flowable<LoginEvent> apply(
                                                            @NonNull String tmpAccount) throws Exception {
                                                        LogFacade.debug("登录临时账号：" + tmpAccount);

                                                        // zip pairs the single account id with the one login
                                                        // response so the id can be written into the
                                                        // LoginInfo. A response with null data passes
                                                        // through unchanged, and an error from the login
                                                        // call surfaces as zip's error.
                                                        Flowable<BaseResult<LoginInfo>> zipResult = Flowable
                                                                .zip(Flowable.just(
                                                                        tmpAccount),

                                                                        //登录结果
                                                                        ApiServiceFactory.INSTANCE
                                                                                .create(
                                                                                        context,
                                                                                        "https://api.example/",
                                                                                        QbankApi.class)
                                                                                .loginAnonymously(tmpAccount)
                                                                                .map(new ResultFunction<BaseResult<LoginInfo>>())
                                                                                .onErrorResumeNext(new ErrorFunction()),
                                                                        //将临时账号写入登录结果
                                                                        new BiFunction<
                                                                                String,
                                                                                BaseResult<
                                                                                        LoginInfo>,
                                                                                BaseResult<
                                                                                        LoginInfo>>() {

                                                                            @Override
                                                                            public BaseResult<
                                                                                    LoginInfo
                                                                            > apply(
                                                                                    @NonNull String tmpAccount,
                                                                                    @NonNull BaseResult<
                                                                                            LoginInfo
                                                                                    > result)
                                                                                    throws Exception {
                                                                                if (result.data
                                                                                        != null) {
                                                                                    result.data
                                                                                            .setTmpAcc(tmpAccount);
                                                                                }
                                                                                return result;
                                                                            }
                                                                        });

                                                        return zipResult.flatMap(new Function<BaseResult<LoginInfo>, Flowable<LoginEvent>>() {
                                                            @Override public Flowable<LoginEvent> apply(
                                                                    @NonNull BaseResult<LoginInfo> result)
                                                                    throws Exception {
                                                                // Success needs both data and a non-empty token. The
                                                                // role is forced to GUEST before the info is stored
                                                                // in the session. Otherwise a new ApiException with
                                                                // code "1004" wraps the result and ends the retry.
                                                                if (result.data != null && !TextUtils.isEmpty(result.data.getToken())) {
                                                                    //放入新的令牌，成功登录
                                                                    result.data.setRole(LoginInfo.ROLE.GUEST);
                                                                    session.setAccountInfo(result.data);

                                                                    // The same LOGIN event is both posted on the bus and
                                                                    // emitted. Bus listeners, such as the reward list's
                                                                    // login handler, reload, while the emitted item
                                                                    // retries the failed request.
                                                                    LoginEvent loginEvent = new LoginEvent(LoginEvent.EventType.LOGIN, result.data);

                                                                    //发送登录成功事件
                                                                    RxBus.getDefault().post(loginEvent);

                                                                    return Flowable.just(loginEvent);
                                                                } else {
                                                                    //原始token无法续租
                                                                    return Flowable.error(new ApiException("1004", new ResultException(result)));
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                    }

                                }

                            });
                }
                // Any error that is not an ApiException with code "1004" is passed on unchanged,
                // ending the retry.
                return Flowable.error(error);
            }

        });
    }

    /**
     * 重新登录：
     * 1、当前是游客，但未拥有临时账号
     * 2、当前是正式用户
     */
    private boolean needsRelogin() {
        // Example: GUEST with an empty account id gives true, GUEST with an id gives false, and
        // USER gives true. Any other role gives false and takes the guest path.
        return (session.getRole() == LoginInfo.ROLE.GUEST && TextUtils.isEmpty(
                session.getAccountId())) || (session.getRole() == LoginInfo.ROLE.USER);
    }
}
