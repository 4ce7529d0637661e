/*
 * FlycoTabLayout tab entry that adds a URL for the selected-state icon.
 */
package com.melsanor.qbank.common;

import com.flyco.tablayout.listener.CustomTabEntity;

public interface TabIconSource extends CustomTabEntity {
    String getIconSelectUrl();
}
