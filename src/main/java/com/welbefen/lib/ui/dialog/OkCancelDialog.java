/*
 * Provides a dialog whose layout, theme, window size and gravity, click targets and key handling
 * all come from a Builder. build() sets the content view first and then runs applyBuilder, so
 * lookups by id find views of the inflated layout. The builder stays on the dialog because the
 * click streams read its view ids and click listener later. clickFlowable and clickObservable show
 * the dialog when subscribed and turn clicks on the listed ids into DialogClickEvent items, still
 * passing each click on to the builder's listener.
 */
package com.welbefen.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welbefen.lib.bean.DialogClickEvent;
import com.welbefen.lib.style.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述: 这个框是最简单的对话框
 */

public class OkCancelDialog extends Dialog {

    /**
     * Kept by applyBuilder; both click streams read its view id list and click listener at
     * subscribe time.
     */
    private Builder builder;

    public OkCancelDialog(@NonNull Context context) {
        super(context);
    }

    public OkCancelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected OkCancelDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Must run after setContentView, because the click ids are looked up in the dialog's content.
     */
    private void applyBuilder(final Builder builder) {
        this.builder = builder;
        Window window = getWindow();
        //set the window style
        if (builder.getGravity() != -1) {
            window.setGravity(builder.getGravity());
        }
        // widthMatch and heightMatch are each tri-state: null keeps the window's current size on
        // that axis, true gives MATCH_PARENT and false gives WRAP_CONTENT. For example, calling
        // only setWidthMatch(true) makes the window full width and leaves the height untouched.
        if (builder.getHeightMatch() != null || builder.getWidthMatch() != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = builder.getWidthMatch() == null ? params.width : (builder.getWidthMatch() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = builder.getHeightMatch() == null ? params.height : (builder.getHeightMatch() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAttributes(params);
        }
        ShowListener showListener = builder.showListener;
        View.OnClickListener clickListener = builder.clickListener;
        List<Integer> ids = builder.viewIds;
        // Called once here during build(), before the dialog is shown, so the listener can fill in
        // or adjust views of the layout.
        if (showListener != null) {
            showListener.onShow(this);
        }
        // Ids that have no matching view in the layout are skipped silently.
        if (clickListener != null && !ids.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
                View view = findViewById(ids.get(i));
                if (view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
        }
        // Adapts the builder's View.OnKeyListener to the dialog's key callback, passing null as
        // the view. The listener is read at each key event, and with none set every key goes on to
        // default handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                View.OnKeyListener listener = builder.keyListener;
                if (listener != null) {
                    return listener.onKey(null, keyCode, event);
                }
                return false;
            }
        });
        // The builder's default is false, so Back and outside touches do not cancel unless
        // setCancelable(true) was called.
        setCancelable(builder.cancelable);
    }

