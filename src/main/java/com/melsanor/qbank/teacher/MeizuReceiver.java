/*
 * Adds no behavior of its own; all Meizu push receiving is inherited from UmengMeizuPushReceiver.
 */
package com.melsanor.qbank.teacher;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeizuReceiver extends UmengMeizuPushReceiver {
}
