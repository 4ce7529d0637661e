// Stand-in for FlycoTabLayout's tab entity type (the library is served only as an AndroidX build,
// unusable beside the support library): not the library itself, just the interface the app implements.
package com.flyco.tablayout.listener;

/** A tab's title and its selected / unselected icon resources. */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
