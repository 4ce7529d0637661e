/*
 * Tints an image and shows it in an ImageView or ImageButton; any other view is left as it is.
 * Each public method checks the view type, then gets a ColorStateList (either passed in or
 * resolved from a color resource). It then picks the drawable: one passed in, one loaded by
 * resource id, or the view's own current image. Every path ends in applyTint, which sets the tint
 * list and blend mode and installs the drawable. The SrcIn variants fix the mode to SRC_IN, so the
 * tint colour replaces the image's colours inside its alpha shape.
 */
package com.welbefen.lib.ui.b;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welbefen.util.DrawableUtil;

/**
 * 改变图片的颜色
 */
public class ImageTintUtil {

    public static void tintView(Context context, View view, Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (view instanceof ImageButton || view instanceof ImageView) {
            applyTint(context, (ImageView)view, drawable, colorStateList, mode);
        }
    }

    public static void tintViewWithColorRes(Context context, View view, Drawable drawable, int tintColor, PorterDuff.Mode mode) {
        // The colour lookup runs before the type check here. A bad resource id therefore throws
        // Resources.NotFoundException even when the view is not an image view.
        ColorStateList colorStateList = context.getResources().getColorStateList(tintColor);
        if (view instanceof ImageButton || view instanceof ImageView) {
            applyTint(context, (ImageView)view, drawable, colorStateList, mode);
        }
    }

    public static void tintViewWithDrawableAndColorRes(Context context, View view, int drawableId, int tintColor, PorterDuff.Mode mode) {
        if (view instanceof ImageButton || view instanceof ImageView) {
            ColorStateList colorStateList = context.getResources().getColorStateList(tintColor);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
            applyTint(context, (ImageView)view, drawable, colorStateList, mode);
        }
    }

    public static void tintViewDrawableWithColorRes(Context context, View view, int tintColor, PorterDuff.Mode mode) {
        if (view instanceof ImageButton || view instanceof ImageView) {
            // Rebuilds the view's current image through DrawableUtil's bitmap round trip, so the
            // tint is applied to a new drawable built from those pixels.
            Drawable drawable = DrawableCompat.wrap(DrawableUtil.toDrawable(context, DrawableUtil.toBitmap(((ImageView)view).getDrawable())));
            ColorStateList colorStateList = context.getResources().getColorStateList(tintColor);
            applyTint(context, (ImageView)view, drawable, colorStateList, mode);
        }
    }

    public static void tintViewSrcIn(Context context, View view, Drawable drawable, ColorStateList colorStateList) {
        if (view instanceof ImageButton || view instanceof ImageView) {
            applyTint(context, (ImageView)view, drawable, colorStateList, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintViewSrcInWithColorRes(Context context, View view, Drawable drawable, int tintColor) {
        // Same early colour lookup as tintViewWithColorRes: a missing resource throws before the
        // view type is checked.
        ColorStateList colorStateList = context.getResources().getColorStateList(tintColor);
        if (view instanceof ImageButton || view instanceof ImageView) {
            applyTint(context, (ImageView)view, drawable, colorStateList, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintViewWithDrawableResSrcIn(Context context, View view, int drawableId, int tintColor) {
        if (view instanceof ImageButton || view instanceof ImageView) {
            ColorStateList colorStateList = context.getResources().getColorStateList(tintColor);
            Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
            applyTint(context, (ImageView)view, drawable, colorStateList, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintViewDrawableSrcIn(Context context, View view, int tintColor) {
        if (view instanceof ImageButton || view instanceof ImageView) {
            // The view must already hold an image; if getDrawable() returns null, mutate() throws
            // NullPointerException.
            Drawable drawable = DrawableCompat.wrap(((ImageView)view).getDrawable().mutate());
            ColorStateList colorStateList = context.getResources().getColorStateList(tintColor);
            applyTint(context, (ImageView)view, drawable, colorStateList, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shared last step of every public method. The context argument is not read here.
     */
    private static void applyTint(Context context, ImageView image,Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode mode) {
        // DrawableCompat.wrap makes setTintList and setTintMode work below API 21. mutate() keeps
        // this tint from altering other users of the same drawable state.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(drawable, colorStateList);
        DrawableCompat.setTintMode(drawable, mode);
        // Setting the drawable after the tint means the view shows the tinted version straight
        // away.
        image.setImageDrawable(drawable);
    }
}
