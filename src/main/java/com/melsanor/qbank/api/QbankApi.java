package com.melsanor.qbank.api;

import com.welbefen.lib.rx.BaseResult;
import com.melsanor.qbank.bean.AccountInfo;
import com.melsanor.qbank.bean.ArticleInfo;
import com.melsanor.qbank.bean.Azd;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.PageWithTotal;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.Progress;
import com.melsanor.qbank.bean.Province;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.RelateNote;
import com.melsanor.qbank.bean.Report;
import com.melsanor.qbank.bean.Reward;
import com.melsanor.qbank.bean.RewardRecord;
import com.melsanor.qbank.bean.RewardRuleList;
import com.melsanor.qbank.bean.ShareInfo;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.bean.TrainingItem;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.bean.TrainingPlanState;
import com.melsanor.qbank.bean.TrainingShareInfo;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.bean.UserReport;
import com.melsanor.qbank.bean.VersionResult;
import com.melsanor.qbank.bean.note.Note;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * What the server receives is set by the annotation keys, not by the Java parameter names. In
 * getMockPapersProgress and getRealPapersProgress, the first int goes out as "offset" and the
 * second as "size". In uploadStructAudio, the value bound to {qid} is the parameter named
 * audio_url. getUserPlanList sends plain_id as "userPlanId", and listNotes sends page as "offset".
 * Renaming a Java parameter changes nothing on the wire, but editing an annotation key does.
 */
public interface QbankApi {
    /**
     * 获取app升级信息
     *
     * @param platform 平台
     * @return
     */
    @GET("appVer/{platform}")
    Flowable<BaseResult<VersionResult>> getAppVersion(@Path("platform") String platform);

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     * @return
     */
    @GET("user/smsCode")
    Flowable<BaseResult<String>> getSmsCode(@Query("mobile") String mobile);

    /**
     * 登录
     *
     * @param mobile   手机号
     * @param password 密码
     * @return
     */
    @FormUrlEncoded
    @POST("user/login")
    Flowable<BaseResult<LoginInfo>> login(@Query("mobile") String mobile, @Field("password") String password);

    /**
     * 退出登录
     *
     * @return
     */
    @POST("user/logout")
    Flowable<BaseResult<String>> logout();

    /**
     * 注册
     *
     * @param mobile   手机号
     * @param password 密码
     * @param sms_code 验证码
     * @param tmp_acc  临时账号
     * @return
     */
    @FormUrlEncoded
    @POST("user/register")
    Flowable<BaseResult<String>> register(@Query("mobile") String mobile, @Field("password") String password, @Query("smsCode") String sms_code, @Query("tmpAcc") String tmp_acc);

    /**
     * 校验验证码
     *
     * @param mobile   手机号
     * @param sms_code 验证码
     * @return
     */
    @POST("user/smsCode/check")
    Flowable<BaseResult<String>> checkSmsCode(@Query("mobile") String mobile, @Query("smsCode") String sms_code);

    /**
     * 重设密码
     *
     * @param mobile       手机号
     * @param new_password 密码
     * @param sms_code     验证码
     * @return
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Flowable<BaseResult<String>> resetPassword(@Query("mobile") String mobile, @Field("newPassword") String new_password, @Query("smsCode") String sms_code);

    /**
     * 修改用户信息
     *
     * @param nick_name 昵称
     * @param head_img  头像
     * @param sex       性别
     * @return
     */
    @FormUrlEncoded
    @POST("user/data")
    Flowable<BaseResult<AccountInfo>> updateUserData(@Field("nickname") String nick_name, @Field("avatarUrl") String head_img, @Field("sex") Integer sex);

    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("user/data")
    Flowable<BaseResult<AccountInfo>> getUserData();

    /**
     * 心跳
     *
     * @return
     */
    @POST("user/heartBeat")
    Flowable<BaseResult<String>> heartBeat();

    /**
     * 获取开屏广告
     *
     * @return
     */
    @GET("ad/app/start/screen")
    Flowable<BaseResult<Azd>> getStartScreenAd();

    /**
     * 获取应用内广告
     *
     * @return
     */
    @GET("ad/app/in/detail")
    Flowable<BaseResult<Azd>> getAdAppDetail();

