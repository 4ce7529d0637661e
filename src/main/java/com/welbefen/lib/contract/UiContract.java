/*
 * Declares the UI-facing contract: two empty marker interfaces and DialogView, which lists the
 * operations a screen exposes for dialogs, loading and empty states, toasts, per-view text and
 * layout changes, API error display and login handling. DialogView extends
 * PresenterContracts.LifecycleMarker, so any implementation is also a LifecycleMarker. Nested
 * interfaces here are implicitly public and static.
 */
package com.welbefen.lib.contract;

import android.view.View;

import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.rx.network.ApiException;

public interface UiContract {

    interface ViewMarker {}
    interface PresenterMarker {}

    /**
     * The showDialog overloads are told apart only by parameter count and type order. For example,
     * the two six-parameter forms differ only in whether the first argument is an int or a
     * boolean, so changing a leading type can silently redirect existing calls.
     */
    interface DialogView extends PresenterContracts.LifecycleMarker {

        void showDialog(int message, int button1, boolean showBtn2, String btn1Text, String btn2Text, String title, View.OnClickListener listener, View.OnKeyListener keyListener);

        void showDialog(int icon, boolean useBold, String message, String positiveBtn, String negativeBtn, View.OnClickListener listener);

        void showDialog(int icon, boolean useBold, String message, String positiveBtn, String negativeBtn, View.OnClickListener listener, View.OnKeyListener keyListener);

        void showDialog(boolean addPercent, String message, String label, int value, String text, View.OnClickListener listener, View.OnKeyListener keyListener);

        void showDialog(boolean addPercent, String message, String label, int value, String text, String cancelBtnText, View.OnClickListener listener, View.OnClickListener ignoreListener, View.OnKeyListener keyListener);

        void showDialog(boolean addPercent, String message, String label, String text, View.OnClickListener listener, View.OnKeyListener keyListener);

        void showDialog(boolean addPercent, String message, String label, String text, View.OnClickListener listener);

        void showDialog(boolean addPercent, String message, String label, String cancelBtnText, String text, View.OnClickListener listener, View.OnClickListener ignoreListener);

        void showDialog(boolean addPercent, String message, String label, String cancelBtnText, String text, View.OnClickListener listener, View.OnClickListener ignoreListener, View.OnKeyListener keyListener);

        boolean isDialogShowing();

        void showLoading();


        void setViewHint(View view, String text, int position);

        void showToast(String message);

        void showMessage(String message);

        void setViewText(View view, String text, int position);

        void setViewLabel(View view, String text, int position);

        boolean isMessageDialogShowing();

        void showApiError(ApiException error);
        void onLoginEvent(LoginEvent item);

        /**
         * A null second argument selects setViewText(View, String) below, since an int cannot be
         * null.
         */
        void setViewAttribute(View view, int code);
        /**
         * The last parameter is a boxed Integer, so unlike the int parameters it accepts null.
         */
        void setViewStyle(View view, int selector, String sortValue, int max, Integer colorOverride);
        void setViewSize(View view, int message, int color);
        void replaceView(View view, View cover);
        void setViewText(View view, String sortValue);


        void setViewPosition(View view, int selector, int max);

        void setViewText(View view, String sortValue, int color, int textColor);
        /**
         * Overload resolution picks between this and the int-typed overload above by boxing: an
         * int fourth argument selects the int version, an Integer object selects this one, and
         * null can only match this one.
         */
        void setViewText(View view, String sortValue, int color, Integer icon);

        void setViewPadding(View view, int selector, int max);

        boolean isAlertDialogShowing();

        void hideLoading();

        void dismissDialog();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void showEmpty();

        void dismissAlertDialog();

        void showContent();

        void requestLogin();
    }
}
