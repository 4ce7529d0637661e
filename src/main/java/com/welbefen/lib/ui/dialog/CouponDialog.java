/*
 * Builds and runs a coupon-entry dialog in which the user picks a money or time coupon and types
 * its value. Builder.build() inflates the layout and wires the type selector so that only the
 * matching input shows. It also limits the money input's format with an InputFilter and hands
 * itself to the dialog through setBuilder. The dialog later reads the selected type and value
 * straight from its window's views, and dismissDelayed uses the stored builder's context and
 * content view to fade the dialog out before dismissing it.
 */
package com.welbefen.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welbefen.lib.style.R;
import com.wang.avi.AVLoadingIndicatorView;

public class CouponDialog extends Dialog {

    /**
     * Set by build() through setBuilder; dismissDelayed reads its context and contentView, so it
     * needs this to be set first.
     */
    private Builder builder;
    private static final long DELAY_MS = 500;


    private CouponDialog(@NonNull Context context) {
        super(context);
    }

    private CouponDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private CouponDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Shows the spinner, hides the image, sets the tip text and then shows the dialog; the three
     * views are looked up by id in this dialog's window on every call.
     */
    public void showLoading(String tip){
        AVLoadingIndicatorView aviView = (AVLoadingIndicatorView) getWindow().findViewById(R.id.avi);
        aviView.setVisibility(View.VISIBLE);
        aviView.show();
        ImageView img = (ImageView) getWindow().findViewById(R.id.img);
        img.setVisibility(View.GONE);
        TextView txt = (TextView) getWindow().findViewById(R.id.tipTextView);
        txt.setText(tip);
        this.show();
    }

