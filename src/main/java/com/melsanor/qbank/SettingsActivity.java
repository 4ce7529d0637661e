/*
 * Shows a settings list built from a string-array resource, where entries are matched by text to
 * one of three row layouts and, for plain rows, to a click action (clear cache, change password,
 * rate, about). Two presenters are assigned in addPresenters, and initSettingsList relies on
 * notePresenter already being set when onCreate runs. A bus subscription closes the screen on
 * logout, and on login rebuilds the list and reloads states. Loaded states come back through
 * setNotificationSwitch, setSwitchEnabled, showState and setEnabled. These write into the checkbox
 * and image views captured when their rows were bound, so they do nothing while those rows are
 * unbound.
 */
package com.melsanor.qbank;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.CacheCleaner;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.StoragePaths;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.bean.DialogClickEvent;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.ui.dialog.OkCancelDialog;
import com.welbefen.lib.ui.dialog.ToastUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.TrainingPlanState;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.contract.SettingsContract;
import com.melsanor.qbank.contract.TrainingStateContract;
import com.melsanor.qbank.presenter.SettingPresenter;
import com.melsanor.qbank.presenter.TrainingPlanPresenter;
import com.melsanor.qbank.utils.AppraiseHelper;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements TrainingStateContract.View2 ,SettingsContract.SettingsView{

    /**
     * Filled by ButterKnife.bind in onCreate; initSettingsList must not run before that.
     */
    @BindView(R.id.rvSetting)
    RecyclerView mRvSetting;
    private BaseRecyclerAdapter settingsAdapter;
    private SettingPresenter notePresenter;
    private TrainingPlanPresenter trainingPlanPresenter;
    private Disposable loginEventSubscription;
    /**
     * Captured when the menus[0] row binds; stays null until then, which is why every use checks
     * for null.
     */
    private CheckBox noteNoticeCheckBox;
    /**
     * Captured when the menus[1] row binds; its R.id.OBJECT tag holds the latest TrainingPlanState
     * written by showState.
     */
    private ImageView learnRemindImage;
    private boolean pending;
    /**
     * Remembers the divider already added, so that rebuilding the list on login does not stack a
     * second decoration.
     */
    private SectionItemDecoration settingsDecoration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView so that rvSetting exists in the inflated layout.
        ButterKnife.bind(this);

        initSettingsList();


        // The disposable is kept so onDestroy can remove the subscription; without that the
        // activity would stay referenced by the bus.
        loginEventSubscription = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) throws Exception {
                // A login can change permissions, such as the password-reset check, so the whole
                // list is rebuilt and the states are fetched again.
                if (loginEvent.eventType == LoginEvent.EventType.LOGOUT) {
                    SettingsActivity.this.finish();
                } else if (loginEvent.eventType == LoginEvent.EventType.LOGIN) {
                    initSettingsList();
                    loadStatesWhenIdle();
                }
            }
        });

        // Loading is deferred rather than run inline; see loadStatesWhenIdle.
        loadStatesWhenIdle();

    }

    /**
     * Registers an idle handler on the current thread's queue, so the presenter calls run once the
     * queue has no pending work. Nothing is requested when no user is logged in.
     */
    private void loadStatesWhenIdle() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if(notePresenter.isLoggedIn()){
                    notePresenter.loadNoticeSetting();
                    trainingPlanPresenter.refreshState();
                }
                // Returning false removes the handler, so each call loads once.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the subscribe in onCreate.
        RxBus.getDefault().unsubscribe(loginEventSubscription);
    }

    /**
     * 初始化设置列表
     */
    private void initSettingsList() {

        // Runs on every rebuild as well, which simply sets the same title and back button again.
        ToolbarMenuHelper toolbarMenuHelper = new ToolbarMenuHelper(this, getWindow().getDecorView());
        toolbarMenuHelper.setTitle(getString(R.string.title_setting));
        toolbarMenuHelper.setNavigationButton(R.drawable.ic_back,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        LinearLayoutManager settingsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvSetting.setLayoutManager(settingsLayoutManager);

        // Each position gets a 1 dp divider in light grey whose left edge is inset by 15 dp.
        SectionItemDecoration sectionItemDecoration = new SectionItemDecoration() {
            @Override
            public SectionStyle createSection(final int position, int childCount) {
                SectionItemDecoration.SolidSection solidSection = new SectionItemDecoration.SolidSection() {
                    @Override
                    public void draw(Canvas c, int left, int top, int right, int bottom) {
                        // Shifting only the left coordinate indents the line; for example, at a
                        // density of 2, left moves by 30 px.
                        super.draw(c, left + DensityUtils.dpToPx(SettingsActivity.this, 15), top, right, bottom);
                    }
                };
                solidSection.bottom = DensityUtils.dpToPx(SettingsActivity.this, 1);
                solidSection.color = Color.parseColor("#D6D5D5");
                return solidSection;
            }
        };
        // Only the first build attaches a decoration; later builds create one and discard it.
        if (settingsDecoration == null) {
            settingsDecoration = sectionItemDecoration;
            mRvSetting.addItemDecoration(sectionItemDecoration);
        }

        // Indexes used below: 0 is the note notice row, 1 the learning reminder, 2 clear cache, 3
        // change password, 4 rating, 5 about. Indexes 0 to 5 must exist.
        final String[] menus = getResources().getStringArray(R.array.about_menus);
        List<String> settingList = new ArrayList<>();
        settingList.addAll(Arrays.asList(menus));

        // Removal is by value, and every delegate and the click handler compare strings rather
        // than positions, so dropping this entry does not shift the meaning of later rows.
        if (!notePresenter.canPerform(Operator.OP.ACCOUNT_PWD_RESET)) {
            //如果当前账号没有权限进入"修改密码"页面，那么就移除这个item
            settingList.remove(menus[3]);
        }

        // A new adapter replaces the old one on each build, so the views captured in fields are
        // rebound from scratch.
        settingsAdapter = new BaseRecyclerAdapter<>(this, settingList);

        settingsAdapter.addItemViewDelegate(new ItemViewDelegate<String>() {

            @Override
            public int getLayoutId() {
                return R.layout.setting_item;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                // This delegate takes every entry except the first two; the other two delegates
                // take exactly menus[0] and menus[1], so each entry maps to one layout.
                return !menus[0].equals(item)
                        &&
                        !menus[1].equals(item);
            }

            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                holder.setText(R.id.tvTitle, item);

                //是否是清除缓存？
                if (menus[2].equals(item)) {
                    //显示缓存大小
                    String nativeCacheDir = StoragePaths.getCachePath(SettingsActivity.this) + File.separator + "WebCache";
                    //webview缓存的支持库
                    String nativeDatabaseDir = StoragePaths.getCachePath(SettingsActivity.this) + "/database/webview.db";
                    String nativeCacheDir2 = StoragePaths.getCachePath(SettingsActivity.this) + "/database/webviewCache.db";
                    String appcachePath = getDir("appcache", 0).getPath();
                    String databasePath = getDir("databases", 0).getPath();
                    String geolocationPath = getDir("geolocation", 0).getPath();

                    try {
                        // Any failure while measuring leaves the subtitle empty instead of stale.
                        holder.setText(R.id.tvSubTitle, CacheCleaner.getCacheSize(SettingsActivity.this, nativeCacheDir, nativeDatabaseDir, nativeCacheDir2, appcachePath, databasePath, geolocationPath));
                    } catch (Exception e) {
                        holder.setText(R.id.tvSubTitle, "");
                        e.printStackTrace();
                    }
                }

                final View ivMore = holder.getView(R.id.ivMore);

                // The cache row acts through a dialog and hides the arrow; every other plain row
                // shows it.
                if (menus[2].equals(item)) {
                    ivMore.setVisibility(View.GONE);
                } else {
                    ivMore.setVisibility(View.VISIBLE);
                }
            }
        });

        settingsAdapter.addItemViewDelegate(new ItemViewDelegate<String>() {

            @Override
            public int getLayoutId() {
                return R.layout.setting_item_checkbox;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                return menus[0].equals(item);
            }

            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                holder.setText(R.id.tvTitle, item);

                if (menus[0].equals(item)) {

                    //这里直接隐藏笔记提醒
                    holder.getConvertView().setVisibility(View.INVISIBLE);
                    holder.getConvertView().setLayoutParams(new ViewGroup.LayoutParams(0,0));

                    noteNoticeCheckBox = (CheckBox) holder.getView(R.id.cbNoteNotice);
                    if (null != noteNoticeCheckBox) {
                        //Rx防抖动，300毫秒内的多次点击只处理一次
                        RxView.clicks(noteNoticeCheckBox).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                if (null != noteNoticeCheckBox) {
                                    // Reads isChecked after the click has toggled the box, so the
                                    // presenter receives the new value.
                                    notePresenter.updateNoticeSetting(noteNoticeCheckBox.isChecked());
                                }
                            }
                        });
                    }
                }
            }
        });

        settingsAdapter.addItemViewDelegate(new ItemViewDelegate<String>() {

            @Override
            public int getLayoutId() {
                return R.layout.setting_item_checkbox2;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                return menus[1].equals(item);
            }

            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                holder.setText(R.id.tvTitle, item);
                //是否是学习提醒？
                if (menus[1].equals(item)) {
                    learnRemindImage = ((ImageView) holder.getView(R.id.cbNoteNotice));

                    RxView.clicks(learnRemindImage).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // The tag is null until showState has run, so clicks before the state
                            // loads are ignored.
                            TrainingPlanState trainingPlanState = (TrainingPlanState) learnRemindImage.getTag(R.id.OBJECT);
                            if (trainingPlanState != null) {
                                // Config 1 is the state that showState draws as the checked icon;
                                // clicking then asks for confirmation, while any other value sends
                                // updateRemindState(true) directly.
                                if(trainingPlanState.getConfig() == 1){
                                    showRemindClosingDialog();
                                }else{
                                    trainingPlanPresenter.updateRemindState(true);
                                }
                            }
                        }
                    });
                }
            }
        });

        settingsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<String>() {

            @Override
            public void onItemClick(View view, CommonViewHolder holder, int position, String data) {
                //清除缓存
                if (menus[2].equals(data)) {
                    String title = getString(R.string.dialog_title_cache_cleaner);
                    // The dialog text embeds whatever size the row's subtitle currently shows, or
                    // an empty string if measuring failed.
                    String content = String.format(getString(R.string.dialog_content_cache_cleanner), ((TextView) holder.getView(R.id.tvSubTitle)).getText().toString());

                    showDialog(true, title, content,
                            Gravity.CENTER,
                            getString(R.string.dialog_btn_clean), getString(R.string.dialog_btn_keep),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //执行清除缓存
                                    String nativeCacheDir = StoragePaths.getCachePath(SettingsActivity.this) + File.separator + "WebCache";
                                    //webview缓存的支持库
                                    String nativeDatabaseDir = StoragePaths.getCachePath(SettingsActivity.this) + "/database/webview.db";
                                    String nativeCacheDir2 = StoragePaths.getCachePath(SettingsActivity.this) + "/database/webviewCache.db";
                                    String appcachePath = getDir("appcache", 0).getPath();
                                    String databasePath = getDir("databases", 0).getPath();
                                    String geolocationPath = getDir("geolocation", 0).getPath();
                                    // Clears the same six locations whose size was shown, so the
                                    // rebind below should report the reduced size.
                                    CacheCleaner.clearCache(SettingsActivity.this, nativeCacheDir, nativeDatabaseDir, nativeCacheDir2, appcachePath, databasePath, geolocationPath);

                                    // Rebinds all rows, so the cache row recomputes its subtitle.
                                    settingsAdapter.notifyDataSetChanged();
                                    showToast(getString(R.string.tip_clean_cache_success));
                                    dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAlertDialog();
                                }
                            }, null);
                } else if (menus[3].equals(data)) {
                    //修改密码
                    new ActivityLauncher.Builder(SettingsActivity.this)
                            .setTargetClass(RetakePwdActivity.class)
                            .build().start();
                    // Records an analytics event alongside opening the page.
                    Analytics.onEvent(SettingsActivity.this,"my_setup_password","我的-设置-修改密码");
                } else if (menus[4].equals(data)) {
                    //评分
                    AppraiseHelper.appraise(SettingsActivity.this);
                } else if (menus[5].equals(data)) {
                    //关于
                    new ActivityLauncher.Builder(SettingsActivity.this)
                            .setTargetClass(AboutActivity.class)
                            .build().start();

                }

            }

            @Override
            public boolean onItemLongClick(View view, CommonViewHolder holder, int position, String data) {
                return false;
            }
        });

        mRvSetting.setAdapter(settingsAdapter);
    }

    /**
     * Shows a full-width, cancelable dialog with three buttons. OK sends updateRemindState(true),
     * Cancel sends false, and Close only dismisses.
     */
    public void showRemindClosingDialog(){
        OkCancelDialog dialog = new OkCancelDialog.Builder(this).setLayout(R.layout.dialog_learn_remind_closing, new OkCancelDialog.ShowListener() {
            @Override
            public void onShow(OkCancelDialog dialog) {

            }
        })
                .addViewIds(R.id.btnOk, R.id.btnCancel, R.id.btnClose)
                .setWidthMatch(true)
                .setCancelable(true).build();

        dialog.clickFlowable().subscribe(new Consumer<DialogClickEvent>() {
            @Override
            public void accept(DialogClickEvent dialogClickEvent) throws Exception {
                // Every click dismisses first, whichever button was pressed.
                dialogClickEvent.getDialog().dismiss();
                // The presenter is called only while the reminder row is bound.
                if (learnRemindImage != null) {
                    switch (dialogClickEvent.getViewId()) {
                        case R.id.btnOk:
                            trainingPlanPresenter.updateRemindState(true);
                            break;
                        case R.id.btnCancel:
                            trainingPlanPresenter.updateRemindState(false);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {

        // The fields are assigned while being registered, and initSettingsList and
        // loadStatesWhenIdle depend on both being non-null.
        presenters.add(notePresenter = new SettingPresenter((this)));
        presenters.add(trainingPlanPresenter = new com.melsanor.qbank.presenter.TrainingPlanPresenter((this)));
    }

    @Override
    public void setNotificationSwitch(boolean value) {
        if (null != noteNoticeCheckBox) {
            noteNoticeCheckBox.setChecked(value);
        }
    }

    @Override
    public void setSwitchEnabled(boolean enabled) {
        if (null != noteNoticeCheckBox) {
            noteNoticeCheckBox.setEnabled(enabled);
        }
    }

    /**
     * This and the following stubs satisfy the login parts of the implemented contracts: they
     * return null or false, or do nothing.
     */
    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void clearInput() {

    }

    @Override
    public View getLogoView() {
        return null;
    }

    @Override
    public void setLoading(boolean state) {

    }

    @Override
    public boolean isValidPassword(String url) {
        return false;
    }

    @Override
    public boolean isValidAccount(String url) {
        return false;
    }

    @Override
    public void showLoginEvent(LoginEvent loginEvent) {
    }

    @Override
    public void showSaveSuccess() {
        // Presenter callback shown after a setting is saved.
        ToastUtil.showIconToast(this, "设置成功", R.drawable.ic_dialog_success);
    }

    @Override
    public void animateTransition(int currentPosition, int duration, Animator.AnimatorListener listener) {

    }
    @Override
    public void showState(TrainingPlanState state) {
        // Ignored until both a state and the bound image exist; otherwise the image and its tag
        // keep their previous values.
        if(state!=null&&learnRemindImage!=null){
            int resid = state.getConfig()==1? R.drawable.ic_setting_checkbox_pressed: R.drawable.ic_setting_checkbox_normal;
            learnRemindImage.setImageResource(resid);
            // Stores the state for the click handler, which reads getConfig from this tag.
            learnRemindImage.setTag(R.id.OBJECT,state);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Lets the presenter block clicks on the reminder image, for example while a request is in
        // progress.
        if(learnRemindImage!=null){
            learnRemindImage.setEnabled(enabled);
        }
    }


    /**
     * Login changes reach this screen through the bus subscription made in onCreate instead.
     */
    @Override
    public void onLoginEvent(LoginEvent loginEvent) {

    }
}
