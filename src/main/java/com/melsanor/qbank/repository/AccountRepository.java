package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.rx.network.ApiFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.welbefen.lib.rx.network.ResultException;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.contract.LoginViewContract;
import com.melsanor.qbank.utils.SessionManager;

import io.a.f.h;
import io.a.l_2;
import io.a.o.c_2;

public class AccountRepository extends SessionRepository implements LoginViewContract.Model {
    public AccountRepository(Context context) {
        super(context);
    }

    @Override
    public c_2 loginRequest(final String loginName,
                            String password,
                            ResponseCallback<BaseResult<LoginInfo>> callback) {
        l_2<BaseResult<LoginInfo>> result = ApiFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .loginByPassword(loginName, password)
                .o(new ResultFunction<LoginInfo>())
                .p(new ErrorFunction<LoginInfo>())
                .i(new h<BaseResult<LoginInfo>, l_2<BaseResult<LoginInfo>>>() {
                    @Override
                    public l_2<BaseResult<LoginInfo>> apply(BaseResult<LoginInfo> baseResult) throws Exception {
                        // A reply with no data or an empty token is not passed on as success. An
                        // ApiException with code "1004" is built, wrapping the whole result.
                        if (baseResult.data == null
                                || TextUtils.isEmpty(baseResult.data.getToken())) {
                            return l_2.b(new ApiException("1004", new ResultException(baseResult)));
                        } else {
                            // The account id held before this login is recorded as tmpAcc on the
                            // new info, next to the login name. Role is set to USER only on this
                            // path.
                            String tmpAcc = SessionManager.getInstance(getContext()).getAccountId();
                            baseResult.data.setTmpAcc(tmpAcc);
                            baseResult.data.setLoginName(loginName);
                            baseResult.data.setRole(LoginInfo.ROLE.USER);
                            return l_2.b(baseResult);
                        }
                    }
                });
        return subscribeWithLogging(result, new CallbackObserver<BaseResult<LoginInfo>>(callback));
    }

    @Override
    public c_2 fetchCaptcha(ResponseCallback<BaseResult<String>> callback) {
        l_2<BaseResult<String>> source = ApiFactory.INSTANCE.create(getContext(),
                "https://qbank-api.example/exam-c/", QbankApi.class)
                .getCaptcha()
                .o(new ResultFunction())
                .p(new ErrorFunction());
        return subscribeWithLogging(source, new CallbackObserver<BaseResult<String>>(callback));
    }

    @Override
    public c_2 fetchUserInfo(ResponseCallback<BaseResult<LoginInfo>> callback) {
        l_2<BaseResult<LoginInfo>> source = l_2.b(getAccountId())
                .i(new h<String, l_2<String>>() {
                    @Override
                    public l_2<String> apply(String id) throws Exception {
                        l_2<String> result;
                        // Without a stored account a temporary one is requested
                        if (TextUtils.isEmpty(id)) {
                            result = ApiFactory.INSTANCE.create(context,
                                    "https://qbank-api.example/exam-c/", QbankApi.class)
                                    .createTmpAccount()
                                    .o(new MapValueFunction("tmpAcc"))
                                    .p(new ErrorFunction());
                        } else {
                            result = l_2.b(id);
                        }
                        return result;
                    }
                })
                .i(new h<String, l_2<BaseResult<LoginInfo>>>() {
                    @Override
                    public l_2<BaseResult<LoginInfo>> apply(String id) throws Exception {
                        // The id, whether stored or newly created, is paired with the guest info
                        // so it can be written into tmpAcc.
                        l_2<String> id1 = l_2.b(id);
                        l_2<BaseResult<LoginInfo>> guestInfo = ApiFactory.INSTANCE
                                .create(context, "https://qbank-api.example/exam-c/", QbankApi.class)
                                .getGuestInfo(id)
                                .o(new ResultFunction())
                                .p(new ErrorFunction<LoginInfo>());
                        return l_2.b(id1, guestInfo, new io.a.f.c_2<String, BaseResult<LoginInfo>, BaseResult<LoginInfo>>() {
                            @Override
                            public BaseResult<LoginInfo> apply(String s, BaseResult<LoginInfo> result) throws Exception {
                                // Null data is passed through without tmpAcc or role. Otherwise
                                // the info is always marked GUEST, even when the id came from
                                // storage.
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