    /**
     * The fade-out is scheduled on a Handler bound to the calling thread's Looper, so this must be
     * called from a thread that has one, such as the main thread.
     */
    public void dismissDelayed(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only when this animation ends, not when the delay runs
                // out.
                Animation anim = AnimationUtils.loadAnimation(builder.context, R.anim.anim_dialog_alpha);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismissIfShowing();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // If the dialog is already closed when the delay runs out, no animation starts, so
                // onAnimationEnd never runs and nothing else happens.
                if (isShowing()) {
                    builder.contentView.startAnimation(anim);
                }
            }
        }, delay);
    }

    /**
     * Returns "1" only when the money button is checked; any other state, including no checked
     * button (-1), gives "2".
     */
    public String getCouponType() {
        RadioGroup rg = (RadioGroup) getWindow().getDecorView().findViewById(R.id.rgCouponType);
        return rg.getCheckedRadioButtonId() == R.id.rbCouponMoney?"1":"2";
    }

    /**
     * Converts the typed amount to hundredths as a whole number, for example "12.5" gives "1250";
     * text that is not a float, such as ".", gives an empty string, and empty text is returned as
     * it is.
     */
    public String getMoneyValue() {
        EditText txt = (EditText) getWindow().getDecorView().findViewById(R.id.etEnterMoney);
        String val = txt.getText().toString();
        if (TextUtils.isEmpty(val))
            return val;
        else {
            try {
                // The int cast drops any fraction left after multiplying by 100 instead of
                // rounding it.
                int valEnd = (int) (Float.parseFloat(val)*100);
                return valEnd + "";
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }

    /**
     * Returns the raw text of the time field, with no parsing or checks.
     */
    public String getTimeValue() {
        EditText txt = (EditText) getWindow().getDecorView().findViewById(R.id.etEnterTime);
        return txt.getText().toString();
    }

    /**
     * Chooses the reader by getCouponType, so the value matches the checked button even if the
     * other field still holds text.
     */
    public String getCouponValue() {
        String type = getCouponType();
        String value;
        if ("1".equals(type)) {
            value = getMoneyValue();
        } else {
            value = getTimeValue();
        }
        return value;
    }

    /**
     * Lets both the animation-end handler and direct callers dismiss without checking the state
     * first.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Collects the options. Each build() creates a new dialog and inflates the layout again, and
     * the view fields then point at the views of the latest build.
     */
    public static class Builder {
        private Context context;
        private View contentView;

        private int titleRes;
        private String title;
        private DialogInterface.OnKeyListener keyListener;
        /**
         * Defaults to false, so without setCancelable(true) Back and outside touches do not cancel
         * the dialog.
         */
        private boolean cancelable;
        private android.view.View.OnClickListener okListener;
        private android.view.View.OnClickListener cancelListener;

        private TextView okView;
        private TextView cancelView;

        private TextView titleView;

        private EditText moneyInput;
        private EditText timeInput;
        /**
         * Created on the first build() and kept, so later build() calls on the same Builder share
         * this filter.
         */
        private InputFilter moneyFilter;

        AVLoadingIndicatorView loadingIndicator;
        ImageView icon;


        public Builder(Context context) {
            this.context = context;
        }


        public Builder setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public Builder setOkListener(android.view.View.OnClickListener listener) {
            this.okListener = listener;
            return this;
        }

        public Builder setCancelListener(android.view.View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public CouponDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //initialize the custom dialog
            CouponDialog dialog = new CouponDialog(context, R.style.dialog_black);
            // Inflated with no parent; the wrap-content params passed to setContentView below give
            // its size.
            contentView = inflater.inflate(R.layout.dialog_set_coupon, null);
            okView = contentView.findViewById(R.id.tvOk);
            cancelView = contentView.findViewById(R.id.tvCancel);
            titleView = contentView.findViewById(R.id.tvDialogTitle);
            moneyInput = contentView.findViewById(R.id.etEnterMoney);
            timeInput = contentView.findViewById(R.id.etEnterTime);
            RadioGroup selector = contentView.findViewById(R.id.rgCouponType);
            // Shows the money field only for the money button and the time field only for the time
            // button.
            selector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    moneyInput.setVisibility(checkedId== R.id.rbCouponMoney?View.VISIBLE:View.GONE);
                    timeInput.setVisibility(checkedId==R.id.rbCouponTime?View.VISIBLE:View.GONE);
                }
            });
            if (moneyFilter==null) {
                moneyFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source means a deletion, and returning null accepts it
                        // unchanged.
                        if("".equals(source.toString())) return null;
                        String dValue = dest.toString();
                        // split drops trailing empty strings, so "12." gives one part and goes on
                        // to the endsWith(".") branch.
                        String[] splitArray = dValue.split("\\.");
                        if(splitArray.length > 1) {
                            String dotValue = splitArray[1];
                            // diff counts the fraction digits beyond the first, so it is positive
                            // once two decimals are already present; for dest "3.45" it is 1.
                            int diff = dotValue.length() + 1 - 2;
                            // Only input placed after the dot is trimmed. For "3.45" with "6"
                            // typed at the end, the one-character source is cut by 1 to "", so a
                            // third decimal is refused, while input before the dot passes.
                            if(diff > 0 && dstart > dValue.indexOf('.')) {
                                return source.subSequence(start, end - diff);
                            }
                        }else if(dValue.endsWith(".")) {
                            String baseStr = dValue.substring(0, dValue.length() - 1);
                            if(TextUtils.isDigitsOnly(source) && baseStr.length() <= 3) {
                                return source;
                            }
                            return null;
                        }else if(TextUtils.isDigitsOnly(source) && dValue.length() >= 3) {
                            return "";
                        }
                        return null;
                    }
                };
            }
            // setFilters replaces any filters the field already had, including ones declared in
            // the layout.
            moneyInput.setFilters(new InputFilter[]{moneyFilter});

            dialog.setCancelable(cancelable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(contentView, params);

            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            if (this.okListener != null) {
                okView.setOnClickListener(okListener);
            }
            if (this.cancelListener != null) {
                cancelView.setOnClickListener(cancelListener);
            }

            // A non-empty title string wins over titleRes, and a titleRes of 0 leaves the layout's
            // own title text.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                if (this.titleRes != 0) {
                    titleView.setText(titleRes);
                }
            }
            // Links the dialog back to this builder so that dismissDelayed can reach its context
            // and contentView.
            dialog.setBuilder(this);
            return dialog;
        }
    }
}