    /**
     * 上传广告日志
     *
     * @param ad_id 广告id
     * @return
     */
    @POST("ad/log/save")
    Flowable<BaseResult<String>> logAdView(@Query("adId") long ad_id);

    /**
     * 获取城市列表
     *
     * @param provinceId 父级区域id
     */
    @GET("city/list")
    Flowable<BaseResult<Map<String, List<City>>>> getCities(@Query("provinceId") Long provinceId);


    /**
     * 获取省列表
     *
     */
    @GET("province/list")
    Flowable<BaseResult<Map<String, List<Province>>>> getProvinces();

    /**
     * 设置报考城市
     *
     * @param examCityId 城市id
     * @return
     */
    @POST("user/exam/city")
    Flowable<BaseResult<String>> setExamCity(@Query("examCityId") Long examCityId);

    /**
     * 获取考试科目进度信息
     *
     * @param subjectId 科目id
     * @return
     */
    @GET("subject/{subjectId}/progresses")
    Flowable<BaseResult<Map<String, List<Progress>>>> getSubjectProgresses(@Path("subjectId") String subjectId);

    /**
     * 获取学院配置
     *
     * @return
     */
    @POST("oa/college/conf")
    Flowable<BaseResult<Map<String, String>>> getCollegeConfig();

    /**
     * 绑定用户和设备关系
     *
     * @param deviceType 设备型号
     * @param deviceInfo 设备品牌
     * @param device_no  设备序列号
     * @param version    设备固件
     * @return
     */
    @POST("note/device/bind")
    Flowable<BaseResult<String>> bindNoteDevice(@Query("deviceType") String deviceType, @Query("deviceInfo") String deviceInfo, @Query("deviceNo") String device_no, @Query("version") String version);

    /**
     * 上传笔记文件
     *
     * @param fileName 文件名
     * @param file     文件
     * @return
     */
    @Multipart
    @POST("note/upload")
    Flowable<BaseResult<Map<String, String>>> uploadNoteFile(@Query("fileName") String fileName, @Part MultipartBody.Part file);


    /**
     * 获取笔记详情
     *
     * @param noteId 笔记id
     * @return
     */
    @POST("note/{noteId}/detail")
    Flowable<BaseResult<Note>> getNoteDetail(@Path("noteId") Long noteId);

    /**
     * 获取笔记列表
     *
     * @param page    分页页码
     * @param perPage 分页大小
     * @return
     */
    @POST("note/v2.2/list")
    Flowable<BaseResult<Map<String, List<Note>>>> listNotes(@Query("offset") int page, @Query("size") int perPage);

    /**
     * 删除单条笔记
     *
     * @param noteId 笔记id
     * @return
     */
    @POST("note/{noteId}/delete")
    Flowable<BaseResult<String>> deleteNote(@Path("noteId") Long noteId);

    /**
     * 保存笔记
     *
     * @param noteId 笔记id
     * @param qid    问题id
     * @param keys   关键字数组
     * @param html   html文章
     * @param stype  保存方式
     * @return
     */
    @FormUrlEncoded
    @POST("note/save")
    Flowable<BaseResult<Note>> saveNote(@Field("noteId") Long noteId, @Field("qid") Long qid, @Field("keys") String keys, @Field("html") String html, @Field("stype") int stype);

    /**
     * 笔记配置保存
     *
     * @param enableRemind 是否允许提醒
     * @return
     */
    @POST("note/config/save")
    Flowable<BaseResult<String>> enableNoteRemind(@Query("enableRemind") int enableRemind);

    /**
     * 笔记配置查询
     *
     * @return
     */
    @POST("note/config/query")
    Flowable<BaseResult<Map<String, Integer>>> getNoteConfig();

    /**
     * 获取考试科目信息
     *
     * @return
     */
    @GET("exam/exams")
    Flowable<BaseResult<Exams>> getExams();

    /**
     * 获取目标考试设置信息
     *
     * @return
     */
    @GET("exam/target")
    Flowable<BaseResult<Map<String, String>>> getExamTarget();

    /**
     * 设置考试科目
     *
     * @param exam_id    考试ID
     * @param subject_id 科目ID
     * @return
     */
    @POST("exam/target")
    Flowable<BaseResult<String>> setExamTarget(@Query("examId") String exam_id, @Query("subjectId") String subject_id);

