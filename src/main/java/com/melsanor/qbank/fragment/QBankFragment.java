/*
 * Builds a home screen for the chosen exam target: a toolbar title that opens the target chooser,
 * a horizontal strip of subjects, and a vertical list (rvMain) whose rows are single-key maps
 * naming a row kind: progress or its placeholder, training camps or their placeholder when
 * permitted, and a menu grid. Five presenters registered in addPresenters supply the data and call
 * back into showTarget, showProgress, showExams and openQuiz, which rebuild the rows through
 * bindMainItems. RxBus events for answers, login and target changes trigger reloads or redraws. A
 * React Native root view is embedded and started after a delay through the static handler, which
 * also accepts messages that click the camp image or select a subject. The host activity must
 * implement RectCallback, which receives the camp image's on-screen rectangle after each image
 * load.
 */
package com.melsanor.qbank.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.helper.RecyclerViewHelper;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jakewharton.rxbinding2.view.RxView;
import com.joooonho.SelectableRoundedImageView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.ChapterListActivity;
import com.melsanor.qbank.InterviewIndexActivity;
import com.melsanor.qbank.InterviewRehearseIndexActivity;
import com.melsanor.qbank.InterviewSubjectChooserActivity;
import com.melsanor.qbank.NewsBrowserActivity;
import com.melsanor.qbank.PromoActivity;
import com.melsanor.qbank.QbankReactPackage;
import com.melsanor.qbank.QuizActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.ReportActivity;
import com.melsanor.qbank.TargetChooserNewActivity;
import com.melsanor.qbank.TrainingListActivity;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.InterviewSubjectGroup;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.bean.Progress;
import com.melsanor.qbank.bean.QuizRecord;
import com.melsanor.qbank.bean.Subject;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.bean.TrainingPlan;
import com.melsanor.qbank.bean.event.AnswerUpdatedEvent;
import com.melsanor.qbank.bean.event.TargetChangeEvent;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.common.RectCallback;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.contract.BaseContract;
import com.melsanor.qbank.contract.InterviewContract;
import com.melsanor.qbank.contract.QuizContract;
import com.melsanor.qbank.contract.SubjectContract;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.CounterPresenter;
import com.melsanor.qbank.presenter.InterviewPresenterImpl;
import com.melsanor.qbank.presenter.QuizPresenter;
import com.melsanor.qbank.presenter.SubjectPresenter;
import com.melsanor.qbank.clicks.RecyclerClicks;
import com.melsanor.qbank.ui.RingProgressBar;
import com.melsanor.qbank.utils.DebugLogger;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements four view contracts so the presenters created in addPresenters can call back into
 * this fragment; the newest instance is also kept in the static instance field.
 */