    /**
     * compose as clicked event stream
     */
    public Flowable<DialogClickEvent> clickFlowable() {
        // doOnSubscribe shows the dialog as soon as a subscriber attaches, before this callback
        // puts in its own click listeners. LATEST keeps only the newest pending click when the
        // subscriber falls behind.
        return Flowable.create(new FlowableOnSubscribe<DialogClickEvent>() {
            @Override
            public void subscribe(final FlowableEmitter<DialogClickEvent> emitter) throws Exception {
                final List<Integer> ids = builder.getViewIds();
                // With no ids the stream fails at once with IllegalArgumentException, and by then
                // the dialog is already showing.
                if (ids.isEmpty()) {
                    emitter.onError(new IllegalArgumentException("need view Ids to be clicked"));
                } else {
                    // Replaces the listeners that applyBuilder set on each id. It emits first and
                    // then calls the builder's listener, so both still see every click. The stream
                    // never completes on its own.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogClickEvent event = new DialogClickEvent(OkCancelDialog.this, v.getId());
                            emitter.onNext(event);
                            if (builder.getClickListener() != null) {
                                builder.getClickListener().onClick(v);
                            }
                        }
                    };
                    for (int i = 0; i < ids.size(); i++) {
                        View view = findViewById(ids.get(i));
                        if (view != null) {
                            view.setOnClickListener(clickListener);
                        }
                    }
                }
            }
        }, BackpressureStrategy.LATEST).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                show();
            }
        });
    }

    /**
     * Uses the same wiring as clickFlowable but without backpressure. Each subscription sets new
     * listeners on the ids, so only the latest subscriber's emitter receives clicks.
     */
    public Observable<DialogClickEvent> clickObservable() {
        return Observable.create(new ObservableOnSubscribe<DialogClickEvent>() {
            @Override
            public void subscribe(final ObservableEmitter<DialogClickEvent> emitter) throws Exception {
                final List<Integer> ids = builder.getViewIds();
                if (ids.isEmpty()) {
                    emitter.onError(new IllegalArgumentException("need view Ids to be clicked"));
                } else {
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogClickEvent event = new DialogClickEvent(OkCancelDialog.this, v.getId());
                            emitter.onNext(event);
                            if (builder.getClickListener() != null) {
                                builder.getClickListener().onClick(v);
                            }
                        }
                    };
                    for (int i = 0; i < ids.size(); i++) {
                        View view = findViewById(ids.get(i));
                        if (view != null) {
                            view.setOnClickListener(clickListener);
                        }
                    }
                }
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                show();
            }
        });
    }

    /**
     * Builder class
     */
    public static class Builder {

        private Context context;

        /**
         * Defaults to false; applyBuilder passes it to setCancelable.
         */
        private boolean cancelable;

        /**
         * A value of 0 or less makes build() use the default ok/cancel layout.
         */
        private int layoutRes;

        private View.OnKeyListener keyListener;

        private View.OnClickListener clickListener;

        private ShowListener showListener;

        private int theme = R.style.dialog_black;

        /**
         * Starts empty; addViewIds appends, so repeated calls and duplicate ids accumulate.
         */
        private List<Integer> viewIds;

        /**
         * -1 means unset, and applyBuilder then leaves the window gravity alone.
         */
        private int gravity = -1;

        /**
         * Boxed so that null can mean "not set"; the same holds for heightMatch.
         */
        private Boolean widthMatch;

        private Boolean heightMatch;


        public Builder(Context context) {
            this.context = context;
            viewIds = new ArrayList<>();
        }

        /**
         * The listener given here runs inside build(), not when the dialog appears on screen.
         */
        public Builder setLayout(int layoutRes, ShowListener listener) {
            this.layoutRes = layoutRes;
            this.showListener = listener;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setKeyListener(View.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /**
         * A null array is ignored; otherwise the ids are added after any earlier ones.
         */
        public Builder addViewIds(Integer... viewIds) {
            if (viewIds != null)
                this.viewIds.addAll(Arrays.asList(viewIds));
            return this;
        }

        public int getGravity() {
            return gravity;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Boolean getWidthMatch() {
            return widthMatch;
        }

        public Builder setWidthMatch(boolean widthMatch) {
            this.widthMatch = widthMatch;
            return this;
        }

        public Boolean getHeightMatch() {
            return heightMatch;
        }

        public Builder setHeightMatch(boolean heightMatch) {
            this.heightMatch = heightMatch;
            return this;
        }

        public View.OnKeyListener getKeyListener() {
            return keyListener;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public ShowListener getShowListener() {
            return showListener;
        }

        /**
         * Returns the live list, so changes made by callers affect later lookups and
         * subscriptions.
         */
        public List<Integer> getViewIds() {
            return viewIds;
        }

        /**
         * The content view must be set before applyBuilder, which looks up views by id and may
         * call the show listener.
         */
        public OkCancelDialog build() {
            OkCancelDialog dialog = new OkCancelDialog(context, theme);
            dialog.setContentView(layoutRes > 0 ? layoutRes : R.layout.dialog_ok_cancel);
            dialog.applyBuilder(this);

            return dialog;
        }
    }

    public interface ShowListener {

        void onShow(OkCancelDialog dialog);
    }
}
