/*
 * Builds a titled message dialog from MessageDialogBuilder. bind inflates dialog_message and wires
 * the buttons, key listener and cancelable flag. clickOrDismiss decides per button whether the
 * dialog is dismissed before, instead of, or without calling the listener. SingleButtonDialog
 * reuses bind with the cancel button hidden.
 */
package com.welbefen.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbefen.lib.style.R;

/**
 * Two-button message dialog (title, message, OK on the right, Cancel on the left). A pressed
 * button dismisses the dialog, then calls its listener (so a listener may show the next dialog).
 */
public class MessageDialog extends Dialog {

    /**
     * Package-private, so instances come from the builder.
     */
    MessageDialog(Context context) {
        super(context, R.style.dialog_black);
    }

    public static class MessageDialogBuilder {
        /**
         * The fields are package-private so that bind and SingleButtonDialogBuilder can read them
         * directly.
         */
        final Context context;
        String title;
        String message;
        String okText;
        String cancelText;
        View.OnClickListener okListener;
        View.OnClickListener cancelListener;
        View.OnKeyListener keyListener;
        boolean cancelable = true;
        /**
         * 3 is the value of Gravity.LEFT.
         */
        int gravity = 3;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null listener makes the button only dismiss the dialog.
         */
        public MessageDialogBuilder setOkButton(String text, View.OnClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        public MessageDialogBuilder setCancelButton(String text, View.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public MessageDialogBuilder setOnKeyListener(View.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Gravity of the message text (3 = left).
         */
        public MessageDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(context);
            // withCancel is true, so both buttons dismiss the dialog before calling their
            // listener.
            bind(dialog, this, true);
            return dialog;
        }
    }

    /**
     * Fills dialog_message with the builder's values; without the cancel button its view is
     * hidden, and the one button (SingleButtonDialog) dismisses the dialog only when it has no
     * listener: the forced update's listener leaves it up until the download starts.
     */
    static void bind(final Dialog dialog, MessageDialogBuilder b, boolean withCancel) {
        View content = LayoutInflater.from(b.context).inflate(R.layout.dialog_message, null);
        TextView tvTitle = (TextView) content.findViewById(R.id.tvDialogTitle);
        TextView tvMessage = (TextView) content.findViewById(R.id.tvDialogMessage);
        TextView tvOk = (TextView) content.findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) content.findViewById(R.id.tvCancel);
        tvTitle.setText(b.title);
        // The title is hidden when null or empty; the message view stays visible either way.
        tvTitle.setVisibility(TextUtils.isEmpty(b.title) ? View.GONE : View.VISIBLE);
        tvMessage.setText(b.message);
        tvMessage.setGravity(b.gravity);
        tvOk.setText(b.okText);
        // Here dismissFirst follows withCancel. In the two-button dialog OK dismisses and then
        // calls its listener. In the one-button dialog, OK with a listener leaves the dialog open.
        tvOk.setOnClickListener(clickOrDismiss(dialog, b.okListener, withCancel));
        if (withCancel) {
            tvCancel.setText(b.cancelText);
            tvCancel.setOnClickListener(clickOrDismiss(dialog, b.cancelListener, true));
        } else {
            tvCancel.setVisibility(View.GONE);
        }
        // Copied into a final local so the anonymous listener can use it.
        final View.OnKeyListener keyListener = b.keyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(android.content.DialogInterface d, int keyCode, KeyEvent event) {
                    // Adapts the dialog's key callback to a View.OnKeyListener, passing the
                    // window's decor view as the view. Returning true consumes the key, so it can
                    // stop the back key from cancelling.
                    return keyListener.onKey(dialog.getWindow().getDecorView(), keyCode, event);
                }
            });
        }
        dialog.setCancelable(b.cancelable);
        dialog.setContentView(content);
    }

    /**
     * The outcome depends on the listener and dismissFirst. With no listener the button only
     * dismisses. With a listener and dismissFirst true, it dismisses and then calls the listener,
     * so that listener may open another dialog. With a listener and dismissFirst false, it only
     * calls the listener.
     */
    private static View.OnClickListener clickOrDismiss(final Dialog dialog, final View.OnClickListener listener,
                                                       final boolean dismissFirst) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || dismissFirst) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }
}