public class QBankFragment extends BaseFragment
        implements SubjectContract.View2, BaseContract.Listener, InterviewContract.View2, QuizContract.QuizView
{
    /**
     * Each call replaces the static instance with the new fragment; onDestroy clears that field
     * only if it still points at the fragment being destroyed, so a newer instance is not wiped.
     */
    public static QBankFragment        newInstance()
    {
        instance = new QBankFragment();
        return instance;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void refresh()
    {
    }

    /**
     * rootView is cached, so all the one-time setup (React, handler, bindings, subscriptions,
     * first data) runs only on the first call for this fragment; later calls return the same view
     * but still queue a fresh idle-time reload.
     */
    @SuppressLint({"HandlerLeak", "CheckResult"})
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
          // initMenus reads permissionPresenter, so addPresenters must already have assigned it or
          // the permission checks throw.
          initMenus();
            rootView = inflater.inflate(R.layout.fragment_qbank, container, false);

            reactRootView = new ReactRootView(getActivity());
            // The React instance loads the bundled asset with developer support off and starts in
            // the RESUMED state; the React application itself is not started here but through
            // message 255 below.
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getActivity().getApplication())
                    .setCurrentActivity(getActivity())
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index")
                    .addPackage(new MainReactPackage())
                    .addPackage(new QbankReactPackage("Exercise"))
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();
            reactRootView.setBackgroundResource(R.color.white);
            LinearLayout rn= rootView.findViewById(R.id.rn);
            // The React view is added into the layout's container with id rn, above which the
            // native list is laid out.
            rn.addView(reactRootView);

            // The no-argument Handler binds to the looper of the calling thread, the main thread
            // here. It understands three codes: 233 clicks the remembered camp image, 236 selects
            // a Subject carried in the message data, 255 starts the React application.
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if(msg.what == 233){
                        // campingImageView is set only when a camp row holding a TrainingPlan is
                        // bound, and is nulled in onDestroy, so 233 is meant to arrive after such
                        // a row is on screen.
                        campingImageView.performClick();
                    }
                    if(msg.what == 236){
                        // The sender must put a Subject in the message data under the key model;
                        // selectSubject reads its id and name.
                        Subject model = (Subject) msg.getData().get("model");
                        selectSubject( model );
                        DebugLogger.log("rn_handler", model );
                    }

                    if ( msg.what == 255)
                    {
                        reactRootView.startReactApplication(reactInstanceManager, "MyReactNativeApp", null);
                    }
                }
            };
            // Starting the React application 1.5 s later lets the native screen finish its setup
            // first; because it goes through the handler, removeCallbacksAndMessages in onDestroy
            // cancels the start if the fragment dies before then.
            handler.sendEmptyMessageDelayed( 255, 1500);

            // Binding must happen before any of the @BindView fields below are touched; they are
            // null until this call.
            ButterKnife.bind(this, rootView);

            // The dropdown header built in showExams repeats this colour, 17 dip size and divider
            // colour, swapping in an expand-less icon, so the popup header lines up with this
            // toolbar.
            mTvTitle.setTextColor( ContextCompat.getColor( getActivity(), R.color.item_text_color_main_menu ) );
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f );
            mDivider.setVisibility(View.VISIBLE );
            mDivider.setBackgroundColor( Color.parseColor( "#D1D1D6" ) );
            mImgExpandMore.setImageResource( R.drawable.ic_expand_more );
            mImgExpandMore.setVisibility(View.VISIBLE );

            // Only the header slot gets a text item (the interview label, no icon); the second
            // slot is passed an empty id with no text or listener.
            ToolbarMenuHelper toolbarMenuHelper = new ToolbarMenuHelper<>(getActivity(), rootView );
            toolbarMenuHelper.setTitle("");
            toolbarMenuHelper.setHeaderMenus(R.id.NO_ICON, getString(R.string.menu_interview), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoInterviewIndex();
                }
            }, R.id.NO_ICON, null, null );

            // throttleFirst drops taps that follow within 300 ms of the first, so a double tap
            // opens the target chooser once.
            RxView.clicks( mLayoutTitle )
                    .throttleFirst( 300, TimeUnit.MILLISECONDS )
                    .subscribeOn( AndroidSchedulers.mainThread() )
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object ignored) throws Exception
                        {
                            new ActivityLauncher.Builder(getActivity())
                                    .setTargetClass( TargetChooserNewActivity.class ).build()
                                    .start();
                        }
                    });

            // The interview label and the interview tip layout below both lead to the same
            // interview index screen.
            RxView.clicks( mTvInterview )
                    .throttleFirst( 300, TimeUnit.MILLISECONDS )
                    .subscribeOn( AndroidSchedulers.mainThread() )
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object ignored) throws Exception
                        {
                            gotoInterviewIndex();
                        }
                    });

            RxView.clicks( mLayoutInterviewTip )
                    .throttleFirst( 300, TimeUnit.MILLISECONDS )
                    .subscribeOn( AndroidSchedulers.mainThread() )
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object ignored) throws Exception
                        {
                            gotoInterviewIndex();
                        }
                    });

            // The locally stored target and subject are shown at once, then placeholder rows are
            // drawn; real progress arrives later through reloadTarget and the presenter's
            // callbacks.
            Target target = targetPresenter.getTarget();
            showTarget( target, targetPresenter.getSubject() );
            showDefaultData();
            DebugLogger.log( "localTarget", target );

            // Bursts of answer updates within 1 s collapse into one reload; unlike the login
            // stream, no observeOn is applied here.
            answerUpdateSubscription = RxBus.getInstance().toObservable( AnswerUpdatedEvent.class )
                    .throttleFirst( 1000, TimeUnit.MILLISECONDS )
                    .subscribe(new Consumer<AnswerUpdatedEvent>() {
                        @Override
                        public void accept(AnswerUpdatedEvent answerUpdatedEvent) throws Exception
                        {
                            reloadTarget();
                        }
                    });

            // Login events are delivered on the main thread; LOGIN and USER_CHANGE reload the
            // target, LOGOUT swaps the list back to placeholders, and any other type, such as NONE
            // from postOperatorEvent, is ignored here.
            loginSubscription = RxBus.getInstance().toObservable( LoginEvent.class )
                    .throttleFirst( 1000, TimeUnit.MILLISECONDS )
                    .observeOn( AndroidSchedulers.mainThread() )

                    .subscribeOn( AndroidSchedulers.mainThread() )
                    .subscribe(new Consumer<LoginEvent>() {
                        @Override
                        public void accept(LoginEvent loginEvent) throws Exception
                        {
                            switch (loginEvent.eventType)
                            {
                                case LOGIN:
                                case USER_CHANGE:
                                    reloadTarget();
                                    break;
                                case LOGOUT:
                                    showDefaultData();
                                    break;
                            }
                        }
                    });

            // A target change updates the title and subject strip directly; unlike showTarget, an
            // empty exam name is still written and the chooser is not opened.
            targetChangeSubscription = RxBus.getInstance().toObservable( TargetChangeEvent.class )
                    .throttleFirst( 1000, TimeUnit.MILLISECONDS )

                    .subscribeOn( AndroidSchedulers.mainThread() )
                    .subscribe(new Consumer<TargetChangeEvent>() {
                        @Override
                        public void accept(TargetChangeEvent targetChangeEvent) throws Exception
                        {
                            Target target = targetChangeEvent.target;
                            if (target != null)
                            {
                                mTvTitle.setText( target.getExamName() );

                                if (target.getSubjects() != null)
                                {
                                    Subject subject = targetPresenter.getSubject();
                                    showSubjects( target.getSubjects(), subject );
                                }
                            }
                        }
                    });
        }

        // The idle handler runs once, the first time the main queue has nothing to do, because
        // queueIdle returns false and is then removed; one is added on every onCreateView call, so
        // each return to this view triggers a target reload and a member count refresh.
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler()
        {
            @Override public boolean queueIdle()
            {
                reloadTarget();
                dataPresenter.refreshMemberCount();

                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);

        return rootView;
    }

    /**
     * Does nothing until addPresenters has set permissionPresenter, or while the user is logged
     * out; the logged-out list is drawn by showDefaultData instead.
     */
    public void reloadTarget()
    {
        if (permissionPresenter != null)
        {
            if (permissionPresenter.isLoggedIn())
            {
                targetPresenter.reload();
            }
        }
    }

    /**
     * The PreferenceHelper is created on first use and reused; it needs an attached activity at
     * that moment.
     */
    PreferenceHelper getPermissionChecker()
    {
        if (permissionChecker == null)
        {
            permissionChecker = new PreferenceHelper(getActivity());
        }

        return permissionChecker;
    }

    /**
     * The current target is passed as is, so the interview index may receive null when no target
     * is chosen.
     */
    private void gotoInterviewIndex()
    {
        Target target = targetPresenter.getTarget();

        new ActivityLauncher.Builder(getActivity())
                .setTargetClass( InterviewIndexActivity.class )
                .putSerializable( "KEY_TARGET", target )
                .build()
                .start();

    }

    /**
     * The interview tip's visibility is adjusted only when the app's version name equals the
     * string compared here; on any other version the layout's own default is kept. This method
     * only reads the preference flag and never sets it.
     */
    @Override public void onResume()
    {
        super.onResume();
        Analytics.logEvent(getActivity(), "home_home", "首页_进入首页");

        if (DeviceInfo.getVersionName(getActivity()).equals("2.0.0"))
        {
            if (!getPermissionChecker().hasFlag("PREF_HAD_SHOW_INTERVIEW_TIP"))
            {
                mLayoutInterviewTip.setVisibility(View.VISIBLE);
            }
            else
            {
                mLayoutInterviewTip.setVisibility(View.GONE);
            }
        }

        // onShow is sent to JavaScript on every resume, but only once the React context exists, so
        // resumes before message 255 has started the application send nothing.
        WritableMap map = Arguments.createMap();
        map.putString("key", "value");
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext != null)
        {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onShow", map);
        }
    }

    /**
     * Cleanup order: the three RxBus subscriptions are dropped, pending handler messages
     * (including a delayed 255) are removed, and the static handler and image fields are cleared
     * so they no longer reach this fragment. The React view is unmounted before its instance
     * manager is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        RxBus.getInstance().unsubscribe( answerUpdateSubscription );
        RxBus.getInstance().unsubscribe( loginSubscription );
        RxBus.getInstance().unsubscribe( targetChangeSubscription );
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        campingImageView = null;
        if (instance == this)
        {
            instance = null;
        }
        if (reactRootView != null)
        {
            reactRootView.unmountReactApplication();
        }
        if (reactInstanceManager != null)
        {
            reactInstanceManager.destroy();
        }
    }

    /**
     * With a target whose exam name is non-empty, the title and subject strip are filled;
     * otherwise a prompt is shown and the title is clicked programmatically, which reaches the
     * throttled subscription set up in onCreateView and opens TargetChooserNewActivity.
     */
    @Override public void showTarget(Target target, Subject subject)
    {
        if (target != null && !TextUtils.isEmpty( target.getExamName() ) )
        {
            mTvTitle.setText( target.getExamName() );

            if (target.getSubjects() != null)
            {
                showSubjects( target.getSubjects(), subject );
            }
        }
        else
        {
            mTvTitle.setText( R.string.qbank_tip_please_choose_target );
            mLayoutTitle.performClick();
        }
    }

    /**
     * Rows are built in a fixed order: one progress row (real or placeholder), camp rows only when
     * training is allowed, then one menu row. Example: two progress items and three camps with
     * training allowed give PROGRESS, CAMP, CAMP, CAMP, Menu; null and null with training allowed
     * give PROGRESS_DEFAULT, CAMP_DEFAULT, Menu.
     */
    @Override public void showProgress(final List<Progress> progressList, final List<TrainingPlan> camps)
    {
        //=== data
        List<Map<String, Object>> itemList = new ArrayList<>();
        if (progressList == null || progressList.isEmpty())
        {
            // Only the key matters to the delegates, so the placeholder row stores null as its
            // value.
            itemList.add( new HashMap<String, Object>()
            {
                {
                    put(ITEM_TYPE_PROGRESS_DEFAULT, null );
                }
            } );
        }
        else
        {
            itemList.add( new HashMap<String, Object>()
            {
                {
                    put(ITEM_TYPE_PROGRESS, progressList );
                }
            } );
        }

        // has permission then show camp in recyclerView
        if ( permissionPresenter.isAllowed(Operator.OP.QBANK_MENU_TRAINING) )
        {
            if (camps == null || camps.isEmpty())
            {
                //=== default camp image
                Map<String, Object> map = new HashMap<>();
                // The string value is never read; the default camp delegate matches on the key
                // alone.
                map.put(ITEM_TYPE_CAMP_DEFAULT, "默认训练营图片");
                itemList.add( map );
            }
            else
            {//=== camp
                int campCount = camps.size();
                for (int i=0; i<campCount; ++i)
                {
                    Map<String, Object> map = new HashMap<>();
                    // Each camp gets its own row map, so the adapter shows one camp card per
                    // TrainingPlan.
                    map.put(ITEM_TYPE_CAMP, camps.get(i));
                    itemList.add( map );
                    DebugLogger.log("map.put(ITEM_CAMP, camps.get(i))", camps.get(i));
                }
            }
        }

        //=== menu
        itemList.add( new HashMap<String, Object>()
        {
            {
                // The menu row carries the field menuList itself; bindMenuGrid also reads that
                // field for margins and span sizes.
                put(ITEM_TYPE_MENU, menuList );
            }
        } );

        //===  ui
        bindMainItems( itemList );
    }

    /**
     * Placeholder rows: no progress and, when training is allowed, the default camp card, followed
     * by the menu.
     */
    private void showDefaultData()
    {
        showProgress( null, null );
    }

    /**
     * Each row map holds exactly one of these keys, and each delegate below checks for one key
     * with containsKey, so exactly one delegate claims each row.
     */
    private static final String ITEM_TYPE_PROGRESS         = "PROGRESS";
    private static final String ITEM_TYPE_CAMP             = "CAMP";
    private static final String ITEM_TYPE_PROGRESS_DEFAULT = "PROGRESS_DEFAULT";
    private static final String ITEM_TYPE_CAMP_DEFAULT     = "CAMP_DEFAULT";
    private static final String ITEM_TYPE_MENU             = "Menu";

    /**
     * An empty or null list returns early and leaves the previous rows on screen. The adapter and
     * its five delegates are created once; later calls only replace the data, though the layout
     * manager and adapter are set again each time.
     */
    private void bindMainItems(final List<Map<String, Object>> itemList)
    {
        if (itemList == null || itemList.isEmpty())
        {
            return;
        }

        if (mainAdapter == null)
        {
            mainAdapter = new BaseRecyclerAdapter<Map<String, Object>>(getActivity(), null);

            //=== default history item
            mainAdapter.addItemViewDelegate(new ItemViewDelegate<Map<String, Object>>()
            {
                @Override public int getItemViewLayoutId()
                {
                    return R.layout.qbank_main_history_item;
                }

                @Override public boolean isForViewType(Map<String, Object> item, int position)
                {
                    // The placeholder progress row hides the history list, shows the empty layout,
                    // and fills it from the current target: its exam name, its image, and a tap
                    // that opens the related article.
                    return item.containsKey( ITEM_TYPE_PROGRESS_DEFAULT );
                }

                @Override public void convert(CommonViewHolder holder, Map<String, Object> item, int position)
                {
                    holder.setVisible( R.id.rvHistory, false );
                    holder.setVisible( R.id.layoutEmptyHistory, true );

                    Target target = targetPresenter.getTarget();
                    if (target != null)
                    {
                        holder.setText( R.id.tvTitleEmpty, target.getExamName() );

                        ImageView emptyImage = (ImageView) holder.getView( R.id.imgHistoryEmpty );
                        Glide.with(getActivity())
                                .load(target.getBibleImgUrl())
                                .apply(new RequestOptions().placeholder(R.drawable.bg_banner_default).priority(Priority.IMMEDIATE)).into(emptyImage);
                        // The target is stored under the view's own id as tag key;
                        // historyClickListener reads it back with the same key.
                        emptyImage.setTag(R.id.imgHistoryEmpty, target);
                        emptyImage.setOnClickListener( historyClickListener );
                    }
                }
            });

            //=== progress
            mainAdapter.addItemViewDelegate(new ItemViewDelegate<Map<String, Object>>()
            {
                @Override public int getItemViewLayoutId()
                {
                    return R.layout.qbank_main_history_item;
                }

                @Override public boolean isForViewType(Map<String, Object> item, int position)
                {
                    // Real progress rows reuse the history layout and fill its inner horizontal
                    // list through bindHistoryList.
                    return item.containsKey(ITEM_TYPE_PROGRESS);
                }

                @Override public void convert(CommonViewHolder holder, Map<String, Object> item, int position)
                {
                    if (item != null)
                    {
                        // The cast holds because showProgress puts a List of Progress under this
                        // key.
                        List<Progress> progressList = (List<Progress>) item.get(ITEM_TYPE_PROGRESS);
                        if (progressList != null && !progressList.isEmpty())
                        {
                            RecyclerView view = (RecyclerView) holder.getView(R.id.rvHistory);
                            if (view != null)
                            {
                                bindHistoryList(view, progressList);
                            }
                        }
                    }
                }

            });

            //=== default camp
            mainAdapter.addItemViewDelegate(new ItemViewDelegate<Map<String, Object>>()
            {
                @Override
                public int getItemViewLayoutId()
                {
                    return R.layout.qbank_main_camping_item_default;
                }

                @Override
                public boolean isForViewType(Map<String, Object> item, int position)
                {
                    return item.containsKey(ITEM_TYPE_CAMP_DEFAULT);
                }

                @Override
                public void convert(CommonViewHolder holder, Map<String, Object> item, int position)
                {
                    // The default camp card loads a bundled GIF and a local background; whether
                    // the background load succeeds or fails, the card's global visible rectangle
                    // is handed to the host through tipCheckListener. Returning false lets Glide
                    // go on to show the image or its error drawable.
                    final SelectableRoundedImageView campingImage = (SelectableRoundedImageView) holder.getView( R.id.imgCamping );

                    System.out.println("====SelectableRoundedImageView imgCamping");
                    Glide.with(getActivity()).asGif()
                            .load("file:///android_asset/gif/robot.gif")
                            .into((ImageView) holder.getView(R.id.imgCampingAI));

                    Glide.with( getActivity() )
                            .load(R.drawable.bg_main_training_default)
                            .apply( new RequestOptions()
                                    .placeholder(R.drawable.bg_banner_default)
                                    .priority(Priority.IMMEDIATE))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    Rect rect = new Rect();
                                    campingImage.getGlobalVisibleRect(rect);
                                    tipCheckListener.accept(rect);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Rect rect = new Rect();
                                    campingImage.getGlobalVisibleRect(rect);
                                    tipCheckListener.accept( rect );
                                    return false;
                                }
                            })
                            .into( campingImage );

                    // A tap on the default card loads the user's progress when logged in, or asks
                    // for login otherwise; taps within 300 ms of the first are dropped.
                    RxView.clicks( campingImage )
                            .throttleFirst( 300, TimeUnit.MILLISECONDS )
                            .observeOn( AndroidSchedulers.mainThread() )
                            .subscribe(new Consumer<Object>()
                            {
                                @Override
                                public void accept(Object ignored)
                                        throws Exception
                                {
                                    System.out.println("====RxView.clicks(imgCamping)#603");

                                    Analytics.logEvent(getActivity(), "home_studyplan21", "首页-21天学习计划");

                                    if (permissionPresenter.isLoggedIn())
                                    {
                                        targetPresenter.loadProgress();
                                    }
                                    else
                                    {
                                        requestLogin();
                                    }
                                }
                            });
                }

            });

            //=== camp
            mainAdapter.addItemViewDelegate(new ItemViewDelegate<Map<String, Object>>()
            {
                @Override
                public int getItemViewLayoutId()
                {
                    return R.layout.qbank_main_camping_item;
                }

                @Override
                public boolean isForViewType(Map<String, Object> item, int position)
                {
                    return item.containsKey(ITEM_TYPE_CAMP);
                }

                @SuppressLint("CheckResult")
                @Override
                public void convert(CommonViewHolder holder, Map<String, Object> item, int position)
                {
                    // Rows whose value is missing are skipped entirely. The bound image is kept in
                    // the static campingImageView so message 233 on the handler can click it, and
                    // the plan is stored as its tag for the click handler.
                    TrainingPlan campItem = null;
                    if (item != null)
                    {
                        campItem = (TrainingPlan) item.get(ITEM_TYPE_CAMP);
                    }
                    if (campItem != null)
                    {
                        final SelectableRoundedImageView campingImage = (SelectableRoundedImageView) holder.getView( R.id.imgCamping );
                        campingImageView = campingImage;
                        ImageView startImage = (ImageView) holder.getView( R.id.btnCamping );

                        int status = -1;
                        campingImage.setTag(R.id.OBJECT, campItem);
                        final String url = campItem.getPlanImgUrl();
                        // Without a plan image URL, the local training background is shown with
                        // the GIF, title and subtitle over it; with a URL, the remote image is
                        // shown and those overlays are hidden, since the remote image stands on
                        // its own.
                        if (TextUtils.isEmpty( url ))
                        {
                            Glide.with(getActivity()).asGif()
                                    .load("file:///android_asset/gif/robot.gif")
                                    .into((ImageView) holder.getView(R.id.imgCampingAI));
                            holder.setVisible( R.id.imgCampingAI, true );
                            holder.setVisible( R.id.tvTitle, true );
                            holder.setVisible( R.id.tvSubTitle, true );
                            Glide.with(getActivity())
                                    .load(R.drawable.bg_main_training)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.bg_banner_default)
                                            .priority(Priority.IMMEDIATE)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    Rect rect = new Rect();
                                    campingImage.getGlobalVisibleRect(rect);
                                    tipCheckListener.accept(rect);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Rect rect = new Rect();
                                    campingImage.getGlobalVisibleRect(rect);
                                    tipCheckListener.accept( rect );
                                    return false;
                                }
                            }).into(campingImage);
                            // Missing names become empty strings so a recycled view never keeps
                            // text from an earlier plan.
                            holder.setText(R.id.tvTitle, TextUtils.isEmpty(campItem.getPlanName()) ? "" : campItem.getPlanName());
                            holder.setText(R.id.tvSubTitle, TextUtils.isEmpty(campItem.getSubjectName()) ? "" : campItem.getSubjectName());
                        }
                        else
                        {
                            Glide.with(getActivity())
                                    .load(url)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.bg_banner_default)
                                            .priority(Priority.IMMEDIATE))
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                            Rect rect = new Rect();
                                            campingImage.getGlobalVisibleRect(rect);
                                            tipCheckListener.accept(rect);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            Rect rect = new Rect();
                                            campingImage.getGlobalVisibleRect(rect);
                                            tipCheckListener.accept( rect );
                                            return false;
                                        }
                                    }).into(campingImage);
                            holder.setVisible( R.id.imgCampingAI, false );
                            holder.setVisible( R.id.tvTitle, false );
                            holder.setVisible( R.id.tvSubTitle, false );
                        }

                        // status stays -1 when the plan has no user plan. Icons: 1 shows continue,
                        // 2 shows done, and -1 or any other value shows the go icon.
                        if ( campItem.getUserPlan() != null )
                        {
                            status = campItem.getUserPlan().getUserPlanStatus();
                        }

                        startImage.setVisibility(View.VISIBLE);
                        switch (status)
                        {
                            case 1:// join
                                startImage.setImageResource( R.drawable.ic_main_training_continue );
                                break;

                            case 2: // over
                                startImage.setImageResource( R.drawable.ic_main_training_done );
                                break;

                            case -1: // non
                            default:  // start
                                startImage.setImageResource( R.drawable.ic_main_training_go );
                                break;
                        }

                        // status is copied into a final local so the click consumer can read the
                        // value from this bind.
                        final int status1 = status;
                        RxView.clicks( campingImage )
                                .throttleFirst( 300, TimeUnit.MILLISECONDS )
                                .subscribe(new Consumer<Object>()
                                {
                                    @Override
                                    public void accept(Object ignored)
                                            throws Exception
                                    {
                                        System.out.println("====RxView.clicks(imgCamping)#734");
                                        // The plan is read from the view tag set during this bind.
                                        // Status 1 or 2 opens TrainingListActivity, -1 opens
                                        // PromoActivity; any other status, for example 3, only
                                        // logs the first analytics event and opens nothing.
                                        TrainingPlan item = (TrainingPlan) campingImage.getTag(R.id.OBJECT);
                                        if (item != null)
                                        {
                                            Analytics.logEvent(getActivity(), "home_studyplan21", "首页-21天学习计划");
                                            switch (status1)
                                            {
                                                case 1:// join
                                                case 2: // over
                                                    Analytics.logEvent(getActivity(), "home_studyplan21_list", "首页-21天学习计划-列表");
                                                    Analytics.logEvent(getActivity(), "home_studyplan21_"+item.getSubjectId(), "首页-21天学习计划-"+item.getSubjectName());
                                                    new ActivityLauncher.Builder(getActivity())
                                                            .setTargetClass( TrainingListActivity.class )
                                                            .putSerializable( "KEY_CONTENT", item )
                                                            .build()
                                                            .start();
                                                    break;

                                                case -1: // non
                                                    Analytics.logEvent(getActivity(), "studyplan21_adpage", "21天学习计划-宣导页");
                                                    new ActivityLauncher.Builder(getActivity())
                                                            .setTargetClass( PromoActivity.class )
                                                            .putSerializable( "KEY_CONTENT", item )
                                                            .build()
                                                            .start();
                                                    break;

                                                default:
                                                    break;
                                            }

                                        }
                                    }
                                });
                    }
                }

            });

            //=== menu
            mainAdapter.addItemViewDelegate(new ItemViewDelegate<Map<String, Object>>()
            {
                @Override public int getItemViewLayoutId()
                {
                    return R.layout.qbank_main_menu_item;
                }

                @Override public boolean isForViewType(Map<String, Object> item, int position)
                {
                    return item.containsKey(ITEM_TYPE_MENU);
                }

                // The menu row passes its stored list to bindMenuGrid; a null row value passes
                // null there.
                @Override public void convert(CommonViewHolder holder, Map<String, Object> item, int position)
                {
                    RecyclerView view = (RecyclerView) holder.getView(R.id.rvMenu);
                    if (view != null)
                    {
                        List<MenuInfo> menuInfos = null;
                        if (item != null)
                        {
                            menuInfos = (List<MenuInfo>) item.get(ITEM_TYPE_MENU);
                        }

                        bindMenuGrid(view, menuInfos);
                    }
                }

            });
        }

        mainAdapter.replaceData( itemList );
        rvMain.setLayoutManager( new LinearLayoutManager( getActivity(), LinearLayoutManager.VERTICAL, false ) );
        rvMain.setAdapter( mainAdapter );
    }

    /**
     * Reads the target stored as tag by the placeholder history row and opens its article in
     * NewsBrowserActivity, with the title shown and toolbar and share hidden, then logs the tap
     * with the exam's id and name.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            Target target = (Target) v.getTag(R.id.imgHistoryEmpty);

            new ActivityLauncher.Builder( getActivity() )
                    .setTargetClass( NewsBrowserActivity.class )
                    .setData(Uri.parse(QbankConstants.newsUrl("" + target.getBibleInfoId())))
                    .putBoolean("KEY_POST", true)
                    .putString("KEY_TITLE", getString(R.string.title_news_detail))
                    .putBoolean("KEY_TITLE_VISIBLE", true)
                    .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                    .putBoolean("KEY_SHARE_VISIBLE", false)
                    .build()
                    .start();
            Analytics.logEvent( getActivity(), "home_baodian", "首页_点击考试宝典_"+target.getExamId()+"_"+target.getExamName());
        }
    };

    /**
     * The menu list is saved as JSON under Menus; onViewStateRestored parses it back with the same
     * type token. The Gson instance is created once and shared by both methods.
     */
    @Override public void onSaveInstanceState(@NonNull Bundle outState)
    {
        if (gson == null)
        {
            gson = new Gson();
        }
        outState.putString("Menus", gson.toJson(menuList, new TypeToken<List<MenuInfo>>() {}.getType()));
        super.onSaveInstanceState(outState);
    }

    /**
     * A restored list replaces menuList; if parsing fails the error is printed and menuList keeps
     * its current value. Only when a saved state exists and menuList is still null are the menus
     * rebuilt from permissions.
     */
    @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null)
        {
            if (gson == null)
            {
                gson = new Gson();
            }
            String menus = savedInstanceState.getString("Menus");
            if (!TextUtils.isEmpty(menus))
            {
                try
                {
                    menuList = gson.fromJson(menus, new TypeToken<List<MenuInfo>>() {}.getType());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (menuList == null)
            {
                initMenus();
            }
        }
    }

    /**
     * A flat list mixing section headers (TYPE_ONE) and menu items (TYPE_TWO); bindMenuGrid writes
     * each item's margins into these objects.
     */
    private List<MenuInfo>               menuList;
    private BaseRecyclerAdapter<MenuInfo> menuAdapter;

    /**
     * Builds two groups, each a header followed by the items the user is allowed. The numeric ids
     * are the keys in the click switch in bindMenuGrid. Example with every item allowed: header,
     * 1, 0, 2, 3, header, 4, 5, which is eight entries.
     */
    public void initMenus()
    {
        menuList = new ArrayList<>();
        menuList.add( new MenuInfo( getString( R.string.qbank_menu_group_title_1 ), TYPE_ONE ) );
        if ( permissionPresenter.isAllowed(Operator.OP.QBANK_MENU_CHAPTER) )
        {
            menuList.add( new MenuInfo( 1, getString(R.string.qbank_menu_title_2), TYPE_TWO, R.drawable.ic_menu_2 ) );
        }
        if ( permissionPresenter.isAllowed(Operator.OP.QBANK_MENU_SMART) )
        {
            menuList.add( new MenuInfo( 0, getString(R.string.qbank_menu_title_1), TYPE_TWO, R.drawable.ic_menu_1 ) );
        }
        if ( permissionPresenter.isAllowed(Operator.OP.QBANK_MENU_MOCK) )
        {
            menuList.add( new MenuInfo( 2, getString(R.string.qbank_menu_title_3), TYPE_TWO, R.drawable.ic_menu_3 ) );
        }
        if ( permissionPresenter.isAllowed(Operator.OP.QBANK_MENU_REAL) )
        {
            menuList.add( new MenuInfo( 3, getString(R.string.qbank_menu_title_4), TYPE_TWO, R.drawable.ic_menu_4 ) );
        }
        menuList.add( new MenuInfo( getString(R.string.qbank_menu_group_title_2), TYPE_ONE ) );
        if ( permissionPresenter.isAllowed(Operator.OP.QBANK_MENU_WRONG) )
        {
            menuList.add( new MenuInfo( 4, getString(R.string.qbank_menu_title_5), TYPE_TWO, R.drawable.ic_menu_5 ) );
        }
        if ( permissionPresenter.isAllowed(Operator.OP.QBANK_MENU_FAVORITE) )
        {
            menuList.add( new MenuInfo( 5, getString(R.string.qbank_menu_title_6), TYPE_TWO, R.drawable.ic_menu_6 ) );
        }
    }

    /**
     * The menuList parameter shadows the field: margins and span sizes are computed from the
     * field, while the adapter is filled from the parameter; showProgress stores the field in the
     * menu row, so both refer to one list on that path.
     */
    @SuppressLint("CheckResult")
    private void bindMenuGrid(RecyclerView rvMenu, List<MenuInfo> menuList)
    {
        // Margins in pixels: 15 dp for the outer side and 9 dp for the inner side and bottom of
        // items.
        final int marginLeft = DensityUtils.dpToPx( getActivity(), 15 );
        final int marginRight = DensityUtils.dpToPx( getActivity(), 9 );

        int lastType = TYPE_ONE;
        MenuInfo lastMenu = null;
        int itemCount = QBankFragment.this.menuList.size();
        int len = itemCount;
        int pos = 0;

        for (int i=0; i<len; ++i)
        {
            lastMenu = QBankFragment.this.menuList.get( i );
            lastType = lastMenu.type;


            // pos counts items within the current section starting at 1; each header resets it and
            // gets no insets.
            if (TYPE_ONE == lastMenu.type)
            {// section
                lastMenu.left = 0;
                lastMenu.right = 0;
                lastMenu.top = 0;
                lastMenu.bottom = 0;

                pos = 1;
            }
            else
            {// item
                // Odd pos values get 15 dp left and 9 dp right, even pos values get 0 left and 15
                // dp right, and every item gets a 9 dp bottom. Trace with all items allowed: 1
                // gets (15,9), 0 gets (0,15), 2 gets (15,9), 3 gets (0,15); after the second
                // header 4 gets (15,9) and 5 gets (0,15).
                if (pos == 1)
                {// divide
                    lastMenu.left = marginLeft;
                    lastMenu.right = marginRight;
                    lastMenu.top = 0;
                    lastMenu.bottom = marginRight;
                }
                else if (pos == 2)
                {
                    lastMenu.left = 0;
                    lastMenu.right = marginLeft;
                    lastMenu.top = 0;
                    lastMenu.bottom = marginRight;
                }
                else if ( pos % 2 == 0 )
                {// left
                    lastMenu.left = 0;
                    lastMenu.right = marginLeft;
                    lastMenu.top = 0;
                    lastMenu.bottom = marginRight;
                }
                else if ( pos % 2 == 1 )
                {// right
                    lastMenu.left = marginLeft;
                    lastMenu.right = marginRight;
                    lastMenu.top = 0;
                    lastMenu.bottom = marginRight;
                }

                pos += 1;
            }
        }
        // When the list ends with an item, pos minus 1 is that last section's item count. An even
        // count, which is at least two, sets the bottom of the last two items, so itemCount-2 is a
        // valid index; an odd count sets only the last item. Example: the last section holding
        // items 4 and 5 leaves pos at 3, and 2 is even.
        if ( TYPE_TWO== lastType )
        {
            if ( ( pos-1 ) %2 ==0)
            {
                QBankFragment.this.menuList.get(itemCount-1).bottom = marginRight;
                QBankFragment.this.menuList.get(itemCount-2).bottom = marginRight;
            }
            else
            {
                lastMenu.bottom = marginRight;
            }
        }

        // Two spans: headers take both and items take one, giving a two-column grid under
        // full-width headers.
        GridLayoutManager gridLayoutManager = new GridLayoutManager( getActivity(), 2 );
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override public int getSpanSize(int position)
            {
                MenuInfo menu = QBankFragment.this.menuList.get( position );
                int spanSize = 2;
                switch (menu.type)
                {
                    case TYPE_ONE:
                        spanSize = 2;
                        break;

                    case TYPE_TWO:
                        spanSize = 1;
                        break;
                }

                return spanSize;
            }
        });
        rvMenu.setLayoutManager( gridLayoutManager );
        // Each cell gets a transparent section whose insets come from its MenuInfo; the decoration
        // is added only when the view has none, so rebinding the same view does not stack insets.
        SectionItemDecoration sectionItemDecoration = new SectionItemDecoration()
        {
            @Override public SectionItemDecoration.SectionStyle createSection(int position, int displayingItemCount)
            {
                SolidSection section = new SolidSection();
                section.color = 0;

                MenuInfo menu = QBankFragment.this.menuList.get( position );
                section.left = menu.left;
                section.right = menu.right;
                section.top = menu.top;
                section.bottom = menu.bottom;

                return section;
            }
        };
        if (rvMenu.getItemDecorationCount() == 0) rvMenu.addItemDecoration( sectionItemDecoration );

        // The menu adapter and its two delegates (header and item) are created once and reused on
        // every bind.
        if (menuAdapter == null)
        {
            menuAdapter = new BaseRecyclerAdapter<>(getActivity(), null);
            menuAdapter.addItemViewDelegate(new ItemViewDelegate<MenuInfo>()
            {
                @Override public int getItemViewLayoutId()
                {
                    return R.layout.qbank_main_menu_item_group;
                }

                @Override public boolean isForViewType(MenuInfo item, int position)
                {
                    return TYPE_ONE == item.type;
                }

                @Override public void convert(CommonViewHolder holder, MenuInfo item, int position)
                {
                    holder.setText( R.id.tvNodeName, item.title );
                }
            });

            menuAdapter.addItemViewDelegate(new ItemViewDelegate<MenuInfo>()
            {
                @Override public int getItemViewLayoutId()
                {
                    return R.layout.qbank_main_menu_item_member;
                }

                @Override public boolean isForViewType(MenuInfo item, int position)
                {
                    return TYPE_TWO == item.type;
                }

                @Override public void convert(CommonViewHolder holder, MenuInfo item, int position)
                {
                    holder.setText(R.id.tvNodeName, item.title);
                    holder.setImageResource(R.id.imgNodeIcon, item.icon);

                    // The tag label is shown only on the item whose title equals the first menu
                    // title string, which initMenus gives to id 0.
                    if (getString(R.string.qbank_menu_title_1).equals(item.title))
                    {
                        holder.setVisible(R.id.tvTag, true);
                    }
                    else
                    {
                        holder.setVisible( R.id.tvTag, false );
                    }
                }
            });
        }

        menuAdapter.replaceData( menuList );

        // Only item clicks pass the filter, and header entries are ignored by the type check
        // below.
        RecyclerClicks.observeClicks( menuAdapter )
            .filter(new Predicate<RecyclerClicks.ClickEvent>()
            {
                @Override public boolean test(RecyclerClicks.ClickEvent clickEvent)
                        throws Exception
                {
                    return clickEvent.getType() == RecyclerClicks.ClickEvent.ClickType.ITEM_CLICK;
                }
            })
            .subscribe(new Consumer<RecyclerClicks.ClickEvent>()
            {
                @Override public void accept(RecyclerClicks.ClickEvent event)
                        throws Exception
                {
                    MenuInfo menuInfo = (MenuInfo) event.getData();

                    if (TYPE_TWO == menuInfo.type)
                    {
                        LogFacade.debug(menuInfo.title);

                        int menuId = menuInfo.id;

                        // The current subject is attached to every screen launched from the menu,
                        // and its id and name are logged with each entry.
                        final Subject subject = targetPresenter.getSubject();

                        ActivityLauncher.Builder launcherBuilder = new ActivityLauncher.Builder(getActivity())
                                .putSerializable("KEY_SUBJECT", subject)
                                .putString("KEY_TITLE", menuInfo.title);

                        // Menu id to quiz type: 1 chapters opens type 1, 2 mock opens type 4, 3
                        // real opens type 3, 4 wrong opens type 5, 5 favorite opens type 6, and 0
                        // goes to gotoSmartTest. Chapter, mock and real are checked with
                        // checkPermission, wrong and favorite with canPerform; a failed check
                        // posts an operator event.
                        switch (menuId)
                        {
                            case 1:// chapters
                                if (!permissionPresenter.checkPermission(Operator.OP.QBANK_MENU_CHAPTER))
                                {
                                    postOperatorEvent(Operator.OP.QBANK_MENU_CHAPTER);
                                } else {
                                    Analytics.logEvent(getActivity(), "home_chaptertest", "首页_点击进入章节练习_" + subject.getSubjectId() + "_" + subject.getSubjectName());
                                    launcherBuilder
                                            .setTargetClass(ChapterListActivity.class)
                                            .putInt("KEY_QUIZ_TYPE", 1)
                                            .build()
                                            .start();
                                }
                                break;

                            case 2:// mock
                                if (!permissionPresenter.checkPermission(Operator.OP.QBANK_MENU_MOCK))
                                {
                                    postOperatorEvent(Operator.OP.QBANK_MENU_MOCK);
                                } else {
                                    Analytics.logEvent(getActivity(), "home_simutest", "首页_点击进入模拟测试_" + subject.getSubjectId() + "_" + subject.getSubjectName());
                                    launcherBuilder
                                            .setTargetClass(ChapterListActivity.class)
                                            .putInt("KEY_QUIZ_TYPE", 4)
                                            .build()
                                            .start();
                                }
                                break;

                            case 3:// real
                                if (!permissionPresenter.checkPermission(Operator.OP.QBANK_MENU_REAL))
                                {
                                    postOperatorEvent(Operator.OP.QBANK_MENU_REAL);
                                } else {
                                    Analytics.logEvent(getActivity(), "home_truetest", "首页_点击进入真题练习_" + subject.getSubjectId() + "_" + subject.getSubjectName());
                                    launcherBuilder
                                            .setTargetClass(ChapterListActivity.class)
                                            .putInt("KEY_QUIZ_TYPE", 3)
                                            .build()
                                            .start();
                                }
                                break;

                            case 0:// smart
                                gotoSmartTest(subject);
                                break;
                            case 4:// wrong
                                if (!permissionPresenter.canPerform(Operator.OP.QBANK_MENU_WRONG))
                                {
                                    postOperatorEvent(Operator.OP.QBANK_MENU_WRONG);
                                } else {
                                    Analytics.logEvent(getActivity(), "home_errortest", "首页_点击进入错题练习_" + subject.getSubjectId() + "_" + subject.getSubjectName());
                                    launcherBuilder
                                            .setTargetClass(ChapterListActivity.class)
                                            .putInt("KEY_QUIZ_TYPE", 5)
                                            .build()
                                            .start();
                                }
                                break;
                            case 5:// favorite
                                if (!permissionPresenter.canPerform(Operator.OP.QBANK_MENU_FAVORITE))
                                {
                                    postOperatorEvent(Operator.OP.QBANK_MENU_FAVORITE);
                                } else {
                                    Analytics.logEvent(getActivity(), "home_collectiontest", "首页_点击进入收藏练习_" + subject.getSubjectId() + "_" + subject.getSubjectName());
                                    launcherBuilder
                                            .setTargetClass(ChapterListActivity.class)
                                            .putInt("KEY_QUIZ_TYPE", 6)
                                            .build()
                                            .start();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
            });

        rvMenu.setAdapter( menuAdapter );
    }

    /**
     * When the permission check fails, an operator event is posted instead of starting the quiz;
     * otherwise questions for the subject are requested with null and 2 as the remaining
     * arguments. subject must be non-null, since its id and name are read.
     */
    public void gotoSmartTest(final Subject subject)
    {
        DebugLogger.log( "gotoSmartTest", subject );
        // start the quiz only when permitted, otherwise post an operator event
        if( !permissionPresenter.checkPermission(Operator.OP.QBANK_MENU_SMART) )
        {
            postOperatorEvent( Operator.OP.QBANK_MENU_SMART );
        }
        else
        {
            Analytics.logEvent( getActivity(), "home_smarttest", "首页_点击进入智能练习_"+subject.getSubjectId()+"_"+subject.getSubjectName());
            quizPresenter.loadQuestions(subject.getSubjectId(), null, 2 );
        }
    }

    /**
     * A quiz record with status 2 opens its report; any other status resumes that quiz by id; no
     * record starts a new chapter quiz with a null id.
     */
    public void gotoChapterQuiz(String quizKey, Chapter chapter, int quizType)
    {
        QuizRecord record = chapter.getQuiz();
        if (record != null)
        {
            if(record.getStatus().intValue() == 2)
            {
                new ActivityLauncher.Builder(getActivity())
                        .setTargetClass(ReportActivity.class)
                        .putSerializable( "KEY_QUIZ_ID", record.getQuizId() )
                        .putInt( "KEY_QUIZ_TYPE", quizType)
                        .build()
                        .start();
            }
            else
            {
                quizPresenter.startChapter(quizKey, chapter, record.getQuizId(), quizType);
            }
        }
        else
        {
            quizPresenter.startChapter(quizKey, chapter, null, quizType);
        }

    }

    /**
     * Horizontal list with one decoration: with several items only the last gets a 15 dp right
     * gap, and a single item gets it too. Example: three items give position 2 the gap and
     * positions 0 and 1 none.
     */
    private void bindHistoryList(RecyclerView rvHistory, List<Progress> progress)
    {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHistory.setLayoutManager(manager );
        if (rvHistory.getItemDecorationCount() == 0) rvHistory.addItemDecoration(new SectionItemDecoration() {
            @Override
            public SectionStyle createSection(int position, int itemCount) {
               SolidSection section = new SolidSection();
               section.color = 0;
               if (itemCount > 1)
               {
                    if (position == itemCount-1)
                    {
                        section.right = DensityUtils.dpToPx(getActivity(), 15);
                    }
               }
               else
               {
                   section.right = DensityUtils.dpToPx(getActivity(), 15);
               }
                return section;
            }
        });

        new RecyclerViewHelper().configure( rvHistory );

        // The adapter is created once. Quiz types 1 to 4 set a title and a banner background whose
        // index in bannerDrawables is the type minus 1; other types leave both as the recycled
        // view had them.
        if (progressAdapter == null)
        {
            progressAdapter = new SingleLayoutAdapter<Progress>( getActivity(), R.layout.qbank_main_history_rv_item )
            {
                @Override protected void convert(CommonViewHolder vh, Progress item, int position)
                {
                    switch (item.getQuizType())
                    {
                        case 1:
                            vh.setText(R.id.tvTitle, getString(R.string.title_quiz_type_1));
                            Glide.with( getActivity() )
                                    .load(bannerDrawables[0])
                                    .into((SelectableRoundedImageView) vh.getView(R.id.imgHistoryBG));
                            break;

                        case 2:
                            vh.setText(R.id.tvTitle, getString(R.string.title_quiz_type_2));
                            Glide.with( getActivity() )
                                    .load(bannerDrawables[1]).into((SelectableRoundedImageView) vh.getView(R.id.imgHistoryBG));
                            break;

                        case 3:
                            vh.setText(R.id.tvTitle, getString(R.string.title_quiz_type_3));
                            Glide.with( getActivity() )
                                    .load(bannerDrawables[2]).into((SelectableRoundedImageView) vh.getView(R.id.imgHistoryBG));
                            break;

                        case 4:
                            vh.setText(R.id.tvTitle, getString(R.string.title_quiz_type_4));
                            Glide.with( getActivity() )
                                    .load(bannerDrawables[3]).into((SelectableRoundedImageView) vh.getView(R.id.imgHistoryBG));
                            break;
                    }

                    vh.setText(R.id.tvSubTitle, item.getSrcName());
                    // Shows answered over total, with null counts written as 0. Example: 12 of 40
                    // answered shows (12/40).
                    vh.setText(R.id.tvProgress, "("
                            + (item.getAnswerCount() == null ? "0" : item.getAnswerCount()) + "/"
                            + (item.getQuestionCount() == null ? "0" : item.getQuestionCount()) + ")");

                    // The ring shows answered times 100 over total as a float, so 12 of 40 gives
                    // 30. A null question count makes the unboxing throw, which the catch turns
                    // into 0 progress; with no answers the start label replaces the ring.
                    if (item.getAnswerCount() != null && item.getAnswerCount() != 0)
                    {
                        vh.setVisible(R.id.tvStart, false);
                        vh.setVisible(R.id.progressBar, true);
                        RingProgressBar progressBar = (RingProgressBar) vh.getView(R.id.progressBar);
                        try
                        {
                            progressBar.setProgress((item.getAnswerCount()*100f)/item.getQuestionCount());
                        }
                        catch (Exception e)
                        {
                            progressBar.setProgress(0f);
                        }
                    }
                    else
                    {
                        vh.setVisible(R.id.tvStart, true);
                        vh.setVisible(R.id.progressBar, false);
                    }
                }

                // When more than one item is present, each card is made 45 dp narrower than the
                // screen so the next card peeks in; a single card keeps the layout's width.
                // replaceData runs before setAdapter, so the count is known when views are
                // created.
                @Override public void onItemViewCreated(CommonViewHolder holder, View itemView)
                {
                    if (progressAdapter.getItemCount() > 1)
                    {
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        layoutParams.width = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dpToPx(getActivity(), 45);
                        itemView.setLayoutParams(layoutParams);
                    }
                }
            };
        }

        // The listener is set again on every bind. Type 1 resumes a chapter built from the
        // progress entry, types 2 to 4 resume a paper; other types do nothing.
        progressAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<Progress>()
        {
            @Override public void onItemClick(View view, CommonViewHolder holder, int position, Progress item)
            {
                Analytics.logEvent(getActivity(), "home_quickentry", "首页_点击快速入口_"+ item.getQuizType());
                switch (item.getQuizType())
                {
                    case 1:
                    {
                        quizPresenter.startChapter(
                                quizPresenter.getCurrentQuizKey(),
                                Chapter.createFromProgress(item),
                                item.getQuizId(),
                                item.getQuizType()
                        );
                        break;
                    }

                    case 2:
                    case 3:
                    case 4:
                    {
                        quizPresenter.startPaper(
                                quizPresenter.getCurrentQuizKey(),
                                Paper.createFromProgress(item),
                                item.getQuizId(),
                                item.getQuizType()
                        );
                        break;
                    }
                }
            }

            @Override public boolean onItemLongClick(View view, CommonViewHolder holder, int position, Progress item)
            {
                return false;
            }
        });

        progressAdapter.replaceData(progress);
        rvHistory.setAdapter(progressAdapter);
    }

    /**
     * The layout manager, decoration, helper, adapter and click listener for the subject strip are
     * set up once, guarded by subjectAdapter being null.
     */
    private void showSubjects(List<Subject> subjects, final Subject subject)
    {
        if (subjectAdapter == null)
        {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRvSubjects.setLayoutManager(manager);
            // Each subject gets a 1 dp right divider in a light colour, drawn 15 dp shorter at top
            // and bottom so it does not run the full height.
            SectionItemDecoration sectionItemDecoration = new SectionItemDecoration() {
                @Override
                public SectionStyle createSection(int position, int itemCount) {
                    SolidSection section = new SolidSection() {
                        @Override
                        public void draw(Canvas c, int left, int top, int right, int bottom)
                        {
                            super.draw(c, left, top + DensityUtils.dpToPx( getActivity(), 15 ), right, bottom - DensityUtils.dpToPx( getActivity(), 15 ));
                        }
                    };
                    section.right = DensityUtils.dpToPx( getActivity(), 1 );
                    section.color = Color.parseColor( "#E7EDF9" );
                    return section;
                }
            };
            mRvSubjects.addItemDecoration(sectionItemDecoration);

            new RecyclerViewHelper().configure(mRvSubjects);

            subjectAdapter = new SingleLayoutAdapter<Subject>(getActivity(), R.layout.qbank_subject_item)
            {
                @Override
                protected void convert(CommonViewHolder holder, Subject item, int position)
                {
                    holder.setText(R.id.title, item.subjectName);
                    holder.setSelected(R.id.title, isItemSelected(item));
                }

                @Override
                public void onItemViewCreated(CommonViewHolder holder, View view) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Two or fewer subjects split the screen in halves; more use 23/48 of the
                    // width so part of the third shows. Example: a 1080 px screen with 2 dp equal
                    // to 6 px gives 534 px for two subjects and floor(517.5 - 6), which is 511 px,
                    // for more.
                    if (getItemCount() <= 2)
                    {
                        layoutParams.width = (int) Math.floor((DensityUtils.getScreenWidth(getActivity()) / 2f) - DensityUtils.dpToPx(getActivity(), 2));
                    }
                    else
                    {
                        layoutParams.width = (int) Math.floor((DensityUtils.getScreenWidth(getActivity()) * 23f / 48f) - DensityUtils.dpToPx(getActivity(), 2));
                    }

                    view.setLayoutParams(layoutParams);
                }

            };

            subjectAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<Subject>() {
                @Override
                public void onItemClick(View view, CommonViewHolder holder, int position, Subject item)
                {
                    selectSubject(item);
                }

                @Override
                public boolean onItemLongClick(View view, CommonViewHolder holder, int position, Subject item) {
                    return false;
                }
            });
        }

        // The given subject stays selected only if the list contains it (by equals); otherwise the
        // first subject is chosen and stored in the presenter. Indexes above 1 are scrolled to,
        // since the first two fit on screen anyway. An empty list clears the strip and tells the
        // presenter the exam changed.
        if (subjects.size() > 0)
        {
            subjectAdapter.replaceData( subjects );

            if (subject == null || !subjects.contains(subject))
            {
                subjectAdapter.setSelectedItem(subjects.get(0));
                targetPresenter.setSubject(subjects.get(0));
            }
            else
            {
                subjectAdapter.setSelectedItem(subject);
                targetPresenter.setSubject(subject);

                int index = subjects.indexOf(subject);
                if (index > 1)
                {
                    mRvSubjects.scrollToPosition( index );
                }
            }
        }
        else
        {
            subjectAdapter.clearData();
            subjectAdapter.clearSelection();
            targetPresenter.onExamChanged();
        }

        // Logged-in users get subject-specific data through the presenter; logged-out users get
        // placeholder rows.
        if( permissionPresenter.isLoggedIn() )
        {
            targetPresenter.onSubjectChanged();
        }
        else
        {
            showDefaultData();
        }

        mRvSubjects.setAdapter( subjectAdapter );
    }

    /**
     * data must be non-null, since its id and name are logged; the adapter is fully refreshed so
     * the old selection loses its highlight.
     */
    public void selectSubject(final Subject data)
    {
        targetPresenter.setSubject(data);
        subjectAdapter.setSelectedItem(data);
        subjectAdapter.notifyDataSetChanged();
        Analytics.logEvent( getActivity(), "home_subject", "首页_点击科目_" + data.getSubjectId() + "_" + data.getSubjectName() );
        if( permissionPresenter.isLoggedIn() )
        {
            targetPresenter.onSubjectChanged();
        }
        else
        {
            showDefaultData();
        }
    }

    /**
     * The host activity, set in onAttach; every camp image load reports the card's visible
     * rectangle to it.
     */
    private RectCallback tipCheckListener;

    /**
     * Attaching to an activity that does not implement RectCallback throws at once, so the image
     * callbacks never need a null check.
     */
    @Override public void onAttach(Context context)
    {
        super.onAttach(context);

        if (!(context instanceof RectCallback))
        {
            throw new RuntimeException(context.toString() + " must implement OnTipCheckListener");
        }

        tipCheckListener = (RectCallback) context;
    }

    @Override public void onDetach()
    {
        super.onDetach();

    }

    /**
     * Each presenter is stored in its field while being added, and these fields are used
     * throughout the fragment, so nothing that uses them may run before this method.
     */
    @Override protected void addPresenters(List<PresenterContracts.BaseView> presenters)
    {
        presenters.add( permissionPresenter = new AccountPresenter( getActivity() ));
        presenters.add( targetPresenter = new SubjectPresenter( getActivity() ));
        presenters.add( quizPresenter = new QuizPresenter( getActivity() ));
        presenters.add( dataPresenter = new CounterPresenter( getActivity() ));
        presenters.add(interviewPresenter = new InterviewPresenterImpl( getActivity() ));
    }

    private ReactRootView reactRootView;

    public ReactInstanceManager reactInstanceManager;

    /**
     * Static and public so other code can post messages 233, 236 and 255; it is created in
     * onCreateView and cleared in onDestroy.
     */
    public static Handler handler;

    public static         QBankFragment       instance;
    /**
     * The target popup, its content view and its adapter are built lazily in showExams and rebuilt
     * when the number of exams changes.
     */
    private                PopupWindow           targetPopup;
    private View                dropdownView;
    private SingleLayoutAdapter<Target> targetAdapter;

    /**
     * Menu entry kinds: TYPE_ONE is a full-width section header, TYPE_TWO a one-span menu item.
     */
    private static final int                              TYPE_ONE = 1;
    private static final int                              TYPE_TWO = 2;

    /**
     * The current target is removed from the exams' own list, so the popup offers only the other
     * exams. The rebuild check relies on || order: targetAdapter is read only once dropdownView
     * and targetPopup exist, because it is null before the first build.
     */
    @Override public void showExams(Exams exams)
    {
        final List<Target> examList = exams.getExams();
        if (examList != null && !examList.isEmpty())
        {
            examList.remove( targetPresenter.getTarget() );

            if (dropdownView == null || targetPopup == null || targetAdapter.getItemCount() != examList.size())
            {
                final LayoutInflater inflater = LayoutInflater.from( getActivity() );
                dropdownView = inflater.inflate( R.layout.layout_dropdown_menu, null );
                dropdownView.findViewById( R.id.toolbar ).setBackgroundResource( R.color.colorWindowBackground );
                TextView tvTitle = dropdownView.findViewById(R.id.tvTitle);
                tvTitle.setText( mTvTitle.getText() );
                tvTitle.setTextColor( ContextCompat.getColor( getActivity(), R.color.item_text_color_main_menu ) );
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f );
                View divider = dropdownView.findViewById( R.id.divider );
                divider.setVisibility(View.VISIBLE );
                divider.setBackgroundColor( Color.parseColor( "#D1D1D6" ) );
                ImageView imgExpandMore = dropdownView.findViewById( R.id.imgExpandMore );
                imgExpandMore.setImageResource( R.drawable.ic_expand_less );

                imgExpandMore.setVisibility(View.VISIBLE );
                // Tapping the empty area or the popup's own title closes the popup, with repeat
                // taps within 1 s dropped.
                Consumer actionClose = new Consumer<Object>()
                {
                    @Override public void accept(Object ignored)
                            throws Exception
                    {
                        targetPopup.dismiss();
                    }
                };

                RxView
                    .clicks(dropdownView.findViewById( R.id.layoutEmpty ))
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn( AndroidSchedulers.mainThread() )
                    .subscribe(actionClose);

                RxView
                    .clicks(dropdownView.findViewById( R.id.layoutTitle ))
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)


                    .subscribeOn( AndroidSchedulers.mainThread() )
                    .subscribe(actionClose);

                // Pull-to-refresh is disabled; the list gets one header, a footer that opens the
                // apply conditions, and a footer with the OK button.
                UltimateRecyclerView rvMenu = dropdownView.findViewById( R.id.rvMenu );
                rvMenu.setMode(PullToRefreshBase.Mode.DISABLED);
                WrapRecyclerView wrapRecyclerView = rvMenu.getRefreshableView();

                LinearLayout header = (LinearLayout) inflater.inflate(R.layout.qbank_dropdown_menu_header_item, null);
                header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                wrapRecyclerView.addHeaderView( header );

                RelativeLayout footer = (RelativeLayout) inflater.inflate(R.layout.qbank_dropdown_menu_footer_item, null);
                footer.setLayoutParams( new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                wrapRecyclerView.addFooterView( footer);

                LinearLayout footerOK = (LinearLayout) inflater.inflate(R.layout.qbank_dropdown_menu_ok_item, null);
                footerOK.setLayoutParams( new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                wrapRecyclerView.addFooterView( footerOK );

                // The OK button is the first child of its footer and is kept as the dropdown
                // view's tag, so the item click listener and each reshow can reach it; it stays
                // disabled until a target is tapped.
                View btnOK = footerOK.getChildAt( 0 );
                dropdownView.setTag( btnOK );
                btnOK.setSelected( false );
                btnOK.setEnabled( false );

                RxView.clicks( btnOK )
                        .throttleFirst( 1000, TimeUnit.MILLISECONDS )
                        .subscribeOn( AndroidSchedulers.mainThread() )

                        .subscribe(new Consumer<Object>()
                        {
                            @Override public void accept(Object ignored)
                                    throws Exception
                            {
                                // The first selected target becomes the new target through the
                                // presenter and the popup closes; with nothing selected a prompt
                                // is shown and the popup stays open.
                                List<Target> selectedItemList = targetAdapter.getSelectedItems();
                                if (selectedItemList == null || selectedItemList.isEmpty())
                                {
                                    showMessage(getString(R.string.qbank_tip_please_choose_target));
                                }
                                else
                                {
                                    Target selectedExam = selectedItemList.get(0);

                                    targetPresenter.setTarget(selectedExam);

                                    if (targetPopup != null && targetPopup.isShowing())
                                    {
                                        targetPopup.dismiss();
                                    }
                                }
                            }
                        });

                // The apply-conditions footer opens the conditions page, if one is known, and
                // closes the popup either way.
                RxView.clicks( footer.getChildAt( 0 ) )
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn( AndroidSchedulers.mainThread() )

                    .subscribe(new Consumer<Object>()
                {
                    @Override public void accept(Object ignored)
                            throws Exception
                    {
                        openApplyConditions();

                        if (targetPopup != null && targetPopup.isShowing())
                        {
                            targetPopup.dismiss();
                        }
                    }
                });

                // Tapping a target marks it as the adapter's selected item, redraws the list and
                // enables the OK button; the target is read back from the button's tag set in
                // convert.
                targetAdapter = new SingleLayoutAdapter<Target>(getActivity(), R.layout.qbank_dropdown_menu_target_item)
                {
                    private View.OnClickListener itemClickListener = new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            Object obj = v.getTag();
                            if (obj != null && obj instanceof Target)
                            {
                                Target target = (Target) obj;
                                targetAdapter.setSelectedItem(target);
                                targetAdapter.notifyDataSetChanged();

                                View btnOK = (View) dropdownView.getTag();
                                if (btnOK != null)
                                {
                                    btnOK.setSelected( true );
                                    btnOK.setEnabled( true );
                                }
                            }
                        }
                    };

                    @Override protected void convert(CommonViewHolder holder, Target item, int position)
                    {
                        holder.setTag(R.id.btn, item);
                        holder.setText(R.id.btn, item.getExamName());
                        holder.setOnClickListener(R.id.btn, itemClickListener);
                        holder.setSelected(R.id.btn, isItemSelected(item));
                    }

                };

                wrapRecyclerView.setLayoutManager( new LinearLayoutManager( getActivity(), LinearLayoutManager.VERTICAL, false ));
                wrapRecyclerView.setAdapter( targetAdapter );

                // The popup covers the whole screen; the constructor's focusable flag is then
                // turned off, taps outside are allowed, and elevation is set only on API 21 and
                // above, where the call exists.
                targetPopup = new PopupWindow( dropdownView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true );
                targetPopup.setFocusable( false );
                targetPopup.setOutsideTouchable( true );
                if( Build.VERSION.SDK_INT >= 21 )
                {
                    targetPopup.setElevation( 10.0f );
                }

                targetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                targetPopup.setContentView( dropdownView );
            }

            // Each show resets the OK button to disabled, copies the current title, replaces the
            // exam list and clears any earlier selection, then centers the popup over rootView.
            View btnOK = (View) dropdownView.getTag();
            if (btnOK != null)
            {
                btnOK.setSelected( false );
                btnOK.setEnabled( false );
            }

            TextView tvTitle = dropdownView.findViewById(R.id.tvTitle);
            tvTitle.setText( mTvTitle.getText() );
            targetAdapter.replaceData( examList );
            targetAdapter.clearSelection();

            targetPopup.showAtLocation( rootView, Gravity.CENTER, 0, 0 );
        }
    }

    @Override public void showTargetLoadError()
    {
        showMessage(getString(R.string.qbank_error_get_target_failed));
    }

    /**
     * Opens nothing until exams are loaded and carry a non-empty apply-conditions URL.
     */
    @Override public void openApplyConditions()
    {
        Exams exams = targetPresenter.getExams();
        if(exams!= null && !TextUtils.isEmpty( exams.getApplyCondUrl() ))
        {
            new ActivityLauncher.Builder( getActivity() )
                    .setTargetClass( NewsBrowserActivity.class )
                    .setData(Uri.parse( exams.getApplyCondUrl() ))
                    .putBoolean("KEY_POST", true)
                    .putString("KEY_TITLE", "报名条件")
                    .putBoolean("KEY_TITLE_VISIBLE", true)
                    .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                    .putBoolean("KEY_SHARE_VISIBLE", false)
                    .build()
                    .start();
        }
    }

    /**
     * Wraps the operation in a LoginEvent of type NONE and passes it to onLoginEvent.
     */
    private void postOperatorEvent(Operator.OP op)
    {
        LoginEvent event = new LoginEvent(LoginEvent.EventType.NONE);
        event.setData(op);
        onLoginEvent(event);
    }

    /**
     * analysisType ends as 3 only for quiz types 2, 3 and 4; types 1, 7 and any other value give
     * 0. Example: type 3 gives 3, type 5 gives 0. setFinish(false) keeps this screen in place
     * under the quiz.
     */
    @Override public void openQuiz(Long quizId, int quizType)
    {
        int analysisType = 3;

        switch (quizType)
        {
            case 1:
                analysisType = 0;
                break;

            case 2:
            case 3:
            case 4:
                break;

            case 7:
                analysisType = 0;
                break;

            default:
                analysisType = 0;
                break;
        }

        new ActivityLauncher.Builder(getActivity())
                .setTargetClass(QuizActivity.class)
                .putSerializable("KEY_QUIZ_ID", quizId)
                .putInt("KEY_QUIZ_TYPE", quizType)
                .putInt("KEY_QUIZ_ANALYSIS", analysisType)
                .setFinish(false)

                .build()
                .start();
    }

    @Override public void openQuiz(Long quizId, int quizType, String shareKey)
    {
        // Same mapping as openQuiz(Long, int): 3 for types 2 to 4, 0 otherwise. The share key is passed
        // along.
        int analysisType = 3;

        switch (quizType)
        {
            case 1:
                analysisType = 0;
                break;

            case 2:
            case 3:
            case 4:
                break;

            case 7:
                analysisType = 0;
                break;

            default:
                analysisType = 0;
                break;
        }

        new ActivityLauncher.Builder(getActivity())
                .setTargetClass(QuizActivity.class)
                .putSerializable("KEY_QUIZ_ID", quizId)
                .putInt("KEY_QUIZ_TYPE", quizType)
                .putString( "KEY_SHARE_KEY", shareKey )
                .putInt("KEY_QUIZ_ANALYSIS", analysisType)
                .setFinish(false)

                .build()
                .start();
    }

    /**
     * Hands the current target, possibly null, to the interview presenter.
     */
    public void onInterviewTarget()
    {
        Target target = targetPresenter.getTarget();
        interviewPresenter.onTargetSelected(target);
    }

    @Override public void showSubject(Subject subject)
    {
    }

    @Override public void showSubjectDetail(Subject subject)
    {
    }

    /**
     * The chooser receives the current target, the presenter's subject group, and the interview
     * index class name as the origin.
     */
    @Override public void showSubjectChooser()
    {
        Target target = targetPresenter.getTarget();
        InterviewSubjectGroup subjectGroup = interviewPresenter.getSubjectGroup();
        new ActivityLauncher.Builder( getActivity() )
                .setTargetClass( InterviewSubjectChooserActivity.class )
                .putSerializable( "KEY_TARGET", target )
                .putSerializable( "KEY_INTERVIEW_SUBJECT_GROUP", subjectGroup)
                .putString("KEY_FROM", InterviewIndexActivity.class.getSimpleName() )
                .build()
                .start();
    }

    /**
     * Opens the rehearsal index for the current target.
     */
    @Override public void showRehearseIndex()
    {
        Target target = targetPresenter.getTarget();
        new ActivityLauncher.Builder(getActivity())
                .setTargetClass( InterviewRehearseIndexActivity.class )
                .putSerializable("KEY_TARGET", target)
                .build()
                .start();
    }

    @Override public void showLoadError()
    {
        showMessage(getString(R.string.error_data));
    }

    /**
     * These views are filled by ButterKnife.bind in onCreateView and are null before it runs.
     */
    @BindView(R.id.rvMain)
    RecyclerView rvMain;

    @BindView( R.id.toolbar )
    Toolbar mToolbar;

    @BindView( R.id.tvTitle )
    TextView mTvTitle;

    @BindView( R.id.tvInterview )
    TextView mTvInterview;

    @BindView( R.id.layoutInterviewTip )
    View mLayoutInterviewTip;

    @BindView( R.id.layoutTitle )
    View mLayoutTitle;

    @BindView( R.id.divider )
    View mDivider;

    @BindView( R.id.imgExpandMore )
    ImageView mImgExpandMore;

    @BindView( R.id.rvSubjects )
    RecyclerView      mRvSubjects;

    /**
     * Inflated once in onCreateView and returned on every later call.
     */
    private View rootView;

    /**
     * Built once in bindMainItems with its five row delegates; later calls only replace its data.
     */
    private BaseRecyclerAdapter<Map<String, Object>> mainAdapter;

    private SingleLayoutAdapter<Subject> subjectAdapter;

    private SubjectPresenter      targetPresenter;

    private InterviewPresenterImpl interviewPresenter;
    private PreferenceHelper       permissionChecker;
    private AccountPresenter permissionPresenter;
    private QuizPresenter    quizPresenter;

    private Gson gson;

    private CounterPresenter dataPresenter;

    private Disposable targetChangeSubscription;

    private Disposable loginSubscription;

    private Disposable answerUpdateSubscription;

    /**
     * Static so handler message 233 can click the last bound camp card; onDestroy sets it to null.
     */
    public static SelectableRoundedImageView campingImageView;

    /**
     * Background images for history cards, indexed by quiz type minus 1, so types 1 to 4 map to
     * the four entries in order.
     */
    int []bannerDrawables = new int[]
            {
                    R.drawable.bg_banner_blue, R.drawable.bg_banner_green, R.drawable.bg_banner_orange, R.drawable.bg_banner_purple
            };

    private SingleLayoutAdapter<Progress> progressAdapter;

}
