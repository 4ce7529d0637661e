/*
 * Looks up fourteen QuizActivity views by id, stores them in the activity's fields, and nulls the
 * same fields in unbind. The two constructors differ only in which view tree is searched: the
 * activity's decor view or a given source view.
 */
package com.melsanor.qbank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsanor.qbank.ui.DragLayout;

public class QuizActivity_ViewBinding implements Unbinder {
	/**
	 * Set in the constructor and cleared in unbind; null afterwards marks the binding as cleared.
	 */
	private QuizActivity target;

	@UiThread
	public QuizActivity_ViewBinding(QuizActivity target) {
		// The decor view holds the whole content tree, so this works only after setContentView.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public QuizActivity_ViewBinding(QuizActivity target, View source) {
		this.target = target;

		// Each lookup throws at construction if the id is missing from the layout or the view is
		// not of the stated class. For example, layoutFavorite must be a FrameLayout, while
		// layoutPre and layoutNext must be LinearLayouts.
		target.layoutPre = Utils.findRequiredViewAsType(source, R.id.layoutPre, "field 'layoutPre'", LinearLayout.class);
		target.layoutNext = Utils.findRequiredViewAsType(source, R.id.layoutNext, "field 'layoutNext'", LinearLayout.class);
		target.layoutFavorite = Utils.findRequiredViewAsType(source, R.id.layoutFavorite, "field 'layoutFavorite'", FrameLayout.class);
		target.layoutAnswerSheet = Utils.findRequiredViewAsType(source, R.id.layoutAnswerSheet, "field 'layoutAnswerSheet'", FrameLayout.class);
		target.layoutAnalysis = Utils.findRequiredViewAsType(source, R.id.layoutAnalysis, "field 'layoutAnalysis'", FrameLayout.class);
		target.layoutDelete = Utils.findRequiredViewAsType(source, R.id.layoutDelete, "field 'layoutDelete'", FrameLayout.class);
		target.layoutAnalysisAll = Utils.findRequiredViewAsType(source, R.id.layoutAnalysisAll, "field 'layoutAnalysisAll'", FrameLayout.class);
		target.layoutAnalysisOnlyWrong = Utils.findRequiredViewAsType(source, R.id.layoutAnalysisOnlyWrong, "field 'layoutAnalysisOnlyWrong'", FrameLayout.class);
		target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", FrameLayout.class);
		target.layoutContent2 = Utils.findRequiredViewAsType(source, R.id.layoutContent2, "field 'layoutContent2'", FrameLayout.class);
		// The dragLayout field is bound from R.id.layoutFragment; the id and field name differ, so
		// a layout edit must keep that id on a DragLayout.
		target.dragLayout = Utils.findRequiredViewAsType(source, R.id.layoutFragment, "field 'dragLayout'", DragLayout.class);
		target.layoutDragbar = Utils.findRequiredViewAsType(source, R.id.layoutDragbar, "field 'layoutDragbar'", FrameLayout.class);
		target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
		target.mImgTipWrongRedo = Utils.findRequiredViewAsType(source, R.id.imgTipWrongRedo, "field 'mImgTipWrongRedo'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		QuizActivity target = this.target;
		// Unbinding twice throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling each field drops the activity's references to the old views; the activity must
		// not touch these fields after unbind.
		target.layoutPre = null;
		target.layoutNext = null;
		target.layoutFavorite = null;
		target.layoutAnswerSheet = null;
		target.layoutAnalysis = null;
		target.layoutDelete = null;
		target.layoutAnalysisAll = null;
		target.layoutAnalysisOnlyWrong = null;
		target.layoutContent = null;
		target.layoutContent2 = null;
		target.dragLayout = null;
		target.layoutDragbar = null;
		target.mViewPager = null;
		target.mImgTipWrongRedo = null;
	}
}
