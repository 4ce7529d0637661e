/*
 * Base fragment for the MVP screens, carrying the same view contract as the base activity: it
 * attaches the presenters a subclass supplies in onCreate and detaches and destroys them in
 * onDestroy. Its toasts, dialogs and overlays use the host activity as context, so they need the
 * fragment to be attached. Loading and error overlays are laid over a target view by replaceView,
 * and showApiError sends each ApiException code to one handler. It differs from the activity in a
 * few details: the loading dialog shows a message text, showContent does not check visibility
 * first, and onError toasts directly.
 */
package com.welbefen.lib.base2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.update.api.UpdateListener;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.style.R;
import com.welbefen.lib.ui.dialog.LoadingDialog;
import com.welbefen.lib.ui.dialog.MessageDialog;
import com.welbefen.lib.ui.dialog.RectSpinIndicator;
import com.welbefen.lib.ui.dialog.SingleButtonDialog;
import com.welbefen.lib.ui.dialog.ToastUtil;
import com.kw.rxbus.RxBus;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseFragment
 * 基于MVP模式
 * 带有数据请求基类
 */

public abstract class BaseFragment extends Fragment implements UiContract.DialogView, UpdateListener {

    private MessageDialog alertDialog;
    private LoadingDialog loadingDialog;
    private SingleButtonDialog messageDialog;
    private long loadingStartTime;
    //presenter list
    protected List<PresenterContracts.BaseView> presenters;
    protected View loadingView;
    protected View errorView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenters are attached in the fragment's onCreate, before onCreateView, so the view
        // hierarchy may not exist yet when they are attached.
        initPresenters();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Delegates to the framework default, which returns no view, so subclasses supply their
        // layout by overriding this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * add presenter
     */
    protected abstract void addPresenters(List<PresenterContracts.BaseView> presenters);

