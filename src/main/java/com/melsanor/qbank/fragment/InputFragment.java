/*
 * Each instance is one form step, built with its step number and texts packed into arguments.
 * onCreateView unpacks them, picks the input mode from the step and wires both buttons back to the
 * host activity together with that step. getInputView and getSubmitButton return null until the
 * view has been created.
 */
package com.melsanor.qbank.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsanor.qbank.R;
import com.melsanor.qbank.RegisterActivity;
import com.melsanor.qbank.ui.InputTextView;

/**
 * One step of the register / retake-password screen: a title, one input and a button. Step 1 takes
 * the mobile number, step 2 the SMS code (its "get code" button asks for one), step 3 the password.
 * The host RegisterActivity hands the input to its presenter.
 */
public class InputFragment extends Fragment {

    private static final String KEY_STEP = "KEY_STEP";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_HINT = "KEY_HINT";
    private static final String KEY_BUTTON_TEXT = "KEY_BUTTON_TEXT";

    private InputTextView inputView;
    private Button btnSubmit;

    /**
     * Create instances here rather than through the constructor: onCreateView reads all four
     * values from these arguments with no fallback, and the fragment's arguments are restored when
     * the system recreates it.
     */
    public static InputFragment newInstance(int step, String title, String hint, String buttonText) {
        InputFragment fragment = new InputFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_STEP, step);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_HINT, hint);
        args.putString(KEY_BUTTON_TEXT, buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input, container, false);
        final Bundle args = getArguments();
        final int step = args.getInt(KEY_STEP);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(args.getString(KEY_TITLE));

        inputView = (InputTextView) view.findViewById(R.id.inputTextView);
        // Step 1 maps to MOBILE, step 2 to SMS_CODE, and every other value, including 3, to
        // PASSWORD.
        inputView.setInputMode(step == 1 ? InputTextView.Mode.MOBILE
                : step == 2 ? InputTextView.Mode.SMS_CODE : InputTextView.Mode.PASSWORD);
        inputView.setInputHint(args.getString(KEY_HINT));
        // The SMS-code listener is set on every step. The host activity must be a
        // RegisterActivity, or the cast throws ClassCastException on click.
        inputView.setGetSmsCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegisterActivity) getActivity()).onSendSmsCode();
            }
        });

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setText(args.getString(KEY_BUTTON_TEXT));
        // step is captured from the arguments so the host knows which step was submitted; for
        // example, a fragment made with step 3 calls onSubmit(3).
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegisterActivity) getActivity()).onSubmit(step);
            }
        });
        return view;
    }

    public InputTextView getInputView() {
        return inputView;
    }

    public View getSubmitButton() {
        return btnSubmit;
    }
}
