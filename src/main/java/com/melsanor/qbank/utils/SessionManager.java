/*
 * Keeps the login state. The current LoginInfo is cached in a static field and stored, serialized,
 * in preferences under LOGIN_INFO, with the login name stored separately under LOGIN_NAME. Reads
 * fall back to preferences when the cache is empty, and changes to the token are mirrored into
 * HeaderInterceptor. The user counts as logged in while the token is non-empty. Permission checks
 * combine the role, which is GUEST when no account info exists, with Operator rules.
 */
package com.melsanor.qbank.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.util.ObjectSerializer;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.network.HeaderInterceptor;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.common.LoginSession;

/**
 * 登录管理类(管理登录态)
 */
public class SessionManager implements LoginSession{

    private static volatile SessionManager instance=null;

    private Context context;
    /**
     * Static, so every instance shares one cached account; null means preferences must be read.
     */
    private static volatile LoginInfo loginInfo;
    private PreferenceHelper store;

    /**
     * The preference store is created on first use from the held context, unless one was injected
     * through setStore.
     */
    public PreferenceHelper getStore() {
        if (store == null) {
            store = new PreferenceHelper(getContext());
        }
        return store;
    }

    public void setStore(PreferenceHelper store) {
        this.store = store;
    }


    public SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Creates one shared instance lazily with double-checked locking; the context is used only on
     * the first call.
     */
    public static SessionManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(appContext);
                }
            }
        }
        return instance;
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * 获取账户信息
     */
    @Override
    public LoginInfo getAccountInfo() {

        if (loginInfo != null) {
            return loginInfo;
        } else {
            // On a cache miss the deserialized value is cached, whatever it is; if it is null,
            // later calls read preferences again.
            Object info = ObjectSerializer.deserialize(getStore().get("LOGIN_INFO"));
            loginInfo = (LoginInfo) info;
            return loginInfo;
        }
    }

    /**
     * 登陆名
     */
    @Override
    public String getLoginName() {
        return (String) ObjectSerializer.deserialize(getStore().get("LOGIN_NAME"));
    }


    @Override
    public LoginInfo.ROLE getRole() {
        LoginInfo loginfo = getAccountInfo();
        LoginInfo.ROLE role=LoginInfo.ROLE.GUEST;
        return loginfo != null ? loginfo.getRole() : role;
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in only while a token is present, so both refresh and clear log the user out.
        return !TextUtils.isEmpty(getToken());
    }


    @Override
    public void setAccountInfo(LoginInfo info) {
        // Updates the cache, both stored keys and the header token together; info must be
        // non-null.
        loginInfo = info;
        getStore().put("LOGIN_INFO", ObjectSerializer.serialize(info));
        //登录名查询快捷方式
        getStore().put("LOGIN_NAME", ObjectSerializer.serialize(info.getLoginName()));
        HeaderInterceptor.setToken(info.token);
    }


    @Override
    public String getToken() {
        if (loginInfo != null) {
            return loginInfo.getToken();
        } else {
            // Cache miss: if no stored account is found, the key and the header token are also
            // cleared; a found account is cached and its token is pushed to the header.
            Object info = ObjectSerializer.deserialize(getStore().get("LOGIN_INFO"));
            if (info == null) {
                getStore().remove("LOGIN_INFO");
                HeaderInterceptor.setToken(null);
                return null;
            } else {
                loginInfo = (LoginInfo) info;
                LogFacade.error("读取登录信息===>" + loginInfo.toString());
                HeaderInterceptor.setToken(loginInfo.getToken());
                return loginInfo.getToken();
            }
        }
    }


    @Override
    public void clear() {
        // LOGIN_NAME is left in place, so getLoginName still returns the last name after clear.
        getStore().remove("LOGIN_INFO");
        HeaderInterceptor.setToken(null);
        loginInfo = null;
    }

    /**
     * 清除token
     */
    @Override
    public void refresh() {
        // Keeps the account but blanks its token and stores it again, so the role and account id
        // survive while isLoggedIn turns false.
        LoginInfo loginInfo=getAccountInfo();
        if (loginInfo!=null){
            loginInfo.setToken("");
            SessionManager.loginInfo=loginInfo;
            setAccountInfo(loginInfo);
        }
        HeaderInterceptor.setToken(null);
    }

    /**
     * 用户id
     */
    @Override
    public String getAccountId() {
        // Returns an empty string rather than null when there is no account or no temporary
        // account value.
        return (getAccountInfo() == null || TextUtils.isEmpty(getAccountInfo().getTmpAcc())) ? "" : getAccountInfo().getTmpAcc();
    }


    /**
     * 根据角色判定是否有权限读xx 无论登录或未登录
     */
    @Override
    public boolean canExecute(Operator.OP op){
        // Delegates to Operator.canRead with the current role and makes no login check, so the
        // stored role still applies after refresh.
        return Operator.canRead(getRole(),op);
    }

    /**
     * 根据角色判定是否有权限写xx 无论登录或未登录
     */
    @Override
    public boolean canRead(Operator.OP op){
        // Delegates to Operator.canWrite with the current role, also without a login check.
        return Operator.canWrite(getRole(),op);
    }

    /**
     * 根据角色判定是否有权限做xx 且需已登录
     */
    @Override
    public boolean canWrite(Operator.OP op){
        // The only one of these three checks that also needs a login: Operator.canExcute must pass
        // and a token must be present.
        return Operator.canExcute(getRole(),op)&&isLoggedIn();
    }
}
