/*
 * Shows the message dialog layout with one OK button by storing values in a MessageDialogBuilder
 * and binding with the cancel button hidden.
 */
package com.welbefen.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.welbefen.lib.style.R;

/**
 * One-button message dialog: MessageDialog's layout without the Cancel button.
 */
public class SingleButtonDialog extends Dialog {

    /**
     * Package-private, so instances come from the builder.
     */
    SingleButtonDialog(Context context) {
        super(context, R.style.dialog_black);
    }

    public static class SingleButtonDialogBuilder {
        /**
         * A MessageDialogBuilder holds the values. No cancel setter is offered, so cancelText and
         * cancelListener stay null.
         */
        private final MessageDialog.MessageDialogBuilder values;

        public SingleButtonDialogBuilder(Context context) {
            values = new MessageDialog.MessageDialogBuilder(context);
        }

        public SingleButtonDialogBuilder setTitle(String title) {
            values.setTitle(title);
            return this;
        }

        public SingleButtonDialogBuilder setMessage(String message) {
            values.setMessage(message);
            return this;
        }

        public SingleButtonDialogBuilder setOkButton(String text, View.OnClickListener listener) {
            values.setOkButton(text, listener);
            return this;
        }

        public SingleButtonDialogBuilder setOnKeyListener(View.OnKeyListener listener) {
            values.setOnKeyListener(listener);
            return this;
        }

        public SingleButtonDialogBuilder setCancelable(boolean cancelable) {
            values.setCancelable(cancelable);
            return this;
        }

        public SingleButtonDialogBuilder setGravity(int gravity) {
            values.setGravity(gravity);
            return this;
        }

        public SingleButtonDialog create() {
            SingleButtonDialog dialog = new SingleButtonDialog(values.context);
            // With withCancel false the cancel view is hidden, and an OK button with a listener
            // does not dismiss the dialog; that listener must dismiss it.
            MessageDialog.bind(dialog, values, false);
            return dialog;
        }
    }
}
