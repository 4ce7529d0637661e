/*
 * Gathers shared constants: string keys, question type names, relative storage directories, share
 * type names and numeric codes. Its URL helpers append a hash route and query to BASE_URL.
 * initConfig copies the two code lists into static fields of the network library classes, which
 * changes how those classes behave everywhere. A static map caches Observables under string keys
 * until they are removed. AnswerStatus maps numeric answer states to enum values, both through
 * Gson and through fromCode.
 */
package com.melsanor.qbank.constant;

import com.welbefen.lib.rx.network.ErrorConverter;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QbankConstants {

    public static final String KEY_QUESTION = "KEY_QUESTION";
    public static final String KEY_QUESTIONS = "KEY_QUESTIONS";
    public static final String KEY_QUESTIONS_LIST = "KEY_QUESTIONS_LIST";
    public static final String KEY_QUESTIONS_INDEX = "KEY_QUESTIONS_INDEX";
    public static final String KEY_SPEECH_TO_TEXT = "KEY_SPEECH_TO_TEXT";//语音转文本
    public static final String KEY_QUESTION_MODE = "KEY_QUESTION_MODE";
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    public static final String KEY_RECOG_SESSION_INFO = "KEY_RECOG_SESSION_INFO";

    public static final String KEY_QUIZ_ANALYSIS = "KEY_QUIZ_ANALYSIS";

    public static final String KEY_REPORT = "KEY_REPORT";

    /**
     * These four names are the entries of QUESTION_TYPES_JSON below.
     */
    public final static String SINGLE_CHOICE_TYPE = "SingleChoice";
    public final static String ESSAY_TYPE = "Essay";
    public final static String JUDGE_ESSAY_TYPE = "JudgeEssay";
    public final static String COMPREHENSIVE_TYPE = "Comprehensive";

    public final static String KEY_QUIZ_NAME = "KEY_QUIZ_NAME";

    public final static String KEY_ANSWER_LIST = "KEY_ANSWER_LIST";

    public static final int SEQ_1 = 1;
    public static final int SEQ_2 = 2;
    public static final int SEQ_3 = 3;
    public static final int SEQ_4 = 4;
    public static final int SEQ_5 = 5;
    public static final int SEQ_6 = 6;
    public static final int SEQ_7 = 7;
    public static final int SEQ_0 = 0;
    /**
     * Lists the four type names above in the same order; if one of them changes, this string has
     * to change with it.
     */
    public static final String QUESTION_TYPES_JSON = "[\"SingleChoice\",\"Essay\",\"JudgeEssay\",\"Comprehensive\"]";

    //文件名
    public static final String SCREENSHOT = "screenshot";
    public static final int FLAG_ONE = 1;
    public static final String SHARE_TEXT_TITLE = "当教师";
    //路径
    public static final String TEACHER_DIR = "qbank" + File.separator + "teacher";
    /**
     * Holds the same path as TEACHER_DIR; the img, video, audio and file subdirectories below are
     * built from this one.
     */
    public static final String TEACHER_ROOT_DIR = "qbank" + File.separator + "teacher";
    /**
     * File.separator keeps the path native, so on Android this reads "qbank/teacher/img".
     */
    public static final String TEACHER_IMG_DIR = TEACHER_ROOT_DIR + File.separator + "img";
    public static final String TEACHER_VIDEO_DIR = TEACHER_ROOT_DIR + File.separator + "video";
    public static final String TEACHER_AUDIO_DIR = TEACHER_ROOT_DIR + File.separator + "audio";
    public static final String TEACHER_FILE_DIR = TEACHER_ROOT_DIR + File.separator + "file";

    //网页地址
    public static final String BASE_URL = "https://app.example/ntce-c/";

    public static final String ANONYMITY_CREATE = "ANONYMITY_CREATE";

    public static final String USER_LOGIN  = "USER_LOGIN";


    public static final String KEY_ACCESS_EXTERNAL_STORAGE = "KEY_ACCESS_EXTERNAL_STORAGE";
    public static final String KEY_PUSH = "KEY_PUSH";

    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_3 = 3;

    public static final String NCTE_UID = "ncteUid";

    public static final String SHARE_MESSAGE_1 = "听说你阅题无数？这道题也会算我输！";
    public static final String SHARE_MESSAGE_2 = "万一我输了..将会获得当教师App独家赞助的..由衷赞美一次！";

    public static final String SHARE_MESSAGE_3 = "我正在当教师App刷题，来看看我的练习报告吧";
    public static final String SHARE_MESSAGE_4 = "猜对我的成绩将会获得教师题库App独家赞助的..由衷赞美一次！";


    public static final String SHARE_MESSAGE_5 = "来自当教师App的走心分享";
    public static final String SHARE_MESSAGE_6 = "推荐一个可以免费面试学习的教师考证刷题必备神器";
    public static final String SHARE_MESSAGE_7 = "刷题、面试、记笔记、当教师APP 助你轻松取得教师资格证";


    //用户报告记录
    public final static String USER_REPORT_TYPE = "UserReport";
    //普通训练计划
    public final static String TRAINING_PLAN_NORMAL = "training_plan_normal";
    //7日提升训练计划
    public final static String TRAINING_PLAN_7 = "training_plan_7";
    //14日提升训练计划
    public final static String TRAINING_PLAN_14 = "training_plan_14";
    //21日提升训练计划
    public final static String TRAINING_PLAN_21 = "training_plan_21";

    /**
     * The id is appended as-is with no encoding: shareNewsUrl("42") gives BASE_URL +
     * "#/shareNews?infoId=42", and a null id yields the text "null".
     */
    public static String shareNewsUrl(String id) {
        return BASE_URL + "#" + "/shareNews?infoId=" + id;
    }

    public static String shareQuestionUrl(String id) {
        return BASE_URL + "#" + "/shareQuestion?questionId=" + id;
    }

    public static String protocolUrl(){
        return BASE_URL + "#" + "/protocol";
    }


    public static String newsUrl(String id) {
        return BASE_URL + "#" + "/news?infoId=" + id;
    }

    public static String downloadUrl() {
        return BASE_URL + "#" + "/download";
    }

    /**
     * Uses the same pattern as the other helpers, BASE_URL plus "#/" route plus one query
     * parameter.
     */
    public static String shareRehearseUrl(String id) {
        return BASE_URL + "#" + "/shareRehearse?rehearseId=" + id;
    }

    public static String shareStructUrl(String id) {
        return BASE_URL + "#" + "/shareStruct?structId=" + id;
    }

    public static String flowUrl(String id){
        return BASE_URL + "#" + "/flow?infoId=" + id;
    }


    /**************分享类型**********/
    //分享题目
    public final static String SHARE_QUESTION_TYPE = "ShareQuestion";
    //分享选择题答题
    public final static String SHARE_CHOICE_TYPE = "ShareChoice";
    //练习报告
    public final static String PRACTICE_REPORT_TYPE = "PracticeReport_2_4_2";
    //分享资讯
    public final static String SHARE_NEWS_TYPE = "ShareNews";
    //分享构思
    public final static String SHARE_STRUCT_TYPE = "ShareStruct";
    //分享演练
    public final static String SHARE_REHEARSE_TYPE = "ShareRehearse";
    //分享推荐
    public final static String RECOMMEND_TYPE = "Recommend";
    //分享运营活动
    public final static String OPERATING_ACTIVITY_TYPE = "OperatingActivity";

    //广告展示类型
    //图片广告
    public final static String PICTURE_TYPE = "picture";
    //链接
    public final static String LINK_TYPE = "link";


    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_OPEN_URL = "KEY_OPEN_URL";

    public static final String KEY_EDITABLE = "KEY_EDITABLE";
    public static final String KEY_FROM = "KEY_FROM";
    public static final String KEY_CONTENT = "KEY_CONTENT";


    public static final String NO_CHECK_TOKEN = "NO_CHECK_TOKEN";

    public static final String KEY_OBSERVABLE = "KEY_OBSERVABLE";


    public static final int CODE_10000 = 10000;
    public static final int CODE_10001 = 10001;
    public static final int CODE_10002 = 10002;

    public static final String KEY_SUBJECT = "KEY_SUBJECT";

    public static final String KEY_TARGET = "KEY_TARGET";

    public static final String KEY_INTERVIEW_SUBJECT_GROUP = "KEY_INTERVIEW_SUBJECT_GROUP";


    public static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    public static final String KEY_MOBILE = "KEY_MOBILE";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";

    public static final String KEY_OP_EXCUTE = "KEY_OP_EXCUTE";


    public static final String KEY_QUIZ_ID = "KEY_QUIZ_ID";
    public static final String KEY_QUIZ_TYPE = "KEY_QUIZ_TYPE";

    public static final String KEY_SHARE_KEY = "KEY_SHARE_KEY";

    /**
     * Built with double-brace initialisation, which makes an anonymous ArrayList subclass; final
     * fixes only the reference, so the list itself can still be changed. initConfig installs it as
     * the default codes of the three result functions.
     */
    public final static List<String> CODE_PAIR_DEFAULT = new ArrayList<String>() {{
        add("10000");
        add("0");
    }};
    /**
     * initConfig passes this pair to ErrorConverter.setCodes.
     */
    public final static List<String> CODE_PAIR_ALT = new ArrayList<String>() {{
        add("10101");
        add("1");
    }};

    public static final String KEY_QUIZ_INDEX = "KEY_QUIZ_INDEX";
    public static final String KEY_QUIZ_ANSWERS = "KEY_QUIZ_ANSWERS";
    public static final String KEY_QUIZ = "KEY_QUIZ";

    public static final String KEY_INFO_ID = "KEY_INFO_ID";

    /**
     * Static and shared by all callers; an entry stays in the map, holding its Observable, until
     * removeObservable is called with its key.
     */
    private static Map<String, Observable> observableCache = new HashMap<String, Observable>();


    /**
     * Writes static fields of library classes, so the effect is global; calling it again reassigns
     * the same lists.
     */
    public static void initConfig() {
        ErrorConverter.setCodes(CODE_PAIR_ALT);
        ResultDataFunction.DEFAULT_CODES = CODE_PAIR_DEFAULT;
        ResultFunction.DEFAULT_CODES = CODE_PAIR_DEFAULT;
        MapValueFunction.DEFAULT_CODES = CODE_PAIR_DEFAULT;
    }

    public static void putObservable(String key, Observable observable) {
        // A second put under the same key replaces the earlier Observable.
        observableCache.put(key, observable);
    }


    public static Observable getObservable(String key) {
        // Returns null when nothing is stored under the key.
        return observableCache.get(key);
    }


    public static Observable removeObservable(String key) {
        // Returns the removed Observable, or null, so a caller can fetch and clear an entry in one
        // call.
        return observableCache.remove(key);
    }

    /**
     * 答题状态：3 常态，2 已答，1 答对，0 答错；未知的值按常态处理
     */
    public enum AnswerStatus {
        /**
         * Gson reads and writes each constant as the JSON string given here, which matches its
         * numeric code.
         */
        @SerializedName("3")
        NORMAL(3),
        @SerializedName("2")
        ANSWERED(2),
        @SerializedName("1")
        CORRECT(1),
        @SerializedName("0")
        WRONG(0);

        private int code;

        AnswerStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans values() in declaration order, so fromCode(1) checks NORMAL and ANSWERED before
         * returning CORRECT.
         */
        public static AnswerStatus fromCode(int code){
            for(AnswerStatus s: AnswerStatus.values()){
                if(s.code == code){
                    return s;
                }
            }
            return NORMAL;
        }
    }


}
