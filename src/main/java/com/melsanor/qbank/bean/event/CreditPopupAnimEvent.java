package com.melsanor.qbank.bean.event;

/**
 * 触发积分窗口弹出动画
 */

public class CreditPopupAnimEvent {
}
