/*
 * Adds nothing to WXCallbackActivity; all callback handling is inherited.
 */
package com.melsanor.qbank.teacher.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
