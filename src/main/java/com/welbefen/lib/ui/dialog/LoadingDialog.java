/*
 * Builds a dialog with a spinning indicator and an optional tip; LoadingDialogBuilder creates it,
 * and dismissIfShowing closes it.
 */
package com.welbefen.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbefen.lib.style.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Loading dialog: the spinning indicator with an optional tip below it.
 */
public class LoadingDialog extends Dialog {

    /**
     * Package-private, so dialogs come from the builder with the dialog_black style.
     */
    LoadingDialog(Context context) {
        super(context, R.style.dialog_black);
    }

    /**
     * Does nothing when the dialog is not showing, so callers need not check first.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public static class LoadingDialogBuilder {
        private final Context context;
        private String message;
        /**
         * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            AVLoadingIndicatorView avi = (AVLoadingIndicatorView) content.findViewById(R.id.avi);
            // Each created dialog gets its own RectSpinIndicator.
            avi.setIndicator(new RectSpinIndicator());
            TextView tip = (TextView) content.findViewById(R.id.tipTextView);
            tip.setText(message);
            // A null or empty message hides the tip, so the spinner shows alone.
            tip.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            dialog.setCancelable(cancelable);
            dialog.setContentView(content);
            return dialog;
        }
    }
}
