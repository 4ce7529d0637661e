/*
 * Account repository that combines a SessionManager store with remote API calls. Saving, reading
 * and clearing login info all go through the session object. fetchAccountInfo requests user data
 * and a user report at the same time and merges them into one AccountInfo. login runs a two-stage
 * pipeline. First, an avatar given as a local path is uploaded and replaced by the upload's
 * result. Then fields that match the old login info are set to null before the update request.
 * Both network methods return the ResourceSubscriber for the running subscription, so a caller can
 * dispose it.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.webkit.URLUtil;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.bean.note.FileUploadTask;
import com.melsanor.qbank.contract.LoginContract;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

public class AccountImpl extends BaseRepository implements LoginContract.LoginModel {

    /**
     * One SessionManager instance, taken from getInstance with this repository's context, backs
     * all three session methods.
     */
    private final SessionManager session;

    public AccountImpl(Context context) {
        super(context);
        session = SessionManager.getInstance(context);
    }

    @Override
    public void saveLoginInfo(LoginInfo info) {
        session.setAccountInfo(info);
    }

    @Override
    public void logout() {
        // Logging out calls refresh on the session; this class keeps no account state of its own
        // to clear.
        session.refresh();
    }

    @Override
    public LoginInfo getLoginInfo() {
        return session.getAccountInfo();
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchAccountInfo(ResponseCallback<AccountInfo> callback) {
        // Two separate requests are built, one for user data and one for the report, and each
        // unwraps its result and maps errors on its own.
        Flowable<AccountInfo> userInfo = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://api.qbank.example/ntce-c/", QbankApi.class)
                .getUserData()
                .map(new ResultDataFunction())
                .onErrorResumeNext(new ErrorFunction());
        Flowable<UserReport> reportFlowable = ApiServiceFactory.INSTANCE.create(getContext(),
                "https://api.qbank.example/ntce-c/", QbankApi.class)
                .getReportData()
                .map(new ResultDataFunction())
                .onErrorResumeNext(new ErrorFunction());
        // zip waits for one item from each request and pairs them, so the callback gets a single
        // AccountInfo. If either request fails, the zipped stream fails as well.
        Flowable<AccountInfo> zip = Flowable.zip(userInfo, reportFlowable, new io.reactivex.functions.BiFunction<AccountInfo, UserReport,
                AccountInfo>() {

            @Override
            public AccountInfo apply(AccountInfo info, UserReport report) throws Exception {
                // The report is attached to the AccountInfo object that was received, and that
                // same object is returned.
                info.setUserReport(report);
                return info;
            }
        });
        return subscribeWithLogging(zip, new CallbackObserver<>(callback));
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber login(String nickname, String avatarUrl, int sex, LoginInfo info,
                               ResponseCallback<AccountInfo> callback) {
        // All inputs go into one mutable map, so each flatMap stage can read them by key and
        // change the avatar entry in place.
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("avatarUrl", avatarUrl);
        params.put("sex", sex);
        // oldInfo may be null; the second stage then sends every field unchanged.
        params.put("oldInfo", info);

        Flowable<AccountInfo> flowable = Flowable.just(params)
                .flatMap(new io.reactivex.functions.Function<Map<String, Object>, Flowable<Map<String, Object>>>() {

                    @Override
                    public Flowable<Map<String, Object>> apply(Map<String, Object> params) throws Exception {
                        String avatarUrl = (String) params.get("avatarUrl");
                        Flowable<Map<String, Object>> flowable;
                        // A network URL is already hosted and passes through unchanged, as does no
                        // avatar at all. Anything else is treated as a local file and uploaded first.
                        if (avatarUrl == null || URLUtil.isNetworkUrl(avatarUrl)) {
                            flowable = Flowable.just(params);
                        } else {
                            // The task is built from the local path, and its own flowable performs
                            // the upload.
                            final FileUploadTask task = new FileUploadTask(getContext(), avatarUrl);
                            // Zipping with the upload holds back the map until the upload emits,
                            // so the update request never goes out with the local path.
                            flowable = Flowable.zip(Flowable.just(params),
                                    task.toFlowable(getContext()),
                                    new io.reactivex.functions.BiFunction<Map<String, Object>, FileUploadTask,
                                            Map<String, Object>>() {

                                        @Override
                                        public Map<String, Object> apply(Map<String, Object> map,
                                                FileUploadTask task2) throws Exception {
                                            // The avatarUrl entry is overwritten with
                                            // task.getWeb(), so the next stage reads that value
                                            // instead of the local path.
                                            map.put("avatarUrl", task.getWeb());
                                            return map;
                                        }

                                    });
                        }
                        return flowable;
                    }
                }).flatMap(new io.reactivex.functions.Function<Map<String, Object>, Flowable<AccountInfo>>() {

                    @Override
                    public Flowable<AccountInfo> apply(Map<String, Object> params) throws Exception {
                        LoginInfo oldInfo = (LoginInfo) params.get("oldInfo");
                        // sex was stored as a primitive int and autoboxed, so it is non-null here
                        // and the intValue call below is allowed.
                        Integer sex = (Integer) params.get("sex");
                        String nickname = (String) params.get("nickname");
                        String avatarUrl = (String) params.get("avatarUrl");

                        // 上传修改过的信息，未修改过的字段为null
                        if (oldInfo != null) {
                            // Example: with old sex 1 and new sex 1, sex becomes null; with new
                            // sex 2 it stays 2.
                            if (sex.intValue() == oldInfo.getSex()) {
                                sex = null;
                            }
                            // A null nickname stays null; a nickname equal to the stored one is
                            // cleared too.
                            if (nickname != null && nickname.equals(oldInfo.getNickname())) {
                                nickname = null;
                            }
                            // The comparison uses the uploaded value from the first stage, so a
                            // freshly uploaded avatar is compared by that value, not by the local
                            // path.
                            if (avatarUrl != null && avatarUrl.equals(oldInfo.getAvatarUrl())) {
                                avatarUrl = null;
                            }
                        }

                        // The update is built after the comparison above, so the request gets the
                        // already-nulled values.
                        return ApiServiceFactory.INSTANCE.create(getContext(),
                                "https://api.qbank.example/ntce-c/", QbankApi.class)
                                .updateUserData(nickname, avatarUrl, sex)
                                .map(new ResultDataFunction())
                                .onErrorResumeNext(new ErrorFunction());
                    }
                });
        return subscribeWithLogging(flowable, new CallbackObserver<AccountInfo>(callback));
    }
}