    /**
     * 创建智能做题
     *
     * @param subjectId 科目id
     * @return
     */
    @POST("quiz/create/smart")
    Flowable<BaseResult<Quiz>> createSmartQuiz(@Query("subjectId") String subjectId);


    /**
     * 创建章节做题
     *
     * @param chapterId 章节id
     * @param subjectId 科目id
     * @return
     */
    @POST("quiz/create/chapter/{chapterId}")
    Flowable<BaseResult<Quiz>> createChapterQuiz(@Path("chapterId") String chapterId, @Query("subjectId") String subjectId);

    /**
     * 创建模拟试卷
     *
     * @param paperId   试卷id
     * @param subjectId 科目id
     * @return
     */
    @POST("quiz/create/mockPaper/{paperId}")
    Flowable<BaseResult<Quiz>> createMockPaperQuiz(@Path("paperId") String paperId, @Query("subjectId") String subjectId);

    /**
     * 创建真题做题
     *
     * @param paperId   试卷id
     * @param subjectId 科目id
     * @return
     */
    @POST("quiz/create/realPaper/{paperId}")
    Flowable<BaseResult<Quiz>> createRealPaperQuiz(@Path("paperId") String paperId, @Query("subjectId") String subjectId);

    /**
     * 创建错题做题
     *
     * @param subjectId 科目id
     * @param chapterId 章节id
     * @return
     */
    @POST("quiz/create/wrongSet/{chapterId}")
    Flowable<BaseResult<Quiz>> createWrongSetQuiz(@Path("chapterId") String chapterId, @Query("subjectId") String subjectId);

    /**
     * 创建收藏做题
     *
     * @param subjectId 科目id
     * @param chapterId 章节id
     * @return
     */
    @POST("quiz/create/favorites/{chapterId}")
    Flowable<BaseResult<Quiz>> createFavoritesQuiz(@Path("chapterId") String chapterId, @Query("subjectId") String subjectId);

    /**
     * 创建计划做题
     *
     * @param userPlanDetailId 计划详情id
     * @return
     */
    @POST("quiz/create/plan")
    Flowable<BaseResult<Quiz>> createPlanQuiz(@Query("userPlanDetailId") String userPlanDetailId);

    /**
     * 提交试题page接口
     *
     * @return
     */
    @POST("quiz/{quizId}/submit")
    Flowable<BaseResult<Report>> submitQuiz(@Path("quizId") Long quizId);

    /**
     * 提交试题记录
     *
     * @param quizId   试卷 id
     * @param body     答题答案数组
     * @return
     */
    @POST("quiz/{quizId}/answer/version_2_6")
    @Headers("Content-Type: application/json")
    Flowable<BaseResult<String>> submitQuizAnswers(@Path("quizId") Long quizId, @Body RequestBody body);

    /**
     * 获取收藏标识
     *
     * @param qid_list qid列表
     * @return
     */
    @GET("favorites/questions/collectStatus")
    Flowable<BaseResult<Map<String, List<UserAnswers>>>> getCollectStatus(@Query("questionIds") String qid_list);

    /**
     * 获取错题关联笔记
     *
     * @param qid 问题id
     * @return
     */
    @GET("quiz/{qid}/wrongRelNote")
    Flowable<BaseResult<RelateNote>> getWrongRelatedNote(@Path("qid") Long qid);

    /**
     * 获取收藏的问题
     *
     * @param subject_id 科目id
     * @return
     */
    @GET("subject/{subjectId}/favorites")
    Flowable<BaseResult<Map<String, List<Chapter>>>> getFavorites(@Path("subjectId") String subject_id);

    /**
     * 取消收藏
     *
     * @param question_id 问题id
     * @param subject_id  科目id
     * @return
     */
    @POST("favorites/{questionId}/delete")
    Flowable<BaseResult<String>> deleteFavorite(@Path("questionId") Long question_id, @Query("subjectId") String subject_id);

    /**
     * 收藏问题
     *
     * @param question_id 问题id
     * @param subject_id  科目id
     * @return
     */
    @POST("favorites/{questionId}/collect")
    Flowable<BaseResult<String>> collectFavorite(@Path("questionId") Long question_id, @Query("subjectId") String subject_id);

