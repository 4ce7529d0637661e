/*
 * Shows and edits the signed-in user's profile as a list of rows (avatar, nickname, gender, login
 * name, logout), built from a string-array resource and filtered by role and login state. Edits
 * from the text fields, the gender chooser and the image picker all go into pendingChanges, keyed
 * by row title. Each write calls setupTitleBar, which uses hasChanges to compare the map with the
 * current LoginInfo and shows a save menu only when something differs. Saving lays the map over
 * the stored profile and passes nickname, avatar and gender to UserPresenter.updateProfile. RxBus
 * login and user events rebuild the list or close the screen, and avatar picking first passes a
 * runtime permission check, which may detour through the system settings screen.
 */
package com.melsanor.qbank;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Priority;
import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.ObjectSerializer;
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
import com.kw.rxbus.RxBus;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.event.UserEvent;
import com.melsanor.qbank.contract.LoginContract;
import com.melsanor.qbank.contract.LoginViewContract;
import com.melsanor.qbank.presenter.AccountPresenterImpl;
import com.melsanor.qbank.presenter.UserPresenter;
import com.melsanor.qbank.utils.GlideImageLoader;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 账号设置界面
 */
@SuppressWarnings("ALL")
public class AccountActivity extends BaseActivity implements LoginContract.LoginListener, LoginViewContract.View2 {

    /**
     * Request codes passed to startActivityForResult when opening the image picker;
     * onActivityResult switches on them to tell a gallery pick from a camera shot.
     */
    public static final int REQUEST_PICK_IMAGE = 1111;
    public static final int REQUEST_TAKE_PHOTO = 1112;
    /**
     * Request codes used when launching the system app-details settings screen after a permission
     * was refused; on return, onActivityResult maps each one back to a permission re-check with
     * isResult true.
     */
    private static final int REQUEST_PERMISSION_PICK = 1001;
    private static final int REQUEST_PERMISSION_CAMERA = 1002;

