/*
 * Wraps an Android PopupWindow that a Builder configures field by field before build() creates it.
 * createPopup resolves the content view, can dim the host activity's window, sizes the popup and
 * runs the caller's Initializer. It then attaches click listeners to the listed ids and applies
 * focus and touch rules, and a zero width or height is replaced by the measured size of the
 * content. The wrapper registers itself as the popup's dismiss listener, so closing the popup by
 * any route ends in dismiss(), which calls the caller's listener and restores the window alpha.
 * The show methods do nothing until build() has run, and the click streams turn clicks on the
 * listed ids into PopupClickEvent items.
 */
package com.welbefen.lib.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welbefen.lib.bean.PopupClickEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用的弹出框
 */
public class RxPopupWindow implements PopupWindow.OnDismissListener {


    private static final String TAG = "RxPopupWindow";


    private static final float DEFAULT_DIM_AMOUNT = 0.7f;

    private Context context;
    private PopupWindow popupWindow;
    private int width, height;
    /**
     * In the int fields below, -1 means "leave the platform default". focusable and
     * outsideTouchable take effect only when focusOnTouch is true.
     */
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private int layoutRes = -1;
    private int animationStyle = -1;
    private boolean clippingEnabled = true;
    private boolean ignoreCheekPress = false;
    private int inputMethodMode = -1;
    private int softInputMode = -1;
    private boolean touchable = true;
    private boolean dimBackground = false;
    /**
     * Values outside the open range 0 to 1, including this default 0, fall back to
     * DEFAULT_DIM_AMOUNT.
     */
    private float dimAmount = 0.0f;
    /**
     * False switches createPopup to a mode in which Back closes the popup and presses outside it
     * are swallowed.
     */
    private boolean focusOnTouch = true;

    private View contentView;
    private final LayoutInflater inflater;

    private Initializer contentInitializer;

    private PopupWindow.OnDismissListener dismissListener;

    private View.OnTouchListener touchListener;

    /**
     * The host activity's window, set only when dimming was applied; dismiss() uses it to restore
     * full alpha.
     */
    private Window window;

    private View.OnClickListener itemClickListener;

    /**
     * Ids whose views get itemClickListener in createPopup and the emitting listeners in the click
     * streams.
     */
    private List<Integer> viewIds;