    /**
     * Creates the list only if it is missing, lets the subclass fill it, then attaches each entry
     * to this fragment in order.
     */
    private void initPresenters() {

        if (presenters == null) {
            presenters = new ArrayList<>();
        }

        addPresenters(presenters);

        if (presenters != null) {

            for (PresenterContracts.BaseView presenter : presenters) {
                presenter.attachView(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        //presenter destroy
        destroyPresenters();
        // Presenters are torn down before the framework's onDestroy runs.
        super.onDestroy();
    }

    /**
     * Drains the list from the front; after one pass the list is empty and later calls do nothing.
     */
    private void destroyPresenters() {
        if (presenters != null) {
            while (!presenters.isEmpty()) {
                PresenterContracts.BaseView presenter = presenters.get(0);
                presenter.detachView();
                presenter.onDestroy();
                presenters.remove(0);
            }
        }
    }

    /**
     * show toast
     */

    @Override
    public void showToast(String msg) {
        // getActivity is null while the fragment is detached, so toasts need an attached fragment.
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showToastWithDuration(getActivity(), msg, Toast.LENGTH_LONG);
    }

    @Override
    public void showDialog(int type, boolean cancel, String title, String msg, String leftBtn,
                           View.OnClickListener leftBtnOnClickListener) {

    }

    @Override
    public void showDialog(int type, boolean cancel, String title, String msg, String leftBtn,
                           View.OnClickListener leftBtnOnClickListener, View.OnKeyListener onKeyListener) {

    }

    @Override
    public boolean isDialogShowing() {
        // Always false; the real state is reported by the message-dialog and alert-dialog checks.
        return false;
    }

    @Override
    public void showDialog(int interval, int delay, boolean cancel, String title, String msg, String leftBtn,
                           View.OnClickListener leftBtnOnClickListener, View.OnKeyListener onKeyListener) {

    }

    @Override
    public void showDialog(boolean cancel, String title, String msg, String leftBtn,
                           View.OnClickListener leftBtnOnClickListener) {
        // The short overloads pass the fixed gravity value 3.
        showDialog(cancel, title, msg, 3, leftBtn, leftBtnOnClickListener, null);
    }

    @Override
    public void showDialog(boolean cancel, String title, String msg, String leftBtn,
                           View.OnClickListener leftBtnOnClickListener, View.OnKeyListener onKeyListener) {
        showDialog(cancel, title, msg, 3, leftBtn, leftBtnOnClickListener, onKeyListener);
    }

    @Override
    public void showDialog(boolean cancel, String title, String msg, int textStyle, String leftBtn,
                           View.OnClickListener leftBtnOnClickListener, View.OnKeyListener onKeyListener) {
        // Each call builds and shows a new dialog and overwrites the field; one still showing is
        // left untracked.
        messageDialog = new SingleButtonDialog.SingleButtonDialogBuilder(getActivity()).setTitle(title)
                .setMessage(msg).setOkButton((leftBtn), leftBtnOnClickListener)
                .setOnKeyListener(onKeyListener)
                .setCancelable(cancel)
                .setGravity(textStyle)
                .create();
        messageDialog.show();
    }

    /**
     * dismiss dialog
     */

    @Override
    public void dismissDialog() {
        // Dismisses only the latest single-button dialog, with no showing check.
        if (messageDialog != null)
            messageDialog.dismiss();
    }

    /**
     * check dialog
     */

    @Override
    public boolean isMessageDialogShowing() {
        return messageDialog == null ? false : messageDialog.isShowing();
    }

    @Override
    public void showDialog(boolean cancel, String title, String msg, String leftBtn, String rightBtn,
                           View.OnClickListener leftBtnOnClickListener, View.OnClickListener rightBtnOnClickListener) {
        showDialog(cancel, title, msg, 3, leftBtn, rightBtn, leftBtnOnClickListener, rightBtnOnClickListener, null);
    }

    @Override
    public void showDialog(boolean cancel, String title, String msg, String leftBtn, String rightBtn,
                           View.OnClickListener leftBtnOnClickListener, View.OnClickListener rightBtnOnClickListener, View.OnKeyListener onKeyListener) {
        showDialog(cancel, title, msg, 3, leftBtn, rightBtn, leftBtnOnClickListener, rightBtnOnClickListener, onKeyListener);
    }

    @Override
    public void showDialog(boolean cancel, String title, String msg, int textStyle, String leftBtn, String rightBtn,
                           View.OnClickListener leftBtnOnClickListener, View.OnClickListener rightBtnOnClickListener, View.OnKeyListener onKeyListener) {
        // Left maps to the cancel button and right to the OK button.
        alertDialog = new MessageDialog.MessageDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setOkButton(rightBtn, rightBtnOnClickListener)
                .setCancelButton(leftBtn, leftBtnOnClickListener)
                .setOnKeyListener(onKeyListener)
                .setCancelable(cancel)
                .setGravity(textStyle)
                .create();
        alertDialog.show();
    }

    /**
     * dialog status
     */

    @Override
    public boolean isAlertDialogShowing() {
        return alertDialog == null ? false : alertDialog.isShowing();
    }

    @Override
    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * show loading dialog
     */

    @Override
    public void showLoadingDialog() {
        // Unlike the activity version, this shows the loading text resource; it is cancelable and
        // replaces any earlier loading dialog reference.
        loadingDialog = new LoadingDialog.LoadingDialogBuilder(getActivity())
                .setMessage(getString(R.string.tip_loading))
                .setCancelable(true)
                .create();
        loadingDialog.show();
    }

    @Override
    public void setViewAttribute(View view, int str) {
        // Resolves the string and the accent colour, then joins the loading-overlay chain with a
        // boxed 0 background.
        setViewText(view, getResources().getString(str), ContextCompat.getColor(getActivity(), R.color.colorAccent), Integer.valueOf(0));
    }

    @Override
    public void setViewText(View view, String colorStr) {
        setViewText(view, colorStr, ContextCompat.getColor(getActivity(), R.color.colorAccent), Integer.valueOf(0));
    }

    @Override
    public void setViewSize(View view, int str, int color) {
        setViewText(view, getResources().getString(str), color, Integer.valueOf(0));
    }

    @Override
    public void setViewText(View view, String str, int colorFenGe) {
        setViewText(view, str, colorFenGe, Integer.valueOf(0));
    }

    @Override
    public void setViewText(View view, String str, int colorFenGe, Integer colorString) {
        // The boxed Integer routes to the loading overlay, while an int fourth argument selects
        // the error overlay instead.
        setViewStyle(view, R.layout.loading_layout, str, colorFenGe, colorString);
    }

    @Override
    public void setViewStyle(View view1, int view, String str, int colorFenGe, Integer colorString) {
        // Inflated once with no root; replaceView supplies MATCH_PARENT params when it attaches
        // the overlay.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getActivity()).inflate(view, null);
        }

        TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) loadingView.findViewById(R.id.avi);

        if (tvLoading != null) {
            if (TextUtils.isEmpty(str)) {
                tvLoading.setText("");
                tvLoading.setVisibility(View.GONE);
            } else {
                tvLoading.setText(str);
                tvLoading.setVisibility(View.VISIBLE);
            }
        }
        // The indicator colour is skipped for 0; a non-null background, including 0, which is
        // transparent, goes to the indicator's grandparent.
        if (avi != null) {
            avi.setIndicator(new RectSpinIndicator());
            if (colorFenGe != 0)
                avi.setIndicatorColor(colorFenGe);
            if (colorString != null) {
                View view2 = (View) avi.getParent();
                view2 = (View) view2.getParent();
                view2.setBackgroundColor(colorString);
            }
        }

        // The overlay is attached only while it is not shown, so repeated calls just refresh text
        // and colours in place.
        if (!loadingView.isShown()) {
            replaceView(view1, loadingView);
            loadingStartTime = System.currentTimeMillis();
        }
        //为loadingView添加点击事件
        loadingView.setOnClickListener(new View.OnClickListener() {
            // Consumes taps so that content under the overlay does not receive them.
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void setViewPosition(View view, int loading, int error) {

    }

    @Override
    public void setViewLabel(View view, String labels, int glPosition) {

    }

    @Override
    public void showContent() {
        // No visibility check here: a non-null overlay must still have a parent when this is
        // called.
        if (loadingView != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismissIfShowing();
    }

    @Override
    public void showLoading() {
        // Clears the error overlay only and does not add a loading overlay.
        hideLoading();
    }

    @Override
    public void hideLoading() {
        // Removes and forgets the error overlay when it is attached; the loading overlay is
        // untouched.
        if (errorView != null && (ViewGroup) errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
            errorView = null;
        }
    }

    @Override
    public void setViewPadding(View view, int str, int colorFenGe) {
        // Because the literal 0 is an int, this reaches the error-overlay overload: the colour
        // argument is used as the drawable id and the background stays unchanged.
        setViewText(view, getResources().getString(str), colorFenGe, 0);
    }

    @Override
    public void setViewHint(View view, String str, int colorFenGe) {
        setViewText(view, str, colorFenGe, 0);
    }

    /*
    * 封装默认点击处理
    * */
    @Override
    public void setViewText(View view, String str, int drawableId, int colorFenGe) {
        // The error overlay is inflated once; the image tap calls showLoading, which removes the
        // overlay again.
        if (errorView == null) {
            errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_layout, null);
        }
        TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
        ImageView imgError = (ImageView) errorView.findViewById(R.id.imgError);

        if (tvError != null) {
            tvError.setText(str);
            if (colorFenGe != 0) {
                View view2 = (View) tvError.getParent();
                view2 = (View) view2.getParent();
                view2.setBackgroundColor(colorFenGe);
            }
        }

        // A drawable id is always applied, so the caller must pass a valid drawable resource.
        if (imgError != null) {
            imgError.setImageResource(drawableId);
            imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading();
                }
            });
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Added only when not visible, so a second call refreshes the text and image in place.
        if (!errorView.isShown()) {
            replaceView(view, errorView);
        }
    }

    @Override
    public void replaceView(View target, View replace) {
        FrameLayout layout;
        ViewGroup parent;
        if (target instanceof FrameLayout) {
            parent = (ViewGroup) target;
        } else {
            parent = (ViewGroup) target.getParent();
        }
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        FrameLayout.LayoutParams lp = null;
        // A FrameLayout target is stored as its own parent, so it takes this branch: the overlay
        // goes inside the target. Otherwise the overlay covers the target's FrameLayout parent.
        if (parent instanceof FrameLayout) {
            //target 的 parent是FrameLayout
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout = (FrameLayout) parent;
        } else {
            // 两者都不是FrameLayout
            layout = new FrameLayout(getActivity());
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
            layout.addView(target, lp);
            mp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mp.setMargins(0, 0, 0, 0);
            parent.addView(layout, index, mp);
            // A new params object is made because the previous one now belongs to the target.
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (replace.getParent() != null) {
            ((ViewGroup) replace.getParent()).removeView(replace);
        }
        layout.addView(replace, lp);
    }

    /**
     * apiException status
     */

    @Override
    public void showApiError(ApiException e) {
        if (e != null) {
            // The code must be non-null; the mapping is the same as in the activity, and unknown
            // codes fall to onOtherError.
            switch (e.getCode()) {
                case "1004":
                    onLoginInvalid(e, true);
                    break;
                case "1003":
                    onError(e);
                    break;
                case "1001":
                    onParseError(e);
                    break;
                case "1000":
                    onNetworkError(e);
                    break;
                case "1002":
                    onUnexpectedError(e);
                    break;
                case "1005":
                    onProgress(e);
                    break;
                case "1006":
                    onSkip(e);
                    break;
                case "1007":
                    onLoginInvalid(e, false);
                    break;
                default:
                    onOtherError(e);
                    break;
            }

        }
    }

    @Override
    public void onLoginInvalid(ApiException e, boolean needTip) {
        // true posts a login request on the bus; false only logs the message.
        if (needTip) {
            //if true :bus
            requestLogin();
        } else {
            //if false :log
            LogFacade.error(e.getMsg());
        }
    }

    @Override
    public void onOtherError(ApiException e) {
        showToast(e.getMsg());
    }

    @Override
    public void onError(ApiException e) {
        // Toasts directly rather than going through onUnexpectedError.
        showToast(e.getMsg());
    }

    @Override
    public void onUnexpectedError(ApiException e) {
        showToast(e.getMsg());
    }

    @Override
    public void onParseError(ApiException e) {
        showToast(e.getMsg());
    }

    @Override
    public void onNetworkError(ApiException e) {
        showToast(e.getMsg());
    }

    @Override
    public void requestLogin() {
        // Posts LoginEvent(false) on the default RxBus.
        RxBus.getDefault().post(new LoginEvent(false));
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        RxBus.getDefault().post(event);
    }

    @Override
    public void onProgress(ApiException e) {
        // onProgress and onSkip both fall back to the network-error toast.
        onNetworkError(e);
    }

    @Override
    public void onSkip(ApiException e) {
        onNetworkError(e);
    }

    /**
     * Default hook that handles no key events by returning false; subclasses override it to claim
     * keys.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
