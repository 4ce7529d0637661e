/*
 * A single-line input widget that switches between phone-number, password and SMS-code behaviour.
 * setInputMode stores the chosen Mode in the view's tag and sets up the EditText's input type,
 * length filter, allowed characters, side buttons and text watcher; the focus listener installed
 * in initView reads that tag back to reapply the input type. Every edit clears the error state
 * through the active watcher, while setErrorState and setSmsCodeSendingStatus raise it. The SMS
 * button keeps its own status in its tag and moves through START, then SUCCESS with a 60-second
 * RxJava countdown, then FINISHED when the countdown reaches zero.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.melsanor.qbank.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("ConstantConditions")
public class InputTextView extends FrameLayout {
    /**
     * MOBILE_INPUT_LENGTH counts the two spaces the phone mask inserts: 3 + 1 + 4 + 1 + 4 = 13
     * characters for an eleven-digit number.
     */
    public static final int MOBILE_INPUT_LENGTH = 13;
    public static final int SMS_CODE_MAX_LENGTH = 10;
    public static final int MIN_INPUT_LENGTH = 1;
    public static final int SHORT_CODE_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 20;
    public static final int ERROR_HINT_MAX_LENGTH = 30;
    @BindView(R.id.tvInputErrorHint)
    TextView tvInputErrorHint;
    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.ivClear)
    ImageView ivClear;
    @BindView(R.id.cbPwdVisibleState)
    CheckBox cbPwdVisibleState;
    @BindView(R.id.tvGetSmsCode)
    TextView tvGetSmsCode;
    @BindView(R.id.line)
    View line;
    /**
     * Tracks whether the error styling is applied, so setErrorState changes visibility and colour
     * only when the state flips.
     */
    private boolean errorShown;
    private static final int COUNTDOWN_SECONDS = 60;

    private static final int LINE_NORMAL_COLOR = Color.parseColor("#B4BCC8");
    private static final int LINE_ERROR_COLOR = Color.parseColor("#FF545B");

    /**
     * The current mode's watcher; setInputMode removes it before installing the next mode's
     * watcher, so switching modes does not leave the previous one attached.
     */
    private TextWatcher textWatcher;

    private static final int COUNTDOWN_HIGHLIGHT_COLOR = Color.parseColor("#0076FF");
    private static final int COUNTDOWN_TEXT_COLOR = Color.parseColor("#B4BCC8");
    /**
     * Holds the running countdown subscription; it is disposed when a new countdown starts and
     * when the view leaves the window.
     */
    private Disposable countDownDisposable;

    public enum Mode {
        MOBILE(0),
        PASSWORD(1),
        SMS_CODE(2);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values fall back to MOBILE, so an unset or out-of-range layout attribute still
         * gives a usable mode.
         */
        public static Mode fromValue(int value) {
            Mode[] modes = Mode.values();
            for (Mode mode : modes) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return MOBILE;
        }
    }

    public enum SmsCodeSendingStatus {
        START(0),
        SUCCESS(1),
        FINISHED(2);

        private int value;

        SmsCodeSendingStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values fall back to SUCCESS.
         */
        public static SmsCodeSendingStatus fromValue(int value) {
            SmsCodeSendingStatus[] values = SmsCodeSendingStatus.values();
            for (SmsCodeSendingStatus status : values) {
                if (status.value == value) {
                    return status;
                }
            }
            return SUCCESS;
        }
    }

    public InputTextView(Context context) {
        this(context, null);
    }

    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public InputTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InputTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Inflates the layout into this FrameLayout and binds the child views before any setter runs,
     * because every setter below touches a bound field. Without attributes only MOBILE mode is
     * applied; the initial hidden states and the focus listener are set up only when attributes
     * are present.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.input_textview, this);
        ButterKnife.bind(this);
        if (attrs == null) {
            setInputMode(Mode.MOBILE);
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputTextView);
            // Styleable index 3 is read as the mode, 1 as the hint, 0 as the error hint and 2 as
            // the maximum length. The mode is applied first because setInputMode sets its own
            // length filter, which an explicit length read below then replaces.
            Mode mode = Mode.fromValue(typedArray.getInteger(3, Mode.MOBILE.getValue()));
            setInputMode(mode);
            String hint = typedArray.getString(1);
            setInputHint(hint);

            String errorHint = typedArray.getString(0);
            setInputErrorHint(errorHint);

            // -1 marks an absent length attribute; any value of zero or more replaces the mode's
            // default filter.
            int maxInputLength = typedArray.getInteger(2, -1);
            if (maxInputLength >= 0) {
                setMaxInputLength(maxInputLength);
            }
            typedArray.recycle();

            tvInputErrorHint.setVisibility(INVISIBLE);
            ivClear.setVisibility(INVISIBLE);

            // This listener replaces the one setInputMode installs on the EditText in MOBILE mode.
            // On gaining focus it reapplies the input type for the mode held in the view's tag and
            // keeps the password visibility chosen by the checkbox.
            et.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        int inputType = et.getInputType();
                        Mode curMode = (Mode) getTag();
                        if (curMode != null) {
                            switch (curMode) {
                                case SMS_CODE:
                                    inputType = InputType.TYPE_CLASS_NUMBER;
                                    break;
                                case PASSWORD:
                                    inputType = cbPwdVisibleState.isChecked()
                                            ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                            : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                                    break;
                                case MOBILE:
                                    inputType = InputType.TYPE_CLASS_PHONE;
                                    break;
                            }
                            // setInputType installs a key listener derived from the type, which
                            // would discard the DigitsKeyListener chosen by setInputDigits. The
                            // listener is saved and restored, and setRawInputType then sets the
                            // type again without touching the key listener.
                            KeyListener keyListener = et.getKeyListener();
                            et.setInputType(inputType);
                            et.setKeyListener(keyListener);
                            et.setRawInputType(inputType);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so its callbacks no longer update a detached view.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
    }

    public void focusInput() {
        et.requestFocus();
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        et.addTextChangedListener(textWatcher);
    }

    public void setTextChangedListener(TextWatcher textWatcher) {
        if (this.textWatcher != null) {
            et.removeTextChangedListener(this.textWatcher);
        }
        et.addTextChangedListener(textWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        if (textWatcher != null) {
            et.removeTextChangedListener(textWatcher);
        }
    }

    public void setInputText(CharSequence inputText) {
        et.setText(inputText);
    }

    public void setCursorIndex(int index) {
        et.setSelection(index);
    }

    /**
     * The previous mode's watcher is detached first and the new one is attached only at the end,
     * so one mode watcher is registered after each call, however often the mode changes.
     */
    public void setInputMode(Mode mode) {
        if (this.textWatcher != null) {
            et.removeTextChangedListener(textWatcher);
        }

        // The tag is the only record of the current mode; the focus listener from initView reads
        // it to reapply the input type.
        setTag(mode);
        switch (mode) {
            case MOBILE:
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                setMaxInputLength(MOBILE_INPUT_LENGTH);
                cbPwdVisibleState.setVisibility(GONE);
                tvGetSmsCode.setVisibility(GONE);

                // MOBILE pins the clear icon to the right edge, vertically centred and with no
                // right margin, because neither side button is shown.
                RelativeLayout.LayoutParams ivClearLayoutParams = (RelativeLayout.LayoutParams) ivClear.getLayoutParams();
                ivClearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT);
                ivClearLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.CENTER_VERTICAL);
                ivClearLayoutParams.rightMargin = 0;
                ivClear.setLayoutParams(ivClearLayoutParams);

                // Formats the number as "xxx xxxx xxxx" while typing
                textWatcher = new MaskedTextChangedListener("[000] [0000] [0000]",
                        true, et, null, new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean fullInput, @NonNull String inputText) {
                        if (!TextUtils.isEmpty(inputText) && inputText.length() > 0) {
                            ivClear.setVisibility(VISIBLE);
                        } else {
                            ivClear.setVisibility(INVISIBLE);
                        }
                        setErrorState(false, null);
                    }
                });

                // The mask listener also serves as the focus listener, so it is registered for
                // focus changes as well as text changes.
                et.setOnFocusChangeListener(((View.OnFocusChangeListener) textWatcher));
                break;
            case SMS_CODE:
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                cbPwdVisibleState.setVisibility(GONE);
                tvGetSmsCode.setVisibility(VISIBLE);

                // The clear icon gets fresh layout params placing it left of the SMS button; only
                // the right margin is kept from its previous params.
                ivClearLayoutParams = (RelativeLayout.LayoutParams) ivClear.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tvGetSmsCode);
                layoutParams.rightMargin = ivClearLayoutParams.rightMargin;
                ivClear.setLayoutParams(layoutParams);

                // This runs after setInputType, so the digits-only key listener replaces the one
                // setInputType installed, and the 10-character cap replaces any earlier filter.
                setInputDigits("0123456789");
                setMaxInputLength(SMS_CODE_MAX_LENGTH);

                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() > 0) {
                            ivClear.setVisibility(VISIBLE);
                        } else {
                            ivClear.setVisibility(INVISIBLE);
                        }
                        setErrorState(false, null);
                    }
                };
                break;
            case PASSWORD:
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                cbPwdVisibleState.setVisibility(VISIBLE);
                tvGetSmsCode.setVisibility(GONE);

                ivClearLayoutParams = (RelativeLayout.LayoutParams) ivClear.getLayoutParams();
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cbPwdVisibleState);
                ivClear.setLayoutParams(layoutParams);

                // The key listener limits typing to ASCII letters and digits, and the length
                // filter caps input at 20 characters.
                setInputDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
                setMaxInputLength(PASSWORD_MAX_LENGTH);

                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() > 0) {
                            ivClear.setVisibility(VISIBLE);
                        } else {
                            ivClear.setVisibility(INVISIBLE);
                        }
                        setErrorState(false, null);
                    }
                };
                break;
        }

        // Every case above assigns textWatcher, so this attaches the new mode's watcher.
        if (textWatcher != null) {
            et.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Replaces the click listener bound to sendSmsCode, because a view holds only one click
     * listener.
     */
    public void setGetSmsCodeClickListener(OnClickListener onClickListener) {
        tvGetSmsCode.setOnClickListener(onClickListener);
    }

    private void startCountDown() {
        // Restarting disposes the previous countdown, so two timers never update the button at
        // once.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }

        // Emits 60, 59, ... 0 once per second
        countDownDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .take(COUNTDOWN_SECONDS + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long elapsedSeconds) throws Exception {
                        // interval emits 0, 1, 2 and so on one second apart, and take(61) keeps 0
                        // through 60, so this yields 60 after one second and reaches 0 after 61
                        // seconds. observeOn moves delivery from the interval's scheduler to the
                        // main thread, where the views may be touched.
                        return COUNTDOWN_SECONDS - elapsedSeconds;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Zero ends the countdown by switching to FINISHED, which re-enables the
                        // button; every other value only updates the label.
                        if (aLong == 0) {
                            setSmsCodeSendingStatus(SmsCodeSendingStatus.FINISHED, null);
                        } else {
                            updateCountDownText(aLong);
                        }
                    }
                });
    }

    /**
     * Colours the seconds and the rest of the label differently, so the string resource must begin
     * with the seconds value. For 45 the highlight covers characters 0 to 2 and the grey span
     * starts at 3, which leaves the one character right after the number in the view's default
     * colour.
     */
    private void updateCountDownText(long countDown) {
        String countdownSecondsText = String.valueOf(countDown);
        String countDownText = getResources().getString(R.string.verify_code_count_down, countdownSecondsText);
        SpannableString spannableText = new SpannableString(countDownText);
        int foreColorSpanEndIndex = countdownSecondsText.length();
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(COUNTDOWN_HIGHLIGHT_COLOR);
        spannableText.setSpan(foreColorSpan, 0, foreColorSpanEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        foreColorSpanEndIndex += 1;
        foreColorSpan = new ForegroundColorSpan(COUNTDOWN_TEXT_COLOR);
        spannableText.setSpan(foreColorSpan, foreColorSpanEndIndex, countDownText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvGetSmsCode.setText(spannableText);
    }

    /**
     * Stores the status in the button's tag for getSmsCodeSendingStatus. START disables the button
     * and FINISHED re-enables it, while SUCCESS only starts the countdown, so the button stays
     * disabled from START until the countdown reaches FINISHED. A non-empty errorHint shows the
     * error state whatever the status.
     */
    public void setSmsCodeSendingStatus(SmsCodeSendingStatus status, String errorHint) {
        switch (status) {
            case SUCCESS:
                startCountDown();
                tvGetSmsCode.setTag(status);
                break;
            case START:
                tvGetSmsCode.setEnabled(false);
                tvGetSmsCode.setText(R.string.getting_verify_code);
                tvGetSmsCode.setTag(status);
                break;
            case FINISHED:
                tvGetSmsCode.setEnabled(true);
                tvGetSmsCode.setText(R.string.get_verify_code_again);
                tvGetSmsCode.setTag(status);
                break;
        }

        if (!TextUtils.isEmpty(errorHint)) {
            setErrorState(true, errorHint);
        }
    }

    /**
     * Returns null until setSmsCodeSendingStatus has been called.
     */
    public SmsCodeSendingStatus getSmsCodeSendingStatus() {
        return (SmsCodeSendingStatus) tvGetSmsCode.getTag();
    }

    public void setInputHint(String inputHint) {
        et.setHint(inputHint);
    }

    public void setInputErrorHint(String inputErrorHint) {
        tvInputErrorHint.setText(inputErrorHint);
    }

    /**
     * Replaces every existing filter with a single length filter, so a later call overrides the
     * mode's default cap.
     */
    public void setMaxInputLength(int maxLength) {
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(maxLength)};
        et.setFilters(inputFilters);
    }

    /**
     * A null or empty string leaves the current key listener in place.
     */
    public void setInputDigits(String inputDigits) {
        if (!TextUtils.isEmpty(inputDigits)) {
            et.setKeyListener(DigitsKeyListener.getInstance(inputDigits));
        }
    }

    @OnClick(R.id.ivClear)
    public void clearInput() {
        et.setText("");
    }

    @OnCheckedChanged(R.id.cbPwdVisibleState)
    public void togglePwdVisibleState(CompoundButton buttonView, boolean isChecked) {
        // The key listener is saved and restored around the type change, as in the focus listener,
        // so the password character restriction survives it; the cursor is then moved to the end
        // of the text.
        KeyListener keyListener = et.getKeyListener();
        if (isChecked) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        int inputType = et.getInputType();
        et.setKeyListener(keyListener);
        et.setRawInputType(inputType);
        et.setSelection(et.getText().length());
    }

    @OnClick(R.id.tvGetSmsCode)
    public void sendSmsCode() {
    }

    /**
     * The shake animation runs on every call with an error, even when the error is already shown,
     * while the hint visibility and line colour change only when the state flips. Each mode's
     * watcher calls this with false on every edit, so any error clears as soon as the user types.
     */
    public void setErrorState(boolean hasError, String errorText) {
        if (hasError) {
            tvInputErrorHint.setText(errorText);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            line.startAnimation(animation);
        }

        if (errorShown != hasError) {
            errorShown = hasError;
            if (errorShown) {
                tvInputErrorHint.setVisibility(VISIBLE);
                line.setBackgroundColor(LINE_ERROR_COLOR);
            } else {
                tvInputErrorHint.setVisibility(INVISIBLE);
                line.setBackgroundColor(LINE_NORMAL_COLOR);
            }
        }
    }

    /**
     * Only the ends are trimmed, so in MOBILE mode the mask's inner spaces remain, e.g. "123 4567
     * 8901".
     */
    public String getInputText() {
        return et.getText().toString().trim();
    }
}