    /**
     * 获取错题本列表
     *
     * @param subject_id 科目id
     * @return
     */
    @GET("subject/{subjectId}/wrongSets")
    Flowable<BaseResult<Map<String, List<Chapter>>>> getWrongSets(@Path("subjectId") String subject_id);

    /**
     * 删除错题
     *
     * @param question_id 问题id
     * @return
     */
    @POST("wrongSet/{questionId}/delete")
    Flowable<BaseResult<String>> deleteWrongSetQuestion(@Path("questionId") Long question_id);

    /**
     * 获取分享的题目
     *
     * @param question_id 问题id
     * @return
     */
    @GET("share/question/{questionId}")
    Flowable<BaseResult<Question>> getSharedQuestion(@Path("questionId") Long question_id);


    /**
     * 创建分享到第三方平台的数据
     *
     * @param key       分享key
     * @param channel   分享渠道
     * @param questions 分享参数
     * @return
     */
    @POST("channel/share")
    Flowable<BaseResult<ShareInfo>> shareChannel(@Query("key") String key, @Query("channel") String channel, @Query("params") String questions);

    /**
     * 简答题模块---获取简答题列表
     *
     * @param examId   考试科目id
     * @param capacity 获取题目数量
     * @return
     */
    @GET("interview/struct/questions")
    Flowable<BaseResult<Map<String, List<StructQuestion>>>> getStructQuestions(@Query("examId") String examId, @Query("limit") int capacity);

    /**
     * 简答题模块----获取简答题详情
     *
     * @param qid 问题id
     * @return
     */
    @GET("interview/struct/{qid}/detail")
    Flowable<BaseResult<StructQuestion>> getStructDetail(@Path("qid") String qid);

    /**
     * 简答题模块----保存语音
     *
     * @return
     */
    @POST("interview/struct/{qid}/audio")
    Flowable<BaseResult<String>> uploadStructAudio(@Path("qid") Long audio_url, @Query("offset") long offset, @Query("finish") boolean finish, @Query("md5") String md5, @Body RequestBody body);

    /**
     * 简答题模块----保存文字
     *
     * @param qid 问题id
     * @param text 输入的文字
     * @return
     */
    @FormUrlEncoded
    @POST("interview/struct/{qid}/text")
    Flowable<BaseResult<String>> saveStructText(@Path("qid") Long qid, @Field("text") String text);


    /**
     * 模拟面试模块----设置目标考试
     *
     * @return
     */
    @POST("interview/rehearse/target")
    Flowable<BaseResult<String>> setRehearseTarget(@Query("examId") String examId, @Query("subjectId") String subject_id);

    /**
     * 匿名注册
     *
     * @return
     */
    @POST("user/register/anonymity")
    Flowable<BaseResult<Map<String, String>>> registerAnonymously();

    /**
     * 匿名登录
     *
     * @param tmpAcc
     * @return
     */
    @POST("user/login/anonymity")
    Flowable<BaseResult<LoginInfo>> loginAnonymously(@Query("tmpAcc") String tmpAcc);


    /**
     * 检测数据冲突
     *
     * @param tmpAcc
     * @return
     */
    @GET("user/checkDataConflict")
    Flowable<BaseResult<Map<String, Integer>>> checkDataConflict(@Query("tmpAcc") String tmpAcc);

    /**
     * 检测账号是否存在
     *
     * @param mobile 用户手机号
     * @return
     */
    @POST("user/checkAccountIsExist")
    Flowable<BaseResult<Map<String, String>>> checkAccountExists(@Query("mobile") String mobile);

    /**
     * 数据处理
     *
     * @param tmpAcc
     * @return
     */
    @POST("user/handleDataConflict")
    Flowable<BaseResult<LoginInfo>> handleDataConflict(@Query("tmpAcc") String tmpAcc, @Query("useVer") int version);

    /**
     * 计划模块------获取计划列表
     *
     * @param subjectId 科目id
     * @return
     */
    @POST("study/plan/{subjectId}/list")
    Flowable<BaseResult<Map<String, List<TrainingPlan>>>> getPlanListBySubject(@Path("subjectId") String subjectId);

