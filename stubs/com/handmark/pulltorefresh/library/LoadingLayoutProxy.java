// Stand-in for LoadingLayoutProxy of the Android-PullToRefresh fork the app uses
// (com.handmark.pulltorefresh.library, not served by any registry): not the library itself.
// Passes label changes on to every loading layout added to it.
package com.handmark.pulltorefresh.library;

import java.util.LinkedHashSet;
import java.util.Set;

public class LoadingLayoutProxy {
    private final Set<LoadingLayoutBase> layouts = new LinkedHashSet<>();

    public void addLayout(LoadingLayoutBase layout) {
        if (layout != null) {
            layouts.add(layout);
        }
    }

    public void setPullLabel(CharSequence label) {
        for (LoadingLayoutBase layout : layouts) {
            layout.setPullLabel(label);
        }
    }

    public void setRefreshingLabel(CharSequence label) {
        for (LoadingLayoutBase layout : layouts) {
            layout.setRefreshingLabel(label);
        }
    }

    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayoutBase layout : layouts) {
            layout.setReleaseLabel(label);
        }
    }
}
