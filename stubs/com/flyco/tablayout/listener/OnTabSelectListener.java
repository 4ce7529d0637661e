// Stand-in for FlycoTabLayout's tab listener type (the library is served only as an AndroidX build,
// unusable beside the support library): not the library itself, just the interface the app implements.
package com.flyco.tablayout.listener;

/** Called by a tab bar when a tab is selected, or selected again while already current. */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
