/*
 * Fills QuestionActivity's four bound view fields from a view tree and nulls them again in unbind.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsanor.qbank.ui.DragLayout;

public class QuestionActivity_ViewBinding implements Unbinder {
	private QuestionActivity target;

	@UiThread
	public QuestionActivity_ViewBinding(QuestionActivity target) {
		// Without an explicit source, the activity's decor view is searched, so setContentView
		// must already have run.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public QuestionActivity_ViewBinding(QuestionActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if an id is missing or has the wrong view type, so all
		// four ids must exist in the layout.
		target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", FrameLayout.class);
		target.layoutContent2 = Utils.findRequiredViewAsType(source, R.id.layoutContent2, "field 'layoutContent2'", FrameLayout.class);
		// The field is dragLayout but the id is layoutFragment; that id must stay on a DragLayout.
		target.dragLayout = Utils.findRequiredViewAsType(source, R.id.layoutFragment, "field 'dragLayout'", DragLayout.class);
		target.layoutDragbar = Utils.findRequiredViewAsType(source, R.id.layoutDragbar, "field 'layoutDragbar'", FrameLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		QuestionActivity target = this.target;
		// A second unbind throws, because target is cleared on the first one.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.layoutContent = null;
		target.layoutContent2 = null;
		target.dragLayout = null;
		target.layoutDragbar = null;
	}
}
