/*
 * Builds the list behind the "mine" menu from eleven fixed entries. Each entry passes through
 * flatMap, which matches it by its localized title and then keeps it as is, fills in a subtitle or
 * data, or drops it by returning an empty stream. Some branches read session state from
 * SessionManager, some call the API, and two read the key/value config inherited from
 * ConfigRepository. The localData flag chooses between the cached account and a server fetch for
 * the credit and report entries. toList gathers the surviving entries into one list for the
 * callback.
 */
package com.melsanor.qbank.repository;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.PageWithTotal;
import com.melsanor.qbank.bean.Reward;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.bean.event.UserEvent;
import com.melsanor.qbank.contract.MenuContract;
import com.melsanor.qbank.utils.SessionManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineMenuLoader extends ConfigRepository implements MenuContract.Model {

    public MineMenuLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchMenu(boolean localData, ResponseCallback<List<MenuInfo>> callback) {
        // The entries are emitted in the order they are added here. Later branches identify an
        // entry by comparing title text, so two string resources with the same text would both
        // fall into the first branch that matches.
        final Flowable<MenuInfo> menu = Flowable.fromIterable(new ArrayList<MenuInfo>() {
            {
                add(new MenuInfo(getContext().getString(R.string.mine_menu_title_0), 2));
                add(new MenuInfo(8, getContext().getString(R.string.mine_menu_title_8), 1, R.drawable.ic_mine_menu_8));
                add(new MenuInfo(10, getContext().getString(R.string.mine_menu_title_10), 1, R.drawable.ic_mine_menu_10));
                add(new MenuInfo(6, getContext().getString(R.string.mine_menu_title_6), 1, R.drawable.ic_mine_menu_6));
                add(new MenuInfo(1, getContext().getString(R.string.mine_menu_title_1), 1, R.drawable.ic_mine_menu_1));
                add(new MenuInfo(2, getContext().getString(R.string.mine_menu_title_2), 1, R.drawable.ic_mine_menu_2));
                add(new MenuInfo(9, getContext().getString(R.string.mine_menu_title_9), 1, R.drawable.ic_mine_menu_9));
                add(new MenuInfo(7, getContext().getString(R.string.mine_menu_title_7), 1, R.drawable.ic_mine_menu_7));
                add(new MenuInfo(3, getContext().getString(R.string.mine_menu_title_3), 1, R.drawable.ic_mine_menu_3));
                add(new MenuInfo(4, getContext().getString(R.string.mine_menu_title_4), 1, R.drawable.ic_mine_menu_4));
                add(new MenuInfo(5, getContext().getString(R.string.mine_menu_title_5), 1, R.drawable.ic_mine_menu_5));
            }
        });
        // Each entry is resolved on its own; entries resolved to an empty stream are left out of the menu.
        return subscribeWithLogging(menu.flatMap(new Function<MenuInfo, Flowable<MenuInfo>>() {
            @Override
            public Flowable<MenuInfo> apply(final MenuInfo info) throws Exception {
                // The session and its cached account are read once for each entry when that entry
                // reaches the flatMap.
                final SessionManager sm = SessionManager.getInstance(getContext());
                final LoginInfo account = sm.getAccountInfo();
                // The title_2 entry is always kept; its subtitle is the account's exam city name,
                // or "" when there is no account or no city.
                if (getContext().getString(R.string.mine_menu_title_2).equals(info.title)) {
                    info.setSubTitle(account != null && !TextUtils.isEmpty(account.getExamCityName()) ? account.getExamCityName() : "");
                    return Flowable.just(info);
                } else if (getContext().getString(R.string.mine_menu_title_6).equals(info.title)) {
                    // Requests page 1 with size 1 only to learn whether at least one reward
                    // exists. The title_6 entry is kept when a record comes back and dropped when
                    // the page is empty or null, or when the request fails.
                    return ApiServiceFactory.INSTANCE.create(getContext(), "https://api.exam.example/api-c/", QbankApi.class)
                            .getRewardList(1, 1)
                            .map(new ResultDataFunction<>())
                            .flatMap(new Function<PageWithTotal<Reward>, Flowable<MenuInfo>>() {
                                @Override
                                public Flowable<MenuInfo> apply(PageWithTotal<Reward> total) throws Exception {
                                    if (total != null && total.records != null && !total.records.isEmpty()) {
                                        return Flowable.just(info);
                                    }
                                    return Flowable.empty();
                                }
                            })
                            .onErrorResumeNext(new Function<Throwable, Flowable<? extends MenuInfo>>() {
                                @Override
                                public Flowable<? extends MenuInfo> apply(Throwable e) throws Exception {
                                    return Flowable.empty();
                                }
                            });
                } else if (getContext().getString(R.string.mine_menu_title_10).equals(info.title)) {
                    System.out.println("====我的问答");
                    return Flowable.just(info);
                } else if (getContext().getString(R.string.mine_menu_title_8).equals(info.title)) {
                    // The title_8 entry needs a logged-in, non-guest account. Otherwise it is
                    // dropped outright, and neither the cached account nor the server is
                    // consulted.
                    return sm.isLoggedIn() && sm.getAccountInfo() != null && sm.getAccountInfo().getRole() != LoginInfo.ROLE.GUEST ?
                            Flowable.just(localData).flatMap(new Function<Boolean, Flowable<AccountInfo>>() {
                                @Override
                                public Flowable<AccountInfo> apply(Boolean aBoolean) throws Exception {
                                    // With local data the cached account is used. If it is
                                    // missing, the stream is empty, so the flatMap below never
                                    // runs and the entry is dropped.
                                    if (aBoolean) {
                                        LogFacade.debug("使用本地用户信息");
                                        SessionManager sm = SessionManager.getInstance(getContext());
                                        return sm.getAccountInfo() != null ?
                                                Flowable.just(sm.getAccountInfo())
                                                : Flowable.empty();
                                    } else {
                                        LogFacade.debug("使用服务器用户信息");
                                        // Without local data the server account is fetched. A
                                        // request error resumes as an empty stream, which also
                                        // drops the entry rather than failing the whole menu.
                                        return ApiServiceFactory.INSTANCE.create(getContext(), "https://api.exam.example/api-c/", QbankApi.class).getUserData()
                                                .map(new ResultDataFunction<>())
                                                .doOnNext(new Consumer<AccountInfo>() {
                                                    @Override
                                                    public void accept(AccountInfo accountInfo) throws Exception {
                                                        SessionManager sm = SessionManager.getInstance(getContext());
                                                        LoginInfo account = sm.getAccountInfo();
                                                        if (accountInfo != null && account != null) {
                                                            // The server data is merged only when its uid
                                                            // matches the cached account, so a session that
                                                            // changed meanwhile keeps its own data. The merged
                                                            // account is saved and then announced on RxBus as a
                                                            // UserEvent.
                                                            if (accountInfo.getUid().equals(account.getUid())) {
                                                                account.initWith(accountInfo, false);
                                                                sm.setAccountInfo(account);
                                                                RxBus.getDefault().post(new UserEvent(account));
                                                            }
                                                        }
                                                    }
                                                })
                                                .onErrorResumeNext(new Function<Throwable, Flowable<? extends AccountInfo>>() {
                                                    @Override
                                                    public Flowable<? extends AccountInfo> apply(Throwable e) throws Exception {
                                                        return Flowable.empty();
                                                    }
                                                });
                                    }
                                }
                            })
                                    .flatMap(new Function<AccountInfo, Flowable<MenuInfo>>() {
                                        @Override
                                        public Flowable<MenuInfo> apply(AccountInfo accountInfo) throws Exception {
                                            // The credit becomes the subtitle through string
                                            // concatenation, for example 120 gives "120"; a null
                                            // credit gives "".
                                            if (accountInfo.getCredit() != null) {
                                                info.setSubTitle("" + accountInfo.getCredit());
                                            } else {
                                                info.setSubTitle("");
                                            }
                                            return Flowable.just(info);
                                        }
                                    }) : Flowable.empty();
                } else if (getContext().getString(R.string.mine_menu_title_0).equals(info.title)) {
                    // The title_0 entry is zipped with one UserReport, which is stored as the
                    // entry's data. The local path and the server-error path both fall back to a
                    // new UserReport, so on those paths the entry is kept even without a real
                    // report.
                    return Flowable.zip(Flowable.just(info),
                            Flowable.just(localData)
                                    .flatMap(new Function<Boolean, Flowable<UserReport>>() {
                                        @Override
                                        public Flowable<UserReport> apply(Boolean aBoolean) throws Exception {
                                            // Reads the captured localData instead of the aBoolean
                                            // argument; both carry the same value because the
                                            // stream starts from Flowable.just(localData).
                                            if (localData) {
                                                LogFacade.debug("使用本地用户信息:用户报告");
                                                SessionManager sm = SessionManager.getInstance(getContext());
                                                return sm.isLoggedIn()
                                                        && sm.getAccountInfo() != null
                                                        && sm.getAccountInfo().getUserReport() != null ?
                                                        Flowable.just(sm.getAccountInfo().getUserReport())
                                                        : Flowable.just(new UserReport());
                                            } else {
                                                LogFacade.debug("使用服务器用户信息:用户报告");
                                                return ApiServiceFactory.INSTANCE.create(getContext(), "https://api.exam.example/api-c/", QbankApi.class).getReportData()
                                                        .map(new ResultDataFunction<>())
                                                        .doOnNext(new Consumer<UserReport>() {
                                                            @Override
                                                            public void accept(UserReport userReport) throws Exception {
                                                                SessionManager sm = SessionManager.getInstance(getContext());
                                                                LoginInfo account = sm.getAccountInfo();
                                                                // A fetched report is written back into the cached
                                                                // account only when an account exists; otherwise it
                                                                // is used for this menu alone.
                                                                if (account != null) {
                                                                    account.setUserReport(userReport);
                                                                    sm.setAccountInfo(account);
                                                                }
                                                            }
                                                        })
                                                        .onErrorResumeNext(new Function<Throwable, Flowable<? extends UserReport>>() {
                                                            @Override
                                                            public Flowable<? extends UserReport> apply(Throwable e) throws Exception {
                                                                return Flowable.just(new UserReport());
                                                            }
                                                        });
                                            }
                                        }
                                    }),
                            new io.reactivex.functions.BiFunction<MenuInfo, UserReport, MenuInfo>() {
                                @Override
                                public MenuInfo apply(MenuInfo menuInfo, UserReport userReport) throws Exception {
                                    menuInfo.setData(userReport);
                                    return menuInfo;
                                }
                            });
                } else if (getContext().getString(R.string.mine_menu_title_7).equals(info.title)) {
                    Map<String, String> config = getConfig();
                    if (config != null) {
                        String showStatus = config.get("teacher_showStatus");
                        String url = config.get("teacher_url");
                        if ("1".equals(showStatus) && URLUtil.isNetworkUrl(url)) {
                            info.setData(config.get("teacher_url"));
                            return Flowable.just(info);
                        } else {
                            return Flowable.empty();
                        }
                    } else {
                        // When no config is cached, the same check runs on whatever
                        // observeDefaults emits; if it emits nothing, the entry is dropped.
                        return observeDefaults()
                                .flatMap(new Function<Map<String, String>, Flowable<MenuInfo>>() {
                                    @Override
                                    public Flowable<MenuInfo> apply(Map<String, String> config) throws Exception {
                                        String showStatus = config.get("teacher_showStatus");
                                        String url = config.get("teacher_url");
                                        if ("1".equals(showStatus) && URLUtil.isNetworkUrl(url)) {
                                            info.setData(config.get("teacher_url"));
                                            return Flowable.just(info);
                                        } else {
                                            return Flowable.empty();
                                        }
                                    }
                                });
                    }
                } else if (getContext().getString(R.string.mine_menu_title_9).equals(info.title)) {
                    // The title_9 entry applies the College_showStatus and College_url checks,
                    // which mirror the teacher ones. It also requires a logged-in, non-guest
                    // account first; otherwise it is dropped before any config is read.
                    if (sm.isLoggedIn()
                            && sm.getAccountInfo() != null
                            && sm.getAccountInfo().getRole() != LoginInfo.ROLE.GUEST) {
                        Map<String, String> config = getConfig();
                        if (config != null) {
                            String showStatus = config.get("College_showStatus");
                            String url = config.get("College_url");
                            if ("1".equals(showStatus) && URLUtil.isNetworkUrl(url)) {
                                info.setData(config.get("College_url"));
                                return Flowable.just(info);
                            } else {
                                return Flowable.empty();
                            }

                        } else {
                            return observeDefaults()
                                    .flatMap(new Function<Map<String, String>, Flowable<MenuInfo>>() {
                                        @Override
                                        public Flowable<MenuInfo> apply(Map<String, String> config) throws Exception {
                                            String showStatus = config.get("College_showStatus");
                                            String url = config.get("College_url");
                                            if ("1".equals(showStatus) && URLUtil.isNetworkUrl(url)) {
                                                info.setData(config.get("College_url"));
                                                return Flowable.just(info);
                                            } else {
                                                return Flowable.empty();
                                            }
                                        }
                                    });
                        }
                    } else {
                        return Flowable.empty();
                    }
                } else {
                    // Entries with no branch of their own (title_1, title_3, title_4, title_5)
                    // pass through unchanged.
                    return Flowable.just(info);
                }
            }
        }).toList().toFlowable(), new CallbackObserver<>(callback));
    }
}
