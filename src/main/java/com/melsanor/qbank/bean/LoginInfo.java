/*
 * Extends the account profile with session data: token, guest account, role, a conflict flag,
 * mobile and the chosen exam province and city. initWith refreshes the inherited profile from a
 * fetched AccountInfo and never touches the session fields, so a login keeps its token and role
 * across profile reloads.
 */
package com.melsanor.qbank.bean;

/**
 * 登录信息: the account plus its session (token, guest account tmpAcc, role). Kept serialized by
 * SessionManager.
 */
public class LoginInfo extends AccountInfo {
    /**
     * Roles; a role's value is the bit shift of its permissions in Operator (4 bits each).
     */
    public enum ROLE {
        /**
         * By the shift rule above, GUEST's four bits sit at shifts 0 to 3 and USER's at 4 to 7.
         */
        GUEST(0), USER(4);

        private final int value;

        ROLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String token;
    String tmpAcc;
    ROLE role;
    boolean conflict;
    String mobile;
    /**
     * Boxed so that an exam location not yet chosen stays null instead of 0.
     */
    Long examProvinceId;
    Long examCityId;
    String examCityName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTmpAcc() {
        return tmpAcc;
    }

    public void setTmpAcc(String tmpAcc) {
        this.tmpAcc = tmpAcc;
    }

    public ROLE getRole() {
        return role;
    }

    public void setRole(ROLE role) {
        this.role = role;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Long getExamProvinceId() {
        return examProvinceId;
    }

    public void setExamProvinceId(Long examProvinceId) {
        this.examProvinceId = examProvinceId;
    }

    public Long getExamCityId() {
        return examCityId;
    }

    public void setExamCityId(Long examCityId) {
        this.examCityId = examCityId;
    }

    public String getExamCityName() {
        return examCityName;
    }

    public void setExamCityName(String examCityName) {
        this.examCityName = examCityName;
    }

    /**
     * Copies the server's account data into this login; the study report only when withReport.
     */
    public void initWith(AccountInfo info, boolean withReport) {
        // A null source leaves this login unchanged.
        if (info == null) {
            return;
        }
        uid = info.getUid();
        // Only a non-null login name replaces the held one, so a reply without it keeps the
        // current name; the other fields are overwritten even with null.
        if (info.getLoginName() != null) {
            loginName = info.getLoginName();
        }
        nickname = info.getNickname();
        avatarUrl = info.getAvatarUrl();
        sex = info.getSex();
        credit = info.getCredit();
        vipStatus = info.getVipStatus();
        // Without withReport the report already held stays in place.
        if (withReport) {
            userReport = info.getUserReport();
        }
    }

    @Override
    public String toString() {
        // Role prints by its enum name, e.g. role=USER, and null fields print as null.
        return "LoginInfo{uid='" + uid + "', loginName='" + loginName + "', nickname='" + nickname
                + "', role=" + role + ", tmpAcc='" + tmpAcc + "', token='" + token + "', conflict=" + conflict + "}";
    }
}