    /**
     * 获取计划详情
     *
     * @return
     */
    @POST("study/plan/{userPlanId}/info")
    Flowable<BaseResult<TrainingPlan>> getPlanInfo(@Path(("userPlanId")) Long planId);


    /**
     * 获取用户已开通计划
     *
     * @return
     */
    @POST("study/plan/user/list")
    Flowable<BaseResult<Map<String, List<TrainingItem>>>> getUserPlanList(@Query(("userPlanId")) Long plain_id);


    /**
     * 计划报告分享
     *
     * @param item_id 计划详情id
     * @return
     */
    @POST("study/plan/share/report")
    Flowable<BaseResult<TrainingShareInfo>> getPlanShareReport(@Query("userPlanDetailId") String item_id);


    /**
     * 报告接口
     *
     * @return
     */
    @GET("report/v2.3/data")
    Flowable<BaseResult<UserReport>> getReportData();


    /**
     * 是否更改推送
     *
     * @param status  推送状态
     * @param plan_id 计划id
     * @return
     */
    @POST("study/plan/push/conf")
    Flowable<BaseResult<String>> setPlanPushStatus(@Query("pushStatus") int status, @Query("userPlanId") Long plan_id);

    /**
     * 查询推送状态
     *
     * @return
     */
    @POST("study/plan/push/query")
    Flowable<BaseResult<TrainingPlanState>> getPlanPushStatus();

    /**
     * 获取会员数量
     *
     * @return
     */
    @GET("user/members/count")
    Flowable<BaseResult<Map<String, String>>> getMembersCount();