    private RxPopupWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        viewIds = new ArrayList<>();
    }

    /**
     * get the width of the popup window
     */
    public int getWidth() {
        // Before build() this is the width given to setSize; after build() it is the measured
        // content width if either dimension was 0. getHeight follows the same rule.
        return width;
    }

    /**
     * get the height of the popup window
     */
    public int getHeight() {
        return height;
    }

    /**
     * showing the popup window as drop down
     */
    public RxPopupWindow showDropDown(View anchor, int x, int y) {
        // Does nothing before build(), because popupWindow is created only there.
        if (this.popupWindow != null) this.popupWindow.showAsDropDown(anchor, x, y);
        return this;
    }

    /**
     * showing the popup window as drop down with no offsets
     */
    public RxPopupWindow showDropDown(View anchor) {
        if (this.popupWindow != null) this.popupWindow.showAsDropDown(anchor);
        return this;
    }

    /**
     * The PopupWindow overload with a gravity argument needs API 19, hence the annotation.
     */
    @RequiresApi(19)
    public RxPopupWindow showDropDownGravity(View anchor, int x, int y, int gravity) {
        if (this.popupWindow != null) this.popupWindow.showAsDropDown(anchor, x, y, gravity);
        return this;
    }

    /**
     * showing the popup window at exactly location
     */
    public RxPopupWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (this.popupWindow != null) this.popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    /**
     * Runs after the Initializer and the click wiring. The dismiss listener it sets is later
     * replaced by this wrapper, and when focusOnTouch is false the touch interceptor is replaced
     * by the internal one.
     */
    private void applyPopupSettings(PopupWindow pw) {
        pw.setClippingEnabled(clippingEnabled);
        if (ignoreCheekPress) {
            pw.setIgnoreCheekPress();
        }
        if (inputMethodMode != -1) {
            pw.setInputMethodMode(inputMethodMode);
        }
        if (softInputMode != -1) {
            pw.setSoftInputMode(softInputMode);
        }
        if (dismissListener != null)
            pw.setOnDismissListener(dismissListener);
        if (touchListener != null)
            pw.setTouchInterceptor(touchListener);
        pw.setTouchable(touchable);
    }


    private PopupWindow createPopup() {

        // A view from setContent(View, ...) wins. setContentView(int, ...) clears it so the layout is
        // inflated instead. With neither, build() throws.
        if (contentView == null) {
            if (layoutRes != -1) {
                contentView = inflater.inflate(layoutRes, null);
            } else {
                throw new IllegalArgumentException("can not create content view");
            }
        }

        // The cast requires the content view's context to be an Activity; any other context makes
        // it throw ClassCastException.
        Activity activity = (Activity) contentView.getContext();

        if (activity != null && dimBackground) {
            // params.alpha fades the whole activity window, and FLAG_DIM_BEHIND is added as well.
            // For example, setDimAmount(0.5f) gives 0.5, while 0 or 1 gives 0.7.
            float a = dimAmount > 0 && dimAmount < 1 ? dimAmount : DEFAULT_DIM_AMOUNT;
            window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = a;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(params);
        }

        // Both sizes must be non-zero to be used; if either is zero, the popup wraps its content
        // on both axes.
        if (width != 0 && height != 0) {
            popupWindow = new PopupWindow(contentView, width, height);
        } else {
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }

        // Runs before the click wiring and the measuring, so views it adds or changes are included
        // in both.
        if (contentInitializer != null) { //initialize the content view
            contentInitializer.initialize(popupWindow, inflater, contentView);
        }

        //find the view ids
        if (itemClickListener != null && !viewIds.isEmpty()) {
            for (int i = 0; i < viewIds.size(); i++) {
                View view = contentView.findViewById(viewIds.get(i));
                if (view != null) {
                    view.setOnClickListener(itemClickListener);
                }
            }
        }

        applyPopupSettings(popupWindow);

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size. The
        // results are stored back into width and height and bound the outside-press check below.
        if (width == 0 || height == 0) {//fix the size if need
            //fix wrap_content issue
            popupWindow.getContentView().measure(0, 0);
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }

        // Replaces the caller's dismiss listener set in applyPopupSettings; that listener is
        // called from dismiss() instead.
        popupWindow.setOnDismissListener(this);


        // With a null background and outside touch off, the content view needs focus in touch mode
        // so that its key listener receives Back.
        if (!focusOnTouch) {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Dismisses and consumes Back; other keys go on to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();

                        return true;
                    }
                    return false;
                }
            });

            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    // A press outside the measured bounds is consumed, so it never reaches the
                    // popup's own outside-press handling. For example, with width 300, a press at
                    // x 320 is swallowed.
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)
                            && ((x < 0) || (x >= width) || (y < 0) || (y >= height))) {
                        Log.e(TAG, "out side ");
                        Log.e(TAG, "width:" + popupWindow.getWidth() + "height:" + popupWindow.getHeight() + " x:" + x + " y  :" + y);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        Log.e(TAG, "out side ...");

                        return false;
                    }


                    return false;
                }
            });
        } else {
            //default is true
            popupWindow.setFocusable(focusable);
            // ColorDrawable(0) is a fully transparent background.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(outsideTouchable);
        }
        // Pushes the settings made after construction to the popup.
        popupWindow.update();
        return popupWindow;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    /**
     * When called while the popup is closed, including before it was ever shown, it still runs the
     * caller's listener and the alpha reset.
     */
    public void dismiss() {
        // PopupWindow.dismiss() calls back into onDismiss and so into this method. By then the
        // popup is no longer showing, so the dismiss listener and the alpha reset run once, there.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        if (dismissListener != null) dismissListener.onDismiss();

        if (this.window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 1;
            window.setAttributes(params);
        }
    }


    /**
     * Writes straight into a new RxPopupWindow's fields; nothing takes effect until build().
     */
    public static class Builder {

        private RxPopupWindow popup;

        public Builder(Context context) {
            this.popup = new RxPopupWindow(context);
        }

        /**
         * A 0 in either dimension means the content is measured instead.
         */
        public Builder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            popup.focusable = focusable;
            return this;
        }


        /**
         * The layout is inflated at build() with a null parent, so the root's layout params in the
         * file are not applied.
         */
        public Builder setContentView(int layoutRes, Initializer initializer) {
            popup.layoutRes = layoutRes;
            popup.contentView = null;
            popup.contentInitializer = initializer;
            return this;
        }

        /**
         * 设置 contentView
         */
        public Builder setContent(View view, Initializer initializer) {
            popup.contentView = view;
            popup.layoutRes = -1;
            popup.contentInitializer = initializer;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            popup.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setInputMethodMode(int mode) {
            popup.inputMethodMode = mode;
            return this;
        }

        public Builder setClippingEnabled(boolean enable) {
            popup.clippingEnabled = enable;
            return this;
        }

        public Builder setAnimationStyle(int anim) {
            popup.animationStyle = anim;
            return this;
        }

        public Builder setSoftInputMode(int mode) {
            popup.softInputMode = mode;
            return this;
        }

        public Builder setIgnoreCheekPress(boolean ignoreCheekPress) {
            popup.ignoreCheekPress = ignoreCheekPress;
            return this;
        }

        public Builder setTouchable(boolean touchable) {
            popup.touchable = touchable;
            return this;
        }

        public Builder setTouchInterceptor(View.OnTouchListener l) {
            popup.touchListener = l;
            return this;
        }

        public Builder setDimBackground(boolean dimBackground) {
            popup.dimBackground = dimBackground;
            return this;
        }

        /**
         * Used only when setDimBackground(true) is set.
         */
        public Builder setDimAmount(float dimAmount) {
            popup.dimAmount = dimAmount;
            return this;
        }

        public Builder setFocusOnTouch(boolean focusOnTouch) {
            popup.focusOnTouch = focusOnTouch;
            return this;
        }

        /**
         * Appends to earlier ids; a null array is ignored.
         */
        public Builder setClickIds(Integer... ids) {
            if (ids != null) {
                popup.viewIds.addAll(Arrays.asList(ids));
            }
            return this;
        }

        public Builder setItemClickListener(View.OnClickListener listener) {
            popup.itemClickListener = listener;
            return this;
        }

        /**
         * Called from dismiss() once the popup has closed, before the window alpha is restored.
         */
        public Builder setDismissListener(PopupWindow.OnDismissListener listener) {
            popup.dismissListener = listener;
            return this;

        }

        /**
         * Throws IllegalArgumentException when neither a view nor a layout was given. Calling it
         * again builds a fresh PopupWindow on the same wrapper.
         */
        public RxPopupWindow build() {
            popup.createPopup();
            return popup;
        }
    }

    /**
     * Called inside build() with the new PopupWindow, the inflater and the content view, before
     * the size is measured.
     */
    public interface Initializer {

        void initialize(PopupWindow popup, LayoutInflater inflater, View contentView);
    }

    /**
     * Null until build() has run.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;

    }


    /**
     * Returns the live list; the click streams read it at subscribe time.
     */
    public List<Integer> getViewIds() {
        return viewIds;
    }

    /**
     * compose as clicked event stream
     */
    public Flowable<PopupClickEvent> clickFlowable() {
        // Unlike the dialog's streams, this one does not show the popup, and it looks ids up in
        // contentView, so subscribe after build(). Each subscription replaces the click listeners
        // on the listed ids, and LATEST keeps only the newest click when the subscriber lags.
        return Flowable.create(new FlowableOnSubscribe<PopupClickEvent>() {
            @Override
            public void subscribe(final FlowableEmitter<PopupClickEvent> emitter) throws Exception {
                final List<Integer> ids = getViewIds();
                if (ids.isEmpty()) {
                    emitter.onError(new IllegalArgumentException("need view Ids to be clicked"));
                } else {
                    // Emits before calling itemClickListener; the stream never completes on its
                    // own.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupClickEvent event = new PopupClickEvent(getPopupWindow(), v.getId());
                            emitter.onNext(event);
                            if (itemClickListener != null) {
                                itemClickListener.onClick(v);
                            }
                        }
                    };
                    for (int i = 0; i < ids.size(); i++) {
                        View view = contentView.findViewById(ids.get(i));
                        if (view != null) {
                            view.setOnClickListener(clickListener);
                        }
                    }
                }
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Uses the same wiring as clickFlowable but without backpressure, so every click is queued for
     * the subscriber.
     */
    public Observable<PopupClickEvent> clickObservable() {
        return Observable.create(new ObservableOnSubscribe<PopupClickEvent>() {
            @Override
            public void subscribe(final ObservableEmitter<PopupClickEvent> emitter) throws Exception {
                final List<Integer> ids = getViewIds();
                if (ids.isEmpty()) {
                    emitter.onError(new IllegalArgumentException("need view Ids to be clicked"));
                } else {
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emitter.onNext(new PopupClickEvent(getPopupWindow(), v.getId()));
                            if (itemClickListener != null) {
                                itemClickListener.onClick(v);
                            }
                        }
                    };
                    for (int i = 0; i < ids.size(); i++) {
                        View view = contentView.findViewById(ids.get(i));
                        if (view != null) {
                            view.setOnClickListener(clickListener);
                        }
                    }
                }
            }
        });
    }

}
