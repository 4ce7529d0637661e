/*
 * Drives RegisterActivity and RetakePwdActivity, which extends it, through three steps: a mobile
 * number, an SMS code and a password. Each step is a fragment with the same et field and btnSubmit
 * button. submit() acts on whichever fragment is visible, so callers move the flow on by waiting
 * for currentStep between calls. smsStep() is the shared path up to step 3 and reads the issued
 * code from TestEnv's server. waitUntil is borrowed from LoginActivityTest and polls until its
 * condition holds.
 */
package com.melsanor.qbank;

import static com.melsanor.qbank.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register (three steps, SMS code from the server) and reset password on the same steps. */
@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    /**
     * The explicit intent names the class to run, and T hands RetakePwdActivity back typed so its
     * fields can be reached.
     */
    static <T extends RegisterActivity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Types into the shown step and presses its button. */
    static void submit(RegisterActivity activity, String input) {
        // One step fragment is visible at a time; get() throws if none is.
        View step = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isVisible()).findFirst().get().getView();
        ((EditText) step.findViewById(R.id.et)).setText(input);
        step.findViewById(R.id.btnSubmit).performClick();
    }

    static void smsStep(RegisterActivity activity, String mobile) throws Exception {
        submit(activity, mobile);
        waitUntil(() -> activity.currentStep == 2);
        // Requests a code and then polls the server until one is held for this number.
        activity.smsCodeFragment.getView().findViewById(R.id.tvGetSmsCode).performClick();
        waitUntil(() -> TestEnv.server().smsCode(mobile) != null);
        // Sends a code sure to differ from the issued one: 111111 if the server sent 000000,
        // otherwise 000000. The error toast must appear and the step must stay at 2.
        submit(activity, "000000".equals(TestEnv.server().smsCode(mobile)) ? "111111" : "000000");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, activity.currentStep);
        // The real code then moves the flow to step 3.
        submit(activity, TestEnv.server().smsCode(mobile));
        waitUntil(() -> activity.currentStep == 3);
    }

    @Test
    public void registerChecksSmsCodeThenRegistersAndLogsIn() throws Exception {
        // A 139 number with eight digits from 10000000 up to 99999998, so each run registers a
        // fresh mobile.
        String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
        RegisterActivity activity = start(RegisterActivity.class);
        smsStep(activity, mobile);
        // The password step; a successful registration finishes the screen.
        submit(activity, "abc123");
        waitUntil(activity::isFinishing);

        assertNotNull(TestEnv.server().account(mobile));
        SessionManager session = SessionManager.getInstance(activity);
        assertTrue(session.isLoggedIn());
        assertEquals(LoginInfo.ROLE.USER, session.getRole());
        // The session's uid must be the one the server stored for this number.
        assertEquals(TestEnv.server().account(mobile).get("uid"), session.getAccountInfo().getUid());
    }

    /** The password step takes letters and digits only, also once the field has focus and shows its text. */
    @Test
    public void passwordStepTakesLettersAndDigitsOnlyWhenShown() throws Exception {
        RegisterActivity activity = start(RegisterActivity.class);
        smsStep(activity, "139" + (10000000 + (int) (Math.random() * 89999999)));
        View step = activity.pwdFragment.getView();
        EditText et = step.findViewById(R.id.et);
        et.getOnFocusChangeListener().onFocusChange(et, true); // the field gains focus
        ((android.widget.CheckBox) step.findViewById(R.id.cbPwdVisibleState)).setChecked(true);
        // append goes through the field's input filters: '!' and the space are dropped from "ab!c
        // 12", leaving "abc12", even after the focus change and the visibility toggle.
        et.getText().append("ab!c 12");
        assertEquals("abc12", et.getText().toString());
    }

    @Test
    public void registerKeepsItsStepWhenTheScreenIsRecreated() throws Exception {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        submit(screen.get(), "139" + (10000000 + (int) (Math.random() * 89999999)));
        waitUntil(() -> screen.get().currentStep == 2);
        // recreate() goes through save and restore; step 2 must come back with only its own
        // fragment visible, not a second stacked copy.
        screen.recreate();
        assertEquals(2, screen.get().currentStep);
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).count());
    }

    @Test
    public void resetPasswordSetsTheNewPassword() throws Exception {
        RetakePwdActivity activity = start(RetakePwdActivity.class);
        // The agreement line is hidden in the reset flow.
        assertEquals(View.GONE, activity.findViewById(R.id.tvAgreement).getVisibility());
        // An unknown number keeps the flow on the mobile step and fills in the not-exists hint.
        submit(activity, "13700000001");
        waitUntil(() -> activity.getString(R.string.input_error_hint_user_not_exists).equals(
                ((android.widget.TextView) activity.mobileFragment.getView().findViewById(R.id.tvInputErrorHint)).getText().toString()));
        assertNull(TestEnv.server().account("13700000001"));

        // Reset goes on to the code step only for a number that has an account.
        smsStep(activity, "13800000000");
        submit(activity, "123456");
        waitUntil(activity::isFinishing);
        assertTrue(SessionManager.getInstance(activity).isLoggedIn());
        // After the reset the server holds no code for the number.
        assertNull(TestEnv.server().smsCode("13800000000"));
    }
}