    /**
     * Vertical list with one row per menu title; its adapter, layout manager and divider
     * decoration are attached once, on the first refreshMenu call.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Created lazily in setupTitleBar; it holds the back button and the optional text-only save
     * menu.
     */
    private ToolbarMenuHelper titleBar;
    //菜单项文字
    private String[] menuTitles;
    //菜单项适配器
    private BaseRecyclerAdapter<String> menuAdapter;
    //登录事件订阅
    private io.reactivex.disposables.Disposable loginDisposable;
    //更新用户事件
    private io.reactivex.disposables.Disposable userDisposable;
    //用户
    private AccountPresenterImpl session;
    /**
     * Presenter that reloads user info once the startup work is done and submits profile updates
     * from the save menu; assigned in addPresenters.
     */
    private UserPresenter profilePresenter;
    /**
     * Single listener shared by every SubtitleWatcher. It is created on the first refreshMenu and
     * kept across later refreshes, so watchers attached earlier keep writing into the same
     * pendingChanges map.
     */
    private OnChangeListener changeListener;
    //待保存的修改项,key为菜单项,value为修改后的值
    private Map<String, String> pendingChanges;
    //头像框
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        // Builds the title bar and the row list from the current session state; after this, the
        // rows are rebuilt only by the two bus subscriptions below.
        refreshMenu();
        // LOGOUT closes the screen; LOGIN and USER_CHANGE rebuild the menu, which also throws away
        // any unsaved edits in pendingChanges. Other event types match no case and have no effect.
        loginDisposable = RxBus.getDefault().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent event) throws Exception {
                switch (event.eventType) {
                    case LOGOUT:
                        finish();
                        break;
                    case USER_CHANGE:
                    case LOGIN:
                        refreshMenu();
                        break;
                }
            }
        });

        // Delivers user events on the main thread. throttleFirst passes the first event in each
        // one-second window and drops the rest, and distinctUntilChanged then drops an event equal
        // to the one before it, so a burst of identical updates causes one menu rebuild.
        userDisposable = RxBus.getDefault().toObservable(UserEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribe(new Consumer<UserEvent>() {
                    @Override
                    public void accept(UserEvent event) {
                        refreshMenu();
                    }
                });
        // Defers the user-info refresh until the main message queue first runs out of queued work;
        // returning false removes the handler, so the refresh runs just once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                profilePresenter.refreshUserInfo();
                return false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the full title array and the serialized pending edits, so unsaved changes can
        // survive the activity being recreated.
        outState.putStringArray("menu", menuTitles);
        outState.putString("map", ObjectSerializer.serialize(pendingChanges));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the clearing done by refreshMenu there
        // cannot wipe the restored map. Only a non-null deserialized map replaces the current one.
        menuTitles = savedInstanceState.getStringArray("menu");

        Map<String, String> restored = (Map<String, String>) ObjectSerializer.deserialize(savedInstanceState.getString("map"));
        if (restored != null) {
            pendingChanges = restored;
        }
    }

    /**
     * Drops pending edits first, so the setupTitleBar call below always hides the save menu. It
     * then reloads the title array and removes rows for guests and logged-out users. The first
     * call also creates the shared listener, the adapter with its four row delegates, the click
     * handler and the divider decoration; later calls only swap the data.
     */
    private void refreshMenu() {
        if (pendingChanges != null) {
            pendingChanges.clear();
        }

        setupTitleBar();
        menuTitles = getResources().getStringArray(R.array.account_menus);

        List<String> menuList = new ArrayList<>();
        menuList.addAll(Arrays.asList(menuTitles));
        if (session.getRole() == LoginInfo.ROLE.GUEST) {
            // Index 3 is the login-name title, so guest accounts do not get that row.
            menuList.remove(menuTitles[3]);
        }
        if (!session.isLoggedIn()) {
            // When logged out, the last two titles are removed. For example, with five titles this
            // hides both the login-name row and the logout row.
            menuList.remove(menuTitles[menuTitles.length - 1]);
            menuList.remove(menuTitles[menuTitles.length - 2]);
        }

        if (changeListener == null) {
            changeListener = new OnChangeListener() {
                @Override
                public void onValueChanged(String title, String newValue) {
                    // The map is created on the first edit. Each edit overwrites the earlier value
                    // for the same row title, and the title bar is then re-evaluated, so the save
                    // menu can appear or disappear as the user types.
                    if (pendingChanges == null) {
                        pendingChanges = new HashMap<>();
                    }
                    pendingChanges.put(title, newValue);
                    //如果当前有改变，则改变BarItem为“保存”
                    setupTitleBar();
                }
            };
        }

        if (menuAdapter == null) {
            // The adapter keeps the list passed here; later refreshes give it new lists through
            // replaceData.
            menuAdapter = new BaseRecyclerAdapter<>(this, menuList);
            //输入框：昵称、登录名
            menuAdapter.addItemViewDelegate(new ItemViewDelegate<String>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_account_edittext;
                }

                @Override
                public boolean isForViewType(String item, int position) {
                    // Matches every title except the avatar, gender and logout titles, so of the
                    // five known titles only the nickname and login-name rows use the text-field
                    // layout.
                    return !menuTitles[0].equals(item) && !menuTitles[2].equals(item) && !menuTitles[4].equals(item);
                }

                @Override
                public void convert(CommonViewHolder holder, String item, int position) {
                    holder.setText(R.id.tvTitle, item);

                    EditText edSubTitle = (EditText) holder.getView(R.id.edSubTitle);
                    // Reads the watcher attached when this recycled view was last bound, if any.
                    TextWatcher old = (TextWatcher) edSubTitle.getTag(R.id.OBJECT);
                    if (session.isLoggedIn()) {
                        LoginInfo info = session.getAccountInfo();
                        if (info == null) {
                            holder.setText(R.id.edSubTitle, "");
                        } else {
                            // The old watcher is detached before setText, so filling in the stored
                            // value does not report a change; for the same reason, the new watcher
                            // is attached only after the text is set.
                            if (old != null) {
                                edSubTitle.removeTextChangedListener(old);
                            }
                            boolean canEdit = false;
                            // Only the nickname field is editable; the login-name field is shown
                            // in grey (#888888) and cannot take focus or clicks.
                            if (menuTitles[1].equals(item)) {
                                // 昵称
                                canEdit = true;
                                edSubTitle.setText(info.getNickname());
                            } else if (menuTitles[3].equals(item)) {
                                //登录名
                                edSubTitle.setText(info.getLoginName());
                            }
                            edSubTitle.setEnabled(canEdit);
                            edSubTitle.setFocusable(canEdit);
                            edSubTitle.setClickable(canEdit);
                            edSubTitle.setTextColor(canEdit ? Color.parseColor("#333333") : Color.parseColor("#888888"));

                            // The watcher is tagged on the subtitle view under the key read above,
                            // so the next bind of this holder can remove it instead of stacking
                            // another watcher.
                            SubtitleWatcher watcher = new SubtitleWatcher(changeListener, holder);
                            edSubTitle.addTextChangedListener(watcher);
                            holder.setTag(R.id.edSubTitle, R.id.OBJECT, watcher);
                        }
                    }
                }
            });
            //不可编辑
            menuAdapter.addItemViewDelegate(new ItemViewDelegate<String>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_account_text;
                }

                @Override
                public boolean isForViewType(String item, int position) {
                    // Only the gender title uses the plain-text subtitle layout.
                    return menuTitles[2].equals(item);
                }

                @Override
                public void convert(CommonViewHolder holder, String item, int position) {
                    holder.setText(R.id.tvTitle, item);

                    if (session.isLoggedIn()) {
                        LoginInfo info = session.getAccountInfo();
                        if (info == null) {
                            holder.setText(R.id.tvSubTitle, "");
                        } else {
                            /**
                             性别 1-男,2-女
                             */
                            String gender = null;
                            // Maps the stored sex code to a label: 1 gives the male string, 2 the
                            // female string, and any other code an empty subtitle.
                            switch (info.getSex()) {
                                case 1:
                                    gender = getString(R.string.gender_male);
                                    break;

                                case 2:
                                    gender = getString(R.string.gender_female);
                                    break;

                                default:
                                    gender = "";
                            }
                            holder.setText(R.id.tvSubTitle, gender);
                        }

                    }
                }
            });
            //不可编辑：头像
            menuAdapter.addItemViewDelegate(new ItemViewDelegate<String>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_account_avatar;
                }

                @Override
                public boolean isForViewType(String item, int position) {
                    // Only the first title, index 0, uses the avatar layout.
                    return menuTitles[0].equals(item);
                }

                @Override
                public void convert(CommonViewHolder holder, String item, int position) {
                    // Keeps the most recently bound avatar view; onActivityResult loads the picked
                    // or captured image into it as a preview.
                    avatarView = (ImageView) holder.getView(R.id.imgUserAvatar);

                    LoginInfo info = session.isLoggedIn() ? session.getAccountInfo() : null;
                    if (info != null) {
                        // Loads the stored avatar URL at immediate priority, with the default
                        // drawable as both placeholder and error image.
                        com.bumptech.glide.Glide.with(AccountActivity.this)
                                .load(info.getAvatarUrl())
                                .apply(new com.bumptech.glide.request.RequestOptions()
                                        .placeholder(R.drawable.ic_avatar_default)
                                        .error(R.drawable.ic_avatar_default)
                                        .priority(Priority.IMMEDIATE))
                                .into(avatarView);
                    } else {
                        avatarView.setImageResource(R.drawable.ic_avatar_default);
                    }
                    // The holder travels on the view tag so the click handler, and through onShow
                    // the chooser dialog's decor view, can reach this row.
                    avatarView.setTag(R.id.OBJECT, holder);
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final CommonViewHolder avatarHolder = (CommonViewHolder) v.getTag(R.id.OBJECT);
                            new OkCancelDialog.Builder(AccountActivity.this)
                                    .setLayout(R.layout.dialog_account_photo_chooser, new OkCancelDialog.ShowListener() {
                                        @Override
                                        public void onShow(OkCancelDialog dialog) {
                                            dialog.getWindow().getDecorView().setTag(avatarHolder);
                                        }
                                    })
                                    .addViewIds(R.id.tvFirst, R.id.tvSecond, R.id.btnCancel)
                                    .setGravity(Gravity.BOTTOM)
                                    .setWidthMatch(true)
                                    .build()
                                    .clickFlowable()
                                    .subscribe(new Consumer<DialogClickEvent>() {
                                        @Override
                                        public void accept(DialogClickEvent event) throws Exception {
                                            if (pendingChanges == null) {
                                                pendingChanges = new HashMap<>();
                                            }
                                            // tvFirst is the camera option and tvSecond the
                                            // gallery option; any other id, such as the cancel
                                            // button, matches no case and goes straight to the
                                            // dismiss.
                                            switch (event.getViewId()) {
                                                case R.id.tvFirst://拍照
                                                    PackageManager pm = getPackageManager();
                                                    // If the device reports no camera of any kind, a
                                                    // toast is shown and the method returns before the
                                                    // dismiss below, so the chooser stays open.
                                                    if (pm != null && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                                                        showToast(getString(R.string.no_camera));
                                                        return;
                                                    }
                                                    // isResult false means a granted permission check
                                                    // opens the picker straight away.
                                                    checkPermissionAndPick(false, false);//相机
                                                    break;

                                                case R.id.tvSecond://相册
                                                    checkPermissionAndPick(false, true);
                                                    break;
                                            }
                                            event.getDialog().dismiss();
                                        }
                                    });
                        }
                    });

                }
            });
            //可点击：退出登录
            menuAdapter.addItemViewDelegate(new ItemViewDelegate<String>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_account_logout;
                }

                @Override
                public boolean isForViewType(String item, int position) {
                    // Only the title at index 4 uses the logout layout.
                    return menuTitles[4].equals(item);
                }

                @Override
                public void convert(CommonViewHolder holder, String item, int position) {
                    holder.setText(R.id.tvTitle, item);
                }
            });
            //点击事件
            menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<String>() {
                @Override
                public void onItemClick(View view, final CommonViewHolder holder, int position, String item) {
                    // The gender row opens a bottom sheet. The row holder is stored on the
                    // dialog's decor view in onShow and read back in the click handler, so the
                    // subtitle can change before the edit is saved.
                    if (menuTitles[2].equals(item)) {
                        //性别
                        new OkCancelDialog.Builder(AccountActivity.this)
                                .setLayout(R.layout.dialog_account_gender_chooser, new OkCancelDialog.ShowListener() {
                                    @Override
                                    public void onShow(OkCancelDialog dialog) {
                                        dialog.getWindow().getDecorView().setTag(holder);
                                    }
                                })
                                .addViewIds(R.id.tvFirst, R.id.tvSecond, R.id.btnCancel)
                                .setGravity(Gravity.BOTTOM)
                                .setWidthMatch(true)
                                .build()
                                .clickFlowable()
                                .subscribe(new Consumer<DialogClickEvent>() {
                                    @Override
                                    public void accept(DialogClickEvent event) throws Exception {
                                        if (pendingChanges == null) {
                                            pendingChanges = new HashMap<>();
                                        }
                                        CommonViewHolder holder = (CommonViewHolder) event.getDialog().getWindow().getDecorView().getTag();
                                        // tvFirst records female and tvSecond male. The stored
                                        // value is the localized label, which hasChanges and the
                                        // save handler compare and submit as it is.
                                        switch (event.getViewId()) {
                                            case R.id.tvFirst://女
                                                pendingChanges.put(menuTitles[2], getString(R.string.gender_female));
                                                if (holder != null) {
                                                    holder.setText(R.id.tvSubTitle, getString(R.string.gender_female));
                                                }
                                                //如果当前有改变，则改变BarItem为“保存”
                                                setupTitleBar();
                                                break;

                                            case R.id.tvSecond://男
                                                pendingChanges.put(menuTitles[2], getString(R.string.gender_male));
                                                if (holder != null) {
                                                    holder.setText(R.id.tvSubTitle, getString(R.string.gender_male));
                                                }
                                                //如果当前有改变，则改变BarItem为“保存”
                                                setupTitleBar();
                                                break;
                                        }
                                        event.getDialog().dismiss();
                                    }
                                });
                    } else if (menuTitles[4].equals(item)) {
                        //退出登录
                        showDialog(true, "", getString(R.string.confirm_logout), Gravity.CENTER,
                                getString(R.string.ok), getString(R.string.cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // After the analytics call, posting LOGOUT reaches the
                                        // subscription in onCreate, which finishes this screen.
                                        Analytics.onEvent(getBaseContext(), "my_logout", "我的-退出登录");
                                        session.refreshTarget();
                                        RxBus.getDefault().post(new LoginEvent(LoginEvent.EventType.LOGOUT));
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog();
                                    }
                                },
                                null);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, CommonViewHolder holder, int position, String item) {
                    // Returning false leaves long presses unconsumed.
                    return false;
                }
            });

            // Dividers depend on adapter position: position 0 gets a transparent section,
            // positions 1 to 3 get a 1dp grey bottom line, and position 4 onward gets a 47dp
            // transparent gap above the row.
            SectionItemDecoration decoration = new SectionItemDecoration() {

                @Override
                public SectionStyle createSection(int itemPosition, int layoutPosition) {
                    SolidSection section = null;

                    if (itemPosition == 0) {
                        section = new SolidSection();
                        section.color = Color.TRANSPARENT;
                    } else if (itemPosition > 0 && itemPosition < 4) {
                        section = new SolidSection() {

                            @Override
                            public void draw(Canvas canvas, int left, int top, int right, int bottom) {
                                // Moves only the left edge, so the line starts 15dp in while still
                                // reaching the right edge.
                                super.draw(canvas, left + DensityUtils.dpToPx(AccountActivity.this, 15f), top, right, bottom);
                            }
                        };
                        section.bottom = DensityUtils.dpToPx(AccountActivity.this, 1f);
                        section.color = Color.parseColor("#D6D5D5");
                    } else {
                        section = new SolidSection();
                        section.top = DensityUtils.dpToPx(AccountActivity.this, 47f);
                        section.color = Color.TRANSPARENT;
                    }
                    return section;
                }
            };
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(menuAdapter);
        } else {
            // Later refreshes reuse the adapter, delegates, click handler and decoration, and only
            // pass in the new title list.
            menuAdapter.replaceData(menuList);
        }
    }

    /**
     * titleBar显示，用于保存并刷新
     */
    private void setupTitleBar() {
        // Built once; the back button simply finishes the activity.
        if (titleBar == null) {
            titleBar = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
            titleBar.setTitle(getString(R.string.title_account));
            titleBar.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Every call re-evaluates the right-hand menu: a text-only save item is installed when
        // hasChanges is true, and otherwise both menu slots are cleared.
        if (hasChanges()) {
            titleBar.setHeaderMenus(R.id.NO_ICON, getString(R.string.menu_account_save),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pendingChanges != null) {
                                // Starts from the stored profile, so fields with no pending edit
                                // are sent unchanged. A sex of 3 gives an empty gender, and codes
                                // other than 1, 2 or 3 leave the gender null.
                                LoginInfo info = session.getAccountInfo();
                                if (info != null) {
                                    String nickname = info.getNickname();
                                    String avatarUrl = info.getAvatarUrl();
                                    String gender = null;
                                    switch (info.getSex()) {
                                        case 1:
                                            gender = getString(R.string.gender_male);
                                            break;

                                        case 2:
                                            gender = getString(R.string.gender_female);
                                            break;

                                        case 3:
                                            gender = "";
                                            break;

                                        default:
                                            break;
                                    }

                                    // Lays each pending edit over the stored values by row title.
                                    // Example: stored nickname "Bob" and sex 1, with pending
                                    // {nickname title: "Ann"}, gives updateProfile("Ann", stored
                                    // avatar URL, male label). Login-name edits are read but never
                                    // sent.
                                    for (String menu : pendingChanges.keySet()) {
                                        String value = pendingChanges.get(menu);
                                        if (menuTitles[0].equals(menu)) {
                                            avatarUrl = value;
                                        } else if (menuTitles[1].equals(menu)) {
                                            nickname = value;
                                        } else if (menuTitles[3].equals(menu)) {
                                            //登录名不提交
                                        } else if (menuTitles[2].equals(menu)) {
                                            gender = value;
                                        }
                                    }
                                    profilePresenter.updateProfile(nickname, avatarUrl, gender);
                                }
                            }
                        }
                    },
                    R.id.NO_ICON, null, null);
        } else {
            titleBar.setHeaderMenus(R.id.NO_ICON, null, null, R.id.NO_ICON, null, null);
        }
    }

    /**
     * 比较是否有改变信息
     */
    private boolean hasChanges() {
        // Returns true only when at least one pending value differs from the stored profile; it
        // returns false when there is no map, the map is empty, or the session has no account
        // info.
        if (pendingChanges != null && pendingChanges.keySet().size() != 0) {
            LoginInfo info = session.getAccountInfo();
            if (info != null) {
                // Holds whether every pending value still matches the stored one; the method
                // returns the negation of this flag.
                boolean hasChanges = true;
                Set<String> menuSet = pendingChanges.keySet();
                // Keys that match none of the four titles fall through every branch and leave the
                // flag untouched.
                for (String menu : menuSet) {
                    String value = pendingChanges.get(menu);
                    if (menuTitles[0].equals(menu)) {//头像
                        String avatarUrl = info.getAvatarUrl();
                        if (TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(value)) {
                            hasChanges &= true;
                        } else if (!TextUtils.isEmpty(avatarUrl)) {
                            hasChanges &= avatarUrl.equals(value);
                        } else if (!TextUtils.isEmpty(value)) {
                            hasChanges &= value.equals(avatarUrl);
                        }
                    } else if (menuTitles[1].equals(menu)) {//昵称
                        String nickname = info.getNickname();
                        // Example: stored nickname "Bob" with pending "Bob" keeps the flag true,
                        // so there is no change; pending "Bobby" or an empty string clears it, and
                        // the method returns true.
                        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(value)) {
                            hasChanges &= true;
                        } else if (!TextUtils.isEmpty(nickname)) {
                            hasChanges &= nickname.equals(value);
                        } else if (!TextUtils.isEmpty(value)) {
                            hasChanges &= value.equals(nickname);
                        }
                    } else if (menuTitles[3].equals(menu)) {//登录名
                        String loginName = info.getLoginName();
                        if (TextUtils.isEmpty(loginName) && TextUtils.isEmpty(value)) {
                            hasChanges &= true;
                        } else if (!TextUtils.isEmpty(loginName)) {
                            hasChanges &= loginName.equals(value);
                        } else if (!TextUtils.isEmpty(value)) {
                            hasChanges &= value.equals(loginName);
                        }
                    } else if (menuTitles[2].equals(menu)) {//性别 1-男,2-女
                        // Turns the stored sex into the same labels the gender dialog writes, with
                        // any code other than 1 or 2 giving "", so the pending label is compared
                        // against text of the same kind.
                        String gender = null;
                        switch (info.getSex()) {
                            case 1:
                                gender = getString(R.string.gender_male);
                                break;

                            case 2:
                                gender = getString(R.string.gender_female);
                                break;

                            default:
                                gender = "";
                        }

                        if (TextUtils.isEmpty(gender) && TextUtils.isEmpty(value)) {
                            hasChanges &= true;
                        } else if (!TextUtils.isEmpty(gender)) {
                            hasChanges &= gender.equals(value);
                        } else if (!TextUtils.isEmpty(value)) {
                            hasChanges &= value.equals(gender);
                        }
                    }
                }

                return !hasChanges;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the login-event and user-event subscriptions before the base class tears down.
        RxBus.getDefault().unsubscribe(loginDisposable);
        if (userDisposable != null) {
            userDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Both fields are assigned inside the add calls, so session and profilePresenter are set
        // as soon as the base class collects its presenters.
        presenters.add(session = new AccountPresenterImpl(this));
        presenters.add(profilePresenter = new UserPresenter(this));
    }

    /**
     * In this screen the login-view methods from here through hideKeyboard do nothing: the getters
     * return null and both validators return false.
     */
    @Override
    public void clearInput() {
    }

    @Override
    public View getLogoView() {
        return null;
    }

    @Override
    public void setLoading(boolean active) {
    }

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public boolean isValidAccount(String account) {
        return false;
    }

    @Override
    public boolean isValidPassword(String password) {
        return false;
    }

    @Override
    public void animateTransition(int button, int progress, Animator.AnimatorListener listener) {
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public void showLoginEvent(LoginEvent event) {
        // Re-posts a non-null event on RxBus, where the subscription in onCreate handles LOGOUT,
        // LOGIN and USER_CHANGE.
        if (event != null) {
            RxBus.getDefault().post(event);
        }
    }

    /**
     * 请求打开相册和拍照权限
     *
     * @param isResult  是否从设置页返回，为true时授权后不打开相机或相册
     * @param isGallery true-相册，false-相机
     */
    @SuppressLint("CheckResult")
    private void checkPermissionAndPick(boolean isResult, boolean isGallery) {
        // Requests the camera permission and both storage permissions together for either image
        // source, then checks each grant separately on the main thread.
        RxPermissions permissions = new RxPermissions(this);
        permissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean value) throws Exception {
                        //被拒绝
                        boolean rejected = !(permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                                && permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && permissions.isGranted(Manifest.permission.CAMERA));
                        // All three permissions must be granted. Unless this is a re-check after
                        // returning from settings (isResult true), the chosen picker then opens.
                        if (!rejected) {//已授权
                            if (!isResult) {
                                if (isGallery) {
                                    openGallery();
                                } else {
                                    openCamera();
                                }
                            }
                        } else {//拒绝
                            // The code chosen here comes back in onActivityResult, which calls
                            // this method again with isResult true and the matching isGallery.
                            // Returning from settings therefore re-checks without opening a
                            // picker. Gallery requests carry REQUEST_PERMISSION_CAMERA and camera
                            // requests carry REQUEST_PERMISSION_PICK.
                            final int requestCode = isGallery ? REQUEST_PERMISSION_CAMERA : REQUEST_PERMISSION_PICK;
                            showDialog(false, "", getString(R.string.request_permission_picture), Gravity.CENTER,
                                    getString(R.string.open_setting),
                                    getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens this app's details page in system settings,
                                            // identified by a package URI built from
                                            // getPackageName.
                                            dismissDialog();
                                            //权限设置界面
                                            new ActivityLauncher.Builder(AccountActivity.this)
                                                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                    .setData(Uri.fromParts("package", getPackageName(), null))
                                                    .buildForResult(requestCode)
                                                    .build();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dismissDialog();
                                        }
                                    },
                                    null);
                        }
                    }
                });
    }

    //打开相册
    private void openGallery() {
        // ImagePicker is a shared singleton, so it is configured again before every launch.
        configurePicker();
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("IMAGES", new ArrayList<ImageItem>());
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        configurePicker();
        Intent intent = new Intent(this, ImageGridActivity.class);
        // Differs from openGallery only by the TAKE extra and the request code; both pass an empty
        // list of preselected images.
        intent.putExtra("TAKE", true);
        intent.putExtra("IMAGES", new ArrayList<ImageItem>());
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void configurePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        // The on-screen crop box is 200dp square, converted to pixels, while the output size is
        // set to the plain number 200 on both axes with no dp conversion.
        int padding = DensityUtils.dpToPx(this, 200f);
        imagePicker.setFocusWidth(padding);
        imagePicker.setFocusHeight(padding);
        imagePicker.setOutPutX(200);
        imagePicker.setOutPutY(200);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        imagePicker.setSaveRectangle(true);
        // One image at a time, with multi-select turned off.
        imagePicker.setSelectLimit(1);
        imagePicker.setMultiMode(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1004 with non-null data is treated as picker output; any other result
        // falls through to the settings-screen re-checks below, which are chosen by request code.
        if (resultCode == 1004 && data != null) {//从打开相册或相机返回
            if (pendingChanges == null) {
                pendingChanges = new HashMap<>();
            }
            switch (requestCode) {
                case REQUEST_PICK_IMAGE://相册返回
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images.size() > 0) {
                        ImageItem image = images.get(0);
                        File path = new File(image.path);
                        String value = Uri.fromFile(path).toString();
                        com.bumptech.glide.Glide.with(this).load(path).into(avatarView);
                        pendingChanges.put(menuTitles[0], value);
                        setupTitleBar();
                    }
                    break;

                case REQUEST_TAKE_PHOTO://照相机返回
                    ArrayList<ImageItem> tookPhotos = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // Takes the first returned photo; after that, the steps match the gallery
                    // branch.
                    ImageItem tookPhoto = tookPhotos.get(0);
                    File tempFile = new File(tookPhoto.path);
                    String temp = Uri.fromFile(tempFile).toString();
                    com.bumptech.glide.Glide.with(this).load(tempFile).into(avatarView);
                    pendingChanges.put(menuTitles[0], temp);
                    setupTitleBar();
                    break;
            }
        } else if (requestCode == REQUEST_PERMISSION_PICK) {
            checkPermissionAndPick(true, false);//从设置页返回，重新检查拍照权限
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            checkPermissionAndPick(true, true);//从设置页返回，重新检查相册权限
        }
    }

    /**
     * Callback from the row text fields into the activity; the title argument is the row's title
     * text, which serves as the pendingChanges key.
     */
    interface OnChangeListener {
        /**
         * 当菜单项文本改变时被调用
         *
         * @param title    菜单项标题
         * @param newValue 新的值
         */
        void onValueChanged(String title, String newValue);
    }

    /**
     * TextWatcher bound to one row holder. Only afterTextChanged acts, and it reads the title from
     * the holder's tvTitle each time, so a recycled holder reports under its current title.
     */
    class SubtitleWatcher implements TextWatcher {

        private CommonViewHolder item;
        private OnChangeListener listener;

        public SubtitleWatcher(OnChangeListener listener, CommonViewHolder item) {
            this.item = item;
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With no listener, text changes are ignored.
            if (listener != null) {
                TextView tvTitle = (TextView) item.getView(R.id.tvTitle);
                String title = tvTitle.getText().toString();
                listener.onValueChanged(title, s.toString());
            }
        }
    }
}
