/*
 * Butterknife view binding for NoteListFragment. The constructor looks up four views by id in the
 * fragment's inflated layout and stores them in its fields, throwing if an id is missing or the
 * view has another type. unbind nulls the same fields so the fragment no longer holds the views.
 */
package com.melsanor.qbank.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.library.bubbleview.BubbleTextView;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.melsanor.qbank.R;

public class NoteListFragment_ViewBinding implements Unbinder {
  private NoteListFragment target;

  @UiThread
  public NoteListFragment_ViewBinding(NoteListFragment target, View source) {
    this.target = target;

    target.mRvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'mRvList'", UltimateRecyclerView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.contact_fab, "field 'fab'", FloatingActionButton.class);
    target.tvTipAddNote = Utils.findRequiredViewAsType(source, R.id.tvTipAddNote, "field 'tvTipAddNote'", BubbleTextView.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteListFragment target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvList = null;
    target.fab = null;
    target.tvTipAddNote = null;
    target.errorView = null;
  }
}
