/*
 * Models one structured interview question as a Serializable bean holding its material, analysis,
 * answer and audio link. A static list of six question-type names and a static array of six icon
 * resources are parallel by position, and getLogoRes uses them to map the instance's qtype to its
 * icon. The two constructors differ only in whether answer and audioUrl are filled. The rest is
 * getters, setters and a toString that leaves out the type field.
 */
package com.melsanor.qbank.bean;

import com.melsanor.qbank.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StructQuestion implements Serializable{

    private String type="struct";
    private Long qid; //题目 ID
    private String  qtype;  //结构化问答题类型
    private String content; //材料内容
    private String analysis; //答题解析
    private Integer isCollect; //是否已收藏(预留字段)
    private String answer;
    private String audioUrl;

    /**
     * Position in this list is the index into logoRes, so a new type name must go at the same
     * index as its icon, and existing entries must keep their order. It is built as an anonymous
     * ArrayList subclass, so the list's contents stay mutable even though the reference is final.
     */
    public static final List<String> QTYPE=new ArrayList<String>(){
        {
            add("自我认知类");
            add("综合分析类");
            add("应急应变类");
            add("处理学生问题类");
            add("案例分析类");
            add("压力面试类");
        }
    };

    public static final int[] logoRes = {
            R.mipmap.ic_struct_type_1,
            R.mipmap.ic_struct_type_2,
            R.mipmap.ic_struct_type_3,
            R.mipmap.ic_struct_type_4,
            R.mipmap.ic_struct_type_5,
            R.mipmap.ic_struct_type_6,
    };

    public StructQuestion() {
    }

    public StructQuestion(Long qid, String qtype, String content, String analysis, Integer isCollect) {
        this.qid = qid;
        this.qtype = qtype;
        this.content = content;
        this.analysis = analysis;
        this.isCollect = isCollect;
    }

    public StructQuestion(Long qid, String qtype, String content, String analysis, Integer isCollect, String answer, String audioUrl) {
        this.qid = qid;
        this.qtype = qtype;
        this.content = content;
        this.analysis = analysis;
        this.isCollect = isCollect;
        this.answer = answer;
        this.audioUrl = audioUrl;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Looks up qtype by equals in QTYPE. For "综合分析类", indexOf gives 1 and the result is
     * ic_struct_type_2. An unknown or null qtype gives -1, which is reset to 0, so the first icon
     * is the fallback.
     */
    public int getLogoRes(){
        int index=QTYPE.indexOf(getQtype());
        if(index<0||index>logoRes.length)
            index=0;
        return logoRes[index];
    }

    @Override
    public String toString() {
        return "StructQuestion{" +
                "qid=" + qid +
                ", qtype='" + qtype + '\'' +
                ", content='" + content + '\'' +
                ", analysis='" + analysis + '\'' +
                ", isCollect=" + isCollect +
                ", answer='" + answer + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                '}';
    }
}