    /**
     * 简答题模块---获取收藏的简答题
     *
     * @param exam_id 考试id
     * @param offset  分页页码
     * @param limit   分页大小
     * @return
     */
    @GET("interview/struct/favorites")
    Flowable<BaseResult<Map<String, List<StructQuestion>>>> getStructFavorites(@Query("examId") String exam_id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * 简答题模块---删除收藏问句
     *
     * @param qid 问题id
     * @return
     */
    @POST("interview/struct/{qid}/delete")
    Flowable<BaseResult<String>> deleteStructQuestion(@Path("qid") Long qid);

    /**
     * 简答题模块---收藏问句
     *
     * @param qid 问题id
     * @return
     */
    @POST("interview/struct/{qid}/collect")
    Flowable<BaseResult<String>> collectStructQuestion(@Path("qid") Long qid);

    /**
     * 模拟面试模块---获取收藏的模拟面试题目
     *
     * @param exam_id 考试id
     * @param offset  分页页码
     * @param limit   分页大小
     * @return
     */
    @GET("interview/rehearse/favorites")
    Flowable<BaseResult<Map<String, List<RehearseQuestion>>>> getRehearseFavorites(@Query("examId") String exam_id, @Query("offset") int offset, @Query("limit") int limit);


    /**
     * 模拟面试模块---获取设置目标考试的学科
     *
     * @param exam_id 考试id
     * @return
     */
    @GET("interview/rehearse/subjects")
    Flowable<BaseResult<InterviewSubjectGroup>> getRehearseSubjects(@Query("examId") String exam_id);

    /**
     * 模拟面试模块---获取模拟面试题目
     *
     * @param subjectId 科目id
     * @return
     */
    @GET("interview/rehearse/question")
    Flowable<BaseResult<RehearseQuestion>> getRehearseQuestion(@Query("subjectId") String subjectId);

    /**
     * 模拟面试模块---获取模拟面试详情
     *
     * @param qid 问题id
     * @return
     */
    @GET("interview/rehearse/{qid}/detail")
    Flowable<BaseResult<RehearseQuestion>> getRehearseDetail(@Path("qid") String qid);

    /**
     * 模拟面试模块---上传MP3
     *
     * @param qid
     * @param offset
     * @param finish
     * @param md5
     * @param body
     * @return
     */
    @POST("interview/rehearse/{qid}/audio")
    Flowable<BaseResult<String>> uploadRehearseAudio(@Path("qid") Long qid, @Query("offset") long offset, @Query("finish") boolean finish, @Query("md5") String md5, @Body RequestBody body);

    /**
     * 模拟面试模块---收藏模拟面试
     *
     * @param qid 问题id
     * @return
     */
    @POST("interview/rehearse/{qid}/collect")
    Flowable<BaseResult<String>> collectRehearseQuestion(@Path("qid") Long qid);

    /**
     * 模拟面试模块---删除模拟面试
     *
     * @param qid 问题id
     * @return
     */
    @POST("interview/rehearse/{qid}/delete")
    Flowable<BaseResult<String>> deleteRehearseQuestion(@Path("qid") Long qid);
    /**
     * 获取做题进度
     *
     * @return
     */
    @GET("quiz/{quizId}/progress")
    Flowable<BaseResult<Quiz>> getQuizProgress(@Path("quizId") Long quizId, @Query("questionSize") int questionSize);

    /**
     * 获取做题进度中的题目
     *
     * @param quizId      试卷id
     * @param questionIds 问题id列表
     * @return
     */
    @GET("quiz/{quizId}/progress/questions")
    Flowable<BaseResult<Map<String, List<Question>>>> getQuizProgressQuestions(@Path("quizId") Long quizId, @Query("questionIds") String questionIds);

    /**
     * 获取做题报告
     *
     * @return
     */
    @GET("quiz/{quizId}/report")
    Flowable<BaseResult<Report>> getQuizReport(@Path("quizId") Long quizId);

    /**
     * 获取章节进度列表
     *
     * @return
     */
    @GET("subject/{subjectId}/chapters/progress")
    Flowable<BaseResult<Map<String, List<Chapter>>>> getChapterProgress(@Path("subjectId") String subject_id);


    /**
     * 获取模拟试卷进度列表
     */
    @GET("subject/{subjectId}/mockPapers/progress")
    Flowable<BaseResult<Map<String, List<Paper>>>> getMockPapersProgress(@Path("subjectId") String subject_id, @Query("offset") int limit, @Query("size") int offset);

    /**
     * 获取真题试卷进度列表
     */
    @GET("subject/{subjectId}/realPapers/progress")
    Flowable<BaseResult<Map<String, List<Paper>>>> getRealPapersProgress(@Path("subjectId") String subject_id, @Query("offset") int limit, @Query("size") int offset);

    /**
     * 获取文章资讯
     *
     * @return
     */
    @GET("information/{infoType}/list")
    Flowable<BaseResult<PageWithTotal<ArticleInfo>>> getInformationList(@Path("infoType") String infoType, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("examId") String examId);

    /**
     * 获取资讯最新时间
     *
     * @return
     */
    @GET("information/last/update")
    Flowable<BaseResult<Map<String, String>>> getInfoLastUpdate(@Query("examId") String exam_id);

    /**
     * 获取红点信息
     *
     * @return
     */
    @POST("redDot/myRedDot")
    Flowable<BaseResult<Map<String, Boolean>>> getRedDot();

    /**
     * 添加积分记录
     *
     * @param record_type 积分类型
     * @return
     */
    @POST("credit/record/add")
    Flowable<BaseResult<Map<String, String>>> addCreditRecord(@Query("recordType") int record_type);

    /**
     * 获取用户奖励列表
     *
     * @param page      分页页码
     * @param page_size 分页大小
     * @return
     */
    @POST("user/reward")
    Flowable<BaseResult<PageWithTotal<Reward>>> getRewardList(@Query("pageNo") int page, @Query("pageSize") int page_size);

    /**
     * 获取积分规则
     *
     * @return
     */
    @POST("credit/rule/info")
    Flowable<BaseResult<RewardRuleList>> getCreditRules();

    /**
     * 获取我的积分
     *
     * @param page      分页页码
     * @param page_size 分页大小
     * @return
     */
    @POST("credit/record/list")
    Flowable<BaseResult<PageWithTotal<RewardRecord>>> getCreditRecords(@Query("pageNo") int page, @Query("pageSize") int page_size);

    /**
     * 获取配置信息
     *
     * @return
     */
    @POST("credit/conf")
    Flowable<BaseResult<Map<String, String>>> getCreditConfig();

    /**
     * 新建计划
     *
     * @param planId        计划Id
     * @param question_size 做题数量
     * @return
     */
    @POST("study/plan/create")
    Flowable<BaseResult<Map<String, Long>>> createStudyPlan(@Query("planId") Long planId, @Query("questionNum") int question_size);
}
