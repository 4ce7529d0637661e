/*
 * Carries only the target fragment index, in a public field set by the sole constructor.
 */
package com.melsanor.qbank.bean.event;

/**
 * 切换 Fragment 事件
 */
public class FragmentSwitchEvent {
    public int fragmentIndex;

    public FragmentSwitchEvent(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }
}
