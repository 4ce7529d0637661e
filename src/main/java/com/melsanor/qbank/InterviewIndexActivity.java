/*
 * Builds the interview home screen: a vertical list whose first row is a banner for the current
 * exam target and whose other rows are entry menus, each added only when the account presenter
 * allows that operation. The target arrives in the intent, survives recreation through the
 * saved-state bundle, and is replaced when a throttled TargetChangeEvent arrives on the bus. A
 * menu click checks permission again with canPerform and sends a refusal into the base class's
 * login handling. Otherwise it opens the matching screen with the target attached, while the
 * rehearse entry hands the target to the interview presenter, and the View2 callbacks at the end
 * open the subject chooser or the rehearse index.
 */
package com.melsanor.qbank;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.event.TargetChangeEvent;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.contract.InterviewContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.InterviewPresenterImpl;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 面试首页
 */
public class InterviewIndexActivity extends BaseActivity implements InterviewContract.View2 {


    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.rvMain)
    RecyclerView rvMain;

    /**
     * Holds the list built in initViews, a Target row followed by menu maps; the type of each row
     * picks which of the two delegates draws it.
     */
    BaseRecyclerAdapter adapter;

    /**
     * Both are created in addPresenters, and initViews and the click handler dereference them, so
     * they must be set before initViews runs.
     */
    private InterviewPresenterImpl presenter;
    private AccountPresenter operatorPresenter;
    private Disposable subscription;
    /**
     * The click handler, saved state and launched screens read this field, while the banner row
     * keeps the object that initViews placed in the list. It stays null when the intent carries no
     * KEY_TARGET.
     */
    private Target target;
    private PreferenceHelper prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews so that the banner row added there holds the intent's target
        // rather than null.
        initTargetFromIntent();
        setContentView(R.layout.activity_interview_index);
        ButterKnife.bind(this);

        // initViews calls operatorPresenter.isAllowed, so addPresenters must already have run by
        // this point.
        initViews();

        // Written on every creation, so the flag is true from the first time this screen opens.
        getPrefs().putBoolean("PREF_HAD_SHOW_INTERVIEW_TIP", true);

        //目标变化时更新当前目标
        subscription = RxBus.getDefault().toObservable(TargetChangeEvent.class).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TargetChangeEvent>() {
                    @Override
                    public void accept(TargetChangeEvent o) throws Exception {
                        // throttleFirst keeps only the first event of each one-second window;
                        // events at 0, 400 and 1100 ms set the target twice, from the 0 and 1100
                        // ms events. Only the field changes, so the banner already in the adapter
                        // keeps the old target while later clicks use the new one.
                        target = o.target;
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Ends the bus subscription made in onCreate; its anonymous consumer holds this activity,
        // so leaving it subscribed would keep the activity reachable from the bus.
        RxBus.getDefault().unsubscribe(subscription);
        super.onDestroy();
    }

    /**
     * Creates the helper on first use and reuses the same instance afterwards.
     */
    PreferenceHelper getPrefs() {
        if (this.prefs == null) {
            prefs = new PreferenceHelper(this);
        }
        return this.prefs;
    }

    /**
     * Leaves target unchanged, so null on a fresh start, when the intent or its extras lack
     * KEY_TARGET.
     */
    private void initTargetFromIntent() {
        //从intent中读取目标
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_TARGET")) {
            target = (Target) getIntent().getExtras().getSerializable("KEY_TARGET");
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves whatever target is current, including one set by a TargetChangeEvent, or null if
        // none was ever set.
        outState.putSerializable("KEY_TARGET", target);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A null saved value is ignored, so the intent's target stays. This runs after onCreate,
        // so a restored target updates the field used by clicks but not the banner row already
        // built.
        Target data = (Target) savedInstanceState.getSerializable("KEY_TARGET");
        if (data != null) {
            target = data;
        }
    }

    private void initViews() {
        ToolbarMenuHelper helper = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        helper.setTitle(getString(R.string.title_interview));
        helper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The target always goes first, so position 0 is the banner even when no menu passes the
        // permission checks.
        List<Object> data = new ArrayList<Object>() {{
            add(target);
        }};

        //权限判断
        if (operatorPresenter.isAllowed(Operator.OP.INTERVIEW_STRUCT)) {
            // Each menu is a map from the three DIC_MENU keys to a menu id, a drawable id and a
            // string id; the anonymous subclass is still a HashMap, which the menu delegate
            // matches.
            data.add(new HashMap<String, Integer>() {{
                put(DIC_MENU_ID, MENU_INTERVIEW);
                put(DIC_MENU_BG, R.drawable.ic_interview_enter_1);
                put(DIC_MENU_TITLE, R.string.tip_interview_title1);
            }});
        }
        //权限判断
        if (operatorPresenter.isAllowed(Operator.OP.INTERVIEW_REHEARSE)) {
            data.add(new HashMap<String, Integer>() {{
                put(DIC_MENU_ID, MENU_REHEARSE);
                put(DIC_MENU_BG, R.drawable.ic_interview_enter_2);
                put(DIC_MENU_TITLE, R.string.tip_interview_title2);
            }});
        }

        //权限判断
        if (operatorPresenter.isAllowed(Operator.OP.INTERVIEW_FAVORITE)) {
            data.add(new HashMap<String, Integer>() {{
                put(DIC_MENU_ID, MENU_FAVORITE);
                put(DIC_MENU_BG, R.drawable.ic_interview_enter_3);
                put(DIC_MENU_TITLE, R.string.tip_interview_title3);
            }});
        }


        adapter = new BaseRecyclerAdapter<>(this, data);

        //添加广告头
        adapter.addItemViewDelegate(new ItemViewDelegate() {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_interview_banner;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof Target;
            }

            @Override
            public void convert(CommonViewHolder holder, Object t, int position) {
                Target data = (Target) t;
                SelectableRoundedImageView imgInterViewHeader = (SelectableRoundedImageView) holder.getView(R.id.imgInterViewHeader);
                // An empty or null image URL falls back to the default banner drawable; otherwise
                // that drawable is only the placeholder while the URL loads.
                if (TextUtils.isEmpty(data.getInterviewFlowImgUrl())) {
                    Glide.with(getBaseContext())
                            .load(R.drawable.bg_banner_default)
                            .into(imgInterViewHeader);
                } else {
                    Glide.with(getBaseContext())
                            .load(data.getInterviewFlowImgUrl())
                            .apply(new RequestOptions().placeholder(R.drawable.bg_banner_default))
                            .into(imgInterViewHeader);
                }

                // The readme label shows only for a positive flow info id, the same test that lets
                // a banner click open the flow page.
                holder.setVisible(R.id.tvReadme, data.getInterviewFlowInfoId() > 0);
            }
        });


        adapter.addItemViewDelegate(new ItemViewDelegate() {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_interview_menu;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Matches the maps built above; the Target row is taken by the banner delegate, so
                // the two delegates never claim the same row.
                return item instanceof HashMap;
            }

            @Override
            public void convert(CommonViewHolder holder, Object data, int position) {
                Map<?, ?> obj = (Map<?, ?>) data;
                ImageView bgMenu = (ImageView) holder.getView(R.id.bgMenu);
                Glide.with(getBaseContext())
                        .load(obj.get(DIC_MENU_BG))
                        .into(bgMenu);

                // The title is stored as a string resource id and resolved here, while the
                // background drawable id goes straight to Glide.
                holder.setText(R.id.tvTitle, getString((Integer) obj.get(DIC_MENU_TITLE)));
            }
        });


        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, CommonViewHolder holder, int position, Object data) {
                if (data instanceof Target) {
                    // Reads the field target, not the clicked item. The gate and the URL both use
                    // the flow info id.
                    if (target.getInterviewFlowInfoId() > 0) {
                        trackClick("flow");
                        new ActivityLauncher.Builder(InterviewIndexActivity.this).setTargetClass(NewsBrowserActivity.class)
                                .setData(Uri.parse(QbankConstants.newsUrl("" + target.getInterviewFlowInfoId()))).putBoolean("KEY_POST", true)
                                .putString("KEY_TITLE", getString(R.string.title_interview_news))
                                .putBoolean("KEY_TITLE_VISIBLE", true)
                                .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                                .putBoolean("KEY_SHARE_VISIBLE", false)
                                .build().start();
                    }

                } else if (data instanceof Map) {
                    Map<?, ?> obj = (Map<?, ?>) data;
                    // Every menu screen receives the current target under KEY_TARGET; the builder
                    // is made before the switch, also for branches that never start it.
                    ActivityLauncher.Builder builder = new ActivityLauncher.Builder(InterviewIndexActivity.this).putSerializable("KEY_TARGET", target);
                    // All maps built in initViews carry this key; unboxing a missing one would
                    // throw a NullPointerException.
                    switch ((Integer) obj.get(DIC_MENU_ID)) {
                        case MENU_INTERVIEW:
                            // A refused operation goes to postOperatorEvent instead of opening the
                            // screen, so a row can be visible through isAllowed yet still refuse
                            // to act through canPerform.
                            if (!operatorPresenter.canPerform(Operator.OP.INTERVIEW_STRUCT)) {
                                postOperatorEvent(Operator.OP.INTERVIEW_STRUCT);
                            } else {
                                trackClick("struct");
                                builder.setTargetClass(InterviewStructIndexActivity.class).build().start();
                            }
                            break;
                        case MENU_REHEARSE:
                            if (!operatorPresenter.canPerform(Operator.OP.INTERVIEW_REHEARSE)) {
                                postOperatorEvent(Operator.OP.INTERVIEW_REHEARSE);
                            } else {
                                trackClick("rehearse");
                                // Starts nothing directly; the screens reached from here are
                                // opened by showSubjectChooser or showRehearseIndex when those
                                // callbacks run.
                                presenter.onTargetSelected(target);
                            }
                            break;

                        case MENU_FAVORITE:

                            if (!operatorPresenter.canPerform(Operator.OP.INTERVIEW_FAVORITE)) {
                                postOperatorEvent(Operator.OP.INTERVIEW_FAVORITE);
                            } else {
                                trackClick("collect");
                                builder.setTargetClass(InterviewFavoriteActivity.class).build().start();
                            }
                            break;

                        default:
                            break;
                    }
                }

            }

            @Override
            public boolean onItemLongClick(View itemView, CommonViewHolder holder, int position, Object data) {
                return false;
            }
        });


        rvMain.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvMain.addItemDecoration(new SectionItemDecoration() {
            @Override
            public SectionStyle createSection(int groupPos, int childPos) {
                // Every row gets the same transparent 15-margin inset on left and right and none
                // above or below, whatever its group or child position.
                SolidSection section = new SolidSection();
                section.color = Color.TRANSPARENT;
                section.left = (int) getResources().getDimension(R.dimen.layout_Margin_15);
                section.right = (int) getResources().getDimension(R.dimen.layout_Margin_15);
                section.top = 0;
                section.bottom = 0;
                return section;
            }
        });
        rvMain.setAdapter(adapter);


    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Assigns the fields while registering the presenters, which is what lets initViews and
        // the click handler use presenter and operatorPresenter.
        presenters.add(presenter = new InterviewPresenterImpl(this));
        presenters.add(operatorPresenter = new AccountPresenter(this));
    }


    @Override
    public void showSubject(Subject object) {
    }

    @Override
    public void showSubjectDetail(Subject object) {
    }


    @Override
    public void showSubjectChooser() {
        // Forwards the presenter's subject group together with the target, and KEY_FROM names this
        // class as the origin.
        InterviewSubjectGroup subjectGroup = presenter.getSubjectGroup();
        new ActivityLauncher.Builder(InterviewIndexActivity.this).setTargetClass(InterviewSubjectChooserActivity.class)
                .putSerializable("KEY_TARGET", target)
                .putSerializable("KEY_INTERVIEW_SUBJECT_GROUP", subjectGroup)
                .putString("KEY_FROM", InterviewIndexActivity.class.getSimpleName()).build().start();
    }

    @Override
    public void showRehearseIndex() {
        // Passes the current target, which the rehearse index uses to reload subjects when its
        // presenter holds no group.
        new ActivityLauncher.Builder(InterviewIndexActivity.this).setTargetClass(InterviewRehearseIndexActivity.class)
                .putSerializable("KEY_TARGET", target).build().start();
    }

    @Override
    public void showLoadError() {
        showToast(getString(R.string.error_data));
    }

    /**
     * Keys shared by the menu maps, the menu delegate and the click handler.
     */
    private static final String DIC_MENU_ID = "ID";
    private static final String DIC_MENU_BG = "BG";
    private static final String DIC_MENU_TITLE = "TITLE";

    /**
     * Menu ids stored under DIC_MENU_ID and matched in the click switch, where the default case
     * ignores any other value.
     */
    private static final int MENU_INTERVIEW = 1;
    private static final int MENU_REHEARSE = 2;
    private static final int MENU_FAVORITE = 3;


    private void postOperatorEvent(Operator.OP operator) {
        // Wraps the refused operation in a NONE-type LoginEvent and hands it to the base class's
        // onLoginEvent directly, not through the RxBus.
        LoginEvent event = new LoginEvent<>(LoginEvent.EventType.NONE);
        event.setData(operator);
        onLoginEvent(event);
    }

    private void trackClick(String idTag) {
        // Maps each tag to an analytics event id and label; an unknown tag records nothing.
        if ("struct".equals(idTag)) {
            Analytics.onEvent(getBaseContext(), "interv_qa", "面试_点击结构化真题");
        } else if ("rehearse".equals(idTag)) {
            Analytics.onEvent(getBaseContext(), "interv_try", "面试_点击试讲真题");
        } else if ("collect".equals(idTag)) {
            Analytics.onEvent(getBaseContext(), "interv_collect", "面试_点击我的收藏");
        } else if ("flow".equals(idTag)) {
            Analytics.onEvent(getBaseContext(), "flow_detail", "面试_点击查看流程详情");
        }
    }

}
