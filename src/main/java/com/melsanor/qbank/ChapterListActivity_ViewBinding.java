/*
 * Binds the rvChapterList view from a given root into ChapterListActivity's mRecyclerView, and
 * unbind sets that field back to null. The one-argument constructor uses the window's decor view
 * as the root, and a second unbind throws because the stored activity has already been cleared.
 */
package com.melsanor.qbank;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;

public class ChapterListActivity_ViewBinding implements Unbinder {
  private ChapterListActivity activity;

  @UiThread
  public ChapterListActivity_ViewBinding(ChapterListActivity activity)
  {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ChapterListActivity_ViewBinding(ChapterListActivity target, View source)
  {
    this.activity = target;
    target.mRecyclerView = ((UltimateRecyclerView)Utils.findRequiredViewAsType(source, R.id.rvChapterList, "field 'mRecyclerView'", UltimateRecyclerView.class));
  }

  @Override
  @CallSuper
  public void unbind()
  {
    ChapterListActivity target = this.activity;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    target.mRecyclerView = null;
  }
}
