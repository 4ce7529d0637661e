/*
 * Contract for the signed-in session: identity, role, token and account info, plus clear and
 * refresh, and permission checks for each Operator.OP.
 */
package com.melsanor.qbank.common;

import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.sys.Operator;

public interface LoginSession {
    String getLoginName();

    String getAccountId();

    LoginInfo.ROLE getRole();

    String getToken();

    boolean isLoggedIn();

    LoginInfo getAccountInfo();

    void setAccountInfo(LoginInfo accountInfo);

    void clear();

    void refresh();

    boolean canRead(Operator.OP op);

    boolean canWrite(Operator.OP op);

    boolean canExecute(Operator.OP op);
}
