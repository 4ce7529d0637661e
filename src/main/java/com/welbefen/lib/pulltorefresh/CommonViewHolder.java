/*
 * Wraps one RecyclerView item view and sets properties on its child views by id, with every setter
 * except setSelected returning the holder so calls can be chained. Each setter first resolves the
 * child through getView, which looks the id up once with findViewById and keeps the result in
 * mViews. The setter then applies a single property. The setters cast the found view to the type
 * they need without checking, so using an id whose view has a different type throws
 * ClassCastException inside the setter. Holders come from either create overload, which wraps an
 * existing view or inflates a layout id.
 */
package com.welbefen.lib.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Cache from view id to child view, filled lazily by getView; it lives as long as the holder,
	 * so it is reused across rebinds of the same item view.
	 */
	private SparseArray<View> mViews;
	/**
	 * Kept only so setTextColorRes can resolve color resource ids.
	 */
	private Context mContext;
	private View mConvertView;

	public CommonViewHolder(Context context, View itemView) {
		super(itemView);
		mContext = context;
		mConvertView = itemView;
		mViews = new SparseArray<View>();
	}

	/**
	 * Wraps an already built item view without inflating anything.
	 */
	public static CommonViewHolder create(Context context, View itemView) {
		return new CommonViewHolder(context, itemView);
	}

	public static CommonViewHolder create(Context context, ViewGroup parent,
			int layoutId) {
		// attachToRoot is false, so the parent's layout params are applied but RecyclerView itself
		// adds the view to the list later.
		View itemView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		CommonViewHolder holder = new CommonViewHolder(context, itemView);
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// A miss stores whatever findViewById returned, including null; a stored null reads back
		// as a miss, so an id absent from the layout is searched again on every call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public CommonViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}


	@SuppressWarnings("deprecation")
	public CommonViewHolder setText(int viewId, SpannableString spanText) {
		TextView view = getView(viewId);
		view.setText(spanText);
		return this;
	}


	public CommonViewHolder setSpanText(int viewId, String text,
			String regularStr, Object obj) {
		// Only the first regex match gets the span, e.g. text "Price 42 USD" with "\\d+" spans
		// offsets 6 to 8; with no match the plain text is shown unchanged.
		TextView view = getView(viewId);
		Pattern p = Pattern.compile(regularStr);
		Matcher m = p.matcher(text);

		if (m.find()) {
			SpannableString spanString = new SpannableString(text);
			spanString.setSpan(obj, m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(spanString);
		} else {
			view.setText(text);
		}
		return this;
	}

	public CommonViewHolder setImageResource(int viewId, int resId) {
		ImageView imageView = getView(viewId);
		imageView.setImageResource(resId);
		return this;
	}

	public CommonViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	public CommonViewHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	public CommonViewHolder setBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	public CommonViewHolder setBackgroundResource(int viewId, int resId) {
		View view = getView(viewId);
		view.setBackgroundResource(resId);
		return this;
	}

	public CommonViewHolder setTextColor(int viewId, int textColor) {
		TextView view = getView(viewId);
		view.setTextColor(textColor);
		return this;
	}

	public CommonViewHolder setTextColorRes(int viewId, int textColorRes) {
		TextView view = getView(viewId);
		// Turns the resource id into a color int through the stored context before applying it.
		view.setTextColor(mContext.getResources().getColor(textColorRes));
		return this;
	}

	@SuppressLint("NewApi")
	public CommonViewHolder setAlpha(int viewId, float value) {
		// API 11 added View.setAlpha; below it, a zero-length AlphaAnimation with fillAfter holds
		// the view at the requested alpha.
		if (Build.VERSION.SDK_INT >= 11) {
			getView(viewId).setAlpha(value);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(value, value);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			getView(viewId).startAnimation(alpha);
		}
		return this;
	}

	public CommonViewHolder setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		// false means GONE, so the hidden view also gives up its layout space.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public CommonViewHolder linkify(int viewId) {
		TextView view = getView(viewId);
		Linkify.addLinks(view, Linkify.ALL);
		return this;
	}

	public CommonViewHolder setTypeface(Typeface typeface, int... viewIds) {
		for (int viewId : viewIds) {
			TextView view = getView(viewId);
			view.setTypeface(typeface);
			// The OR keeps the view's existing paint flags and only adds subpixel text.
			view.setPaintFlags(view.getPaintFlags()
					| Paint.SUBPIXEL_TEXT_FLAG);
		}
		return this;
	}

	public CommonViewHolder setProgress(int viewId, int progress) {
		ProgressBar view = getView(viewId);
		view.setProgress(progress);
		return this;
	}

	public CommonViewHolder setProgress(int viewId, int progress, int max) {
		ProgressBar view = getView(viewId);
		// ProgressBar clamps progress to the current max, so max is set first: with max 100,
		// progress 150 and new max 200, the other order would store 100.
		view.setMax(max);
		view.setProgress(progress);
		return this;
	}

	public CommonViewHolder setMax(int viewId, int max) {
		ProgressBar view = getView(viewId);
		view.setMax(max);
		return this;
	}

	public CommonViewHolder setRating(int viewId, float rating) {
		RatingBar view = getView(viewId);
		view.setRating(rating);
		return this;
	}

	public CommonViewHolder setRating(int viewId, float rating, int max) {
		RatingBar view = getView(viewId);
		// Max is applied before rating for the same reason as in setProgress.
		view.setMax(max);
		view.setRating(rating);
		return this;
	}

	public CommonViewHolder setTag(int viewId, Object tag) {
		View view = getView(viewId);
		view.setTag(tag);
		return this;
	}

	public CommonViewHolder setTag(int viewId, int key, Object tag) {
		View view = getView(viewId);
		view.setTag(key, tag);
		return this;
	}

	public CommonViewHolder setChecked(int viewId, boolean checked) {
		Checkable view = getView(viewId);
		view.setChecked(checked);
		return this;
	}

	/** 关于事件的 */
	public CommonViewHolder setOnClickListener(int viewId,
			View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public CommonViewHolder setOnTouchListener(int viewId,
			View.OnTouchListener listener) {
		View view = getView(viewId);
		view.setOnTouchListener(listener);
		return this;
	}

	public CommonViewHolder setOnLongClickListener(int viewId,
			View.OnLongClickListener listener) {
		View view = getView(viewId);
		view.setOnLongClickListener(listener);
		return this;
	}

	/**
	 * Unlike the other setters this returns nothing, so it must end a call chain.
	 */
	public void setSelected(int viewId, boolean selected) {
		View view = getView(viewId);
		view.setSelected(selected);
	}

}
