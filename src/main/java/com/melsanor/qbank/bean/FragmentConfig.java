/*
 * Bundles a page index with its title, info text, input hint and button label; the constructor
 * sets all five public fields, which stay open to change.
 */
package com.melsanor.qbank.bean;

public class FragmentConfig {

    public int fragmentIndex;
    public String pageTitle;
    public CharSequence info;
    public String inputHint;// 如果不输入值显示的值
    public String btnText;

    public FragmentConfig(int fragmentIndex , String pageTitle, CharSequence info ,String inputHint, String btnText) {
        this.fragmentIndex = fragmentIndex;
        this.pageTitle = pageTitle;
        this.info = info;
        this.inputHint = inputHint;
        this.btnText = btnText;
    }
}
