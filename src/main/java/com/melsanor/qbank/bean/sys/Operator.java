/*
 * Decides which roles may read, write or execute each app operation. OP names the operations and
 * maps strings to them. ROLE_POWER stores one int per OP, in which each role gets a group of bits
 * starting at that role's value, filled from the READ, WRITE and EXCUTE flags. canRead, canWrite
 * and canExcute all call getRoleAccess, which shifts that role's group back down to the low bits
 * and then tests one flag.
 */
package com.melsanor.qbank.bean.sys;

import com.google.gson.annotations.SerializedName;
import com.melsanor.qbank.bean.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class Operator {
    public enum OP {
        @SerializedName("DEFAULT")
        DEFAULT("DEFAULT"),
        @SerializedName("QBANK_MENU_CHAPTER")
        QBANK_MENU_CHAPTER("QBANK_MENU_CHAPTER"),
        @SerializedName("QBANK_MENU_SMART")
        QBANK_MENU_SMART("QBANK_MENU_SMART"),
        @SerializedName("QBANK_MENU_REAL")
        QBANK_MENU_REAL("QBANK_MENU_REAL"),
        @SerializedName("QBANK_MENU_MOCK")
        QBANK_MENU_MOCK("QBANK_MENU_MOCK"),
        @SerializedName("QBANK_MENU_WRONG")
        QBANK_MENU_WRONG("QBANK_MENU_WRONG"),
        @SerializedName("QBANK_MENU_FAVORITE")
        QBANK_MENU_FAVORITE("QBANK_MENU_FAVORITE"),
        @SerializedName("QBANK_MENU_TRAINING")
        QBANK_MENU_TRAINING("QBANK_MENU_TRAINING"),
        @SerializedName("TRAINING_QUIZ_CREATE")
        TRAINING_QUIZ_CREATE("TRAINING_QUIZ_CREATE"),
        @SerializedName("NOTE_ADD")
        NOTE_ADD("NOTE_ADD"),
        @SerializedName("NOTE_EDIT")
        NOTE_EDIT("NOTE_EDIT"),
        @SerializedName("NOTE_SAVE")
        NOTE_SAVE("NOTE_SAVE"),
        @SerializedName("NOTE_DELETE")
        NOTE_DELETE("NOTE_DELETE"),
        @SerializedName("INTERVIEW_STRUCT")
        INTERVIEW_STRUCT("INTERVIEW_STRUCT"),
        @SerializedName("INTERVIEW_REHEARSE")
        INTERVIEW_REHEARSE("INTERVIEW_REHEARSE"),
        @SerializedName("INTERVIEW_FAVORITE")
        INTERVIEW_FAVORITE("INTERVIEW_FAVORITE"),
        @SerializedName("INTERVIEW_FAVORITE_ADD")
        INTERVIEW_FAVORITE_ADD("INTERVIEW_FAVORITE_ADD"),
        @SerializedName("QUESTION_FAVORITE_ADD")
        QUESTION_FAVORITE_ADD("QUESTION_FAVORITE_ADD"),
        @SerializedName("ACCOUNT_SHOW")
        ACCOUNT_SHOW("ACCOUNT_SHOW"),
        @SerializedName("ACCOUNT_EDIT")
        ACCOUNT_EDIT("ACCOUNT_EDIT"),
        @SerializedName("ACCOUNT_PWD_RESET")
        ACCOUNT_PWD_RESET("ACCOUNT_PWD_RESET");
        private String value;

        OP(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans every constant in turn. A null or unknown string falls back to DEFAULT, which
         * ROLE_POWER maps to NONE, so an unrecognised operation grants no flags.
         */
        public static OP fromValue(String value) {
            for (OP op : values()) {
                if (op.value.equals(value)) {
                    return op;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Single-bit flags in bits 0 to 2, so a full set (ALL) is 0x7 before it is shifted into a
     * role's group.
     */
    public static int NONE = 0x0;
    public static int READ = 0x1;
    public static int WRITE = 0x2;
    public static int EXCUTE = 0x4;

    public static int RW = READ | WRITE;
    public static int RX = READ | EXCUTE;
    public static int WX = WRITE | EXCUTE;
    public static int ALL = READ | WRITE | EXCUTE;

    /**
     * Built once at class initialisation, after the flag fields above, because static fields are
     * initialised in source order. Each entry shifts a flag set left by a role's value and ORs the
     * roles together.
     */
    public static final Map<OP, Operator> ROLE_POWER = new HashMap<OP, Operator>() {
        {
            final int logined = LoginInfo.ROLE.USER.getValue();
            final int guest = LoginInfo.ROLE.GUEST.getValue();

            put(OP.DEFAULT, new Operator(OP.DEFAULT, NONE));
            put(OP.QBANK_MENU_CHAPTER, new Operator(OP.QBANK_MENU_CHAPTER, ALL << logined | ALL << guest));
            put(OP.QBANK_MENU_SMART, new Operator(OP.QBANK_MENU_SMART, ALL << logined | ALL << guest));
            put(OP.QBANK_MENU_REAL, new Operator(OP.QBANK_MENU_REAL, ALL << logined | ALL << guest));
            put(OP.QBANK_MENU_MOCK, new Operator(OP.QBANK_MENU_MOCK, ALL << logined | ALL << guest));
            // Logged-in users get every flag in their group, while guests get only the READ flag
            // in theirs.
            put(OP.QBANK_MENU_WRONG, new Operator(OP.QBANK_MENU_WRONG, ALL << logined | READ << guest));
            put(OP.QBANK_MENU_FAVORITE, new Operator(OP.QBANK_MENU_FAVORITE, ALL << logined | READ << guest));
            put(OP.QBANK_MENU_TRAINING, new Operator(OP.QBANK_MENU_TRAINING, ALL << logined | ALL << guest));
            put(OP.TRAINING_QUIZ_CREATE, new Operator(OP.TRAINING_QUIZ_CREATE, ALL << logined | ALL << guest));
            put(OP.NOTE_ADD, new Operator(OP.NOTE_ADD, ALL << logined | READ << guest));
            put(OP.NOTE_EDIT, new Operator(OP.NOTE_EDIT, ALL << logined | READ << guest));
            put(OP.NOTE_SAVE, new Operator(OP.NOTE_SAVE, ALL << logined | READ << guest));
            put(OP.NOTE_DELETE, new Operator(OP.NOTE_DELETE, ALL << logined | READ << guest));
            put(OP.INTERVIEW_STRUCT, new Operator(OP.INTERVIEW_STRUCT, ALL << logined | READ << guest));
            put(OP.INTERVIEW_REHEARSE, new Operator(OP.INTERVIEW_REHEARSE, ALL << logined | READ << guest));
            put(OP.INTERVIEW_FAVORITE, new Operator(OP.INTERVIEW_FAVORITE, ALL << logined | READ << guest));
            put(OP.INTERVIEW_FAVORITE_ADD, new Operator(OP.INTERVIEW_FAVORITE_ADD, ALL << logined | READ << guest));
            put(OP.QUESTION_FAVORITE_ADD, new Operator(OP.QUESTION_FAVORITE_ADD, ALL << logined | READ << guest));
            put(OP.ACCOUNT_SHOW, new Operator(OP.ACCOUNT_SHOW, ALL << logined | READ << guest));
            put(OP.ACCOUNT_EDIT, new Operator(OP.ACCOUNT_EDIT, ALL << logined | READ << guest));
            // NONE shifted is still 0, so this entry adds no flag in the guest group.
            put(OP.ACCOUNT_PWD_RESET, new Operator(OP.ACCOUNT_PWD_RESET, ALL << logined | NONE << guest));
        }
    };

    public OP opName;
    public int access;

    public Operator(OP op, int access) {
        this.opName = op;
        this.access = access;
    }

    /**
     * Returns the role's flags moved back down to the low bits. A null role or op yields NONE. An
     * OP missing from ROLE_POWER yields ALL, so only listed operations are restricted.
     */
    private static int getRoleAccess(LoginInfo.ROLE role, OP op) {
        if (role == null || op == null) {
            return NONE;
        }

        Operator operator = ROLE_POWER.get(op);
        if (operator != null) {
            int roleFlag = role.getValue();
            // Masks the four bits starting at the role's value and shifts them down. For example,
            // with a role value of 4, ALL << 4 is 0x70, the mask 0xf0 keeps 0x70, and the shift
            // gives 0x7.
            return (operator.access & (0xf << roleFlag)) >> roleFlag;
        }

        return ALL;
    }

    /**
     * Each check is true only when its single flag is present in the role's shifted-down set.
     */
    public static final boolean canRead(LoginInfo.ROLE role, OP op) {
        return (getRoleAccess(role, op) & READ) == READ;
    }

    public static final boolean canWrite(LoginInfo.ROLE role, OP op) {
        return (getRoleAccess(role, op) & WRITE) == WRITE;
    }

    public static final boolean canExcute(LoginInfo.ROLE role, OP op) {
        return (getRoleAccess(role, op) & EXCUTE) == EXCUTE;
    }
}
