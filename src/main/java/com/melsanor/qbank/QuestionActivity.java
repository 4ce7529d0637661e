/*
 * Shows one question in two stacked WebFragment panes. readIntentExtras loads the Question and
 * quizAnalysis from the intent, and initViews passes both to the fragments as arguments; the lower
 * pane and drag bar are shown only for the "Comprehensive" type. Three RxBus subscriptions are
 * made in onCreate and released in onDestroy: login changes close the screen, preview events open
 * a zoomable image popup, and slide events from this screen's DragLayout page the lower pane. The
 * paused flag, kept by onPause and onResume, drops preview events while the screen is in the
 * background.
 */
package com.melsanor.qbank;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.common.util.CommonHelper;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DrawableUtil;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.jakewharton.rxbinding2.view.RxView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.event.PreviewEvent;
import com.melsanor.qbank.bean.event.SlideEvent;
import com.melsanor.qbank.fragment.WebFragment;
import com.melsanor.qbank.ui.DragLayout;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.concurrent.TimeUnit;

import skin.support.content.res.SkinCompatResources;

@skin.support.annotation.Skinable
public class QuestionActivity extends BaseActivity {

	/**
	 * Closes the screen on USER_CHANGE or LOGOUT; released with the other two subscriptions in
	 * onDestroy.
	 */
	private Disposable loginSubscription;

	/**
	 * Opens the image popup for PreviewEvent, at most once per second and only while not paused.
	 */
	private Disposable previewSubscription;
	/**
	 * Pages the lower pane when a SlideEvent comes from this screen's dragLayout.
	 */
	private Disposable slideSubscription;
	/**
	 * Top pane in layoutContent; after recreation it is swapped for the instance the fragment
	 * manager restored.
	 */
	private WebFragment questionFragment;
	/**
	 * Lower pane in layoutContent2, and the only target of left/right slide paging.
	 */
	private WebFragment childFragment;
	/**
	 * Comes from the intent extras and is saved under "Question" across recreation.
	 */
	private Question question;

	@BindView(R.id.layoutContent)
	FrameLayout layoutContent;
	@BindView(R.id.layoutContent2)
	FrameLayout layoutContent2;
	@BindView(R.id.layoutDragbar)
	FrameLayout layoutDragbar;
	@BindView(R.id.layoutFragment)
	DragLayout dragLayout;

	private ToolbarMenuHelper toolbar;

	//是否查看解析
	private int quizAnalysis;

	private CommonHelper helper;

	/**
	 * The popup view and window are built together on the first preview and reused for later ones.
	 */
	private View popupView;
	private PopupWindow popupWindow;
	/**
	 * Set in onPause and cleared in onResume; the preview filter reads it.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initViews, which reads question and quizAnalysis into the
		// fragment arguments. finish() inside it does not end onCreate, so the screen is still
		// built when the question is null.
		readIntentExtras();

		setContentView(R.layout.activity_question);
		// Binding must follow setContentView, because initViews reads layoutContent2 and
		// layoutDragbar.
		ButterKnife.bind(this);
		initViews();

		//注册RxBus
		loginSubscription = RxBus.getInstance().subscribe(LoginEvent.class, new Consumer<LoginEvent>() {
			@Override
			public void accept(LoginEvent event) throws Exception {
				// Any other event type leaves the screen open.
				switch (event.eventType) {
					case USER_CHANGE:
					case LOGOUT:
						finish();
						break;
				}
			}
		});

		// throttleFirst passes the first event of each 1000 ms window and drops the rest, so two
		// previews 400 ms apart open the popup once.
		previewSubscription = RxBus.getInstance().toObservable(PreviewEvent.class).throttleFirst(1000,TimeUnit.MILLISECONDS).filter(new Predicate<PreviewEvent>() {
			@Override
			public boolean test(PreviewEvent event) throws Exception {
				return !paused;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PreviewEvent>() {
			@Override
			public void accept(PreviewEvent event) throws Exception {
				showPreviewImage(event.getUrl());
			}
		});

		// Events whose view is a different DragLayout are dropped, so only this screen's slides
		// page its pane.
		slideSubscription = RxBus.getInstance().toObservable(SlideEvent.class).subscribeOn(AndroidSchedulers.mainThread()).filter(new Predicate<SlideEvent>() {
			@Override
			public boolean test(SlideEvent event) throws Exception {
				return dragLayout == event.view;
			}
		}).subscribe(new Consumer<SlideEvent>() {
			@Override
			public void accept(SlideEvent event) throws Exception {
				if (event.type == SlideEvent.TYPE.PARENT) {//主内容滑动
				} else if (event.type == SlideEvent.TYPE.CHILD) {
					// LEFT moves the lower pane to the next question and RIGHT to the previous
					// one; nothing happens unless childFragment exists and is visible.
					if (event.direction == SlideEvent.MoveDirection.LEFT) {
						if (childFragment != null && childFragment.isVisible()) {
							childFragment.nextQuestion();
						}
					} else if (event.direction == SlideEvent.MoveDirection.RIGHT) {
						if (childFragment != null && childFragment.isVisible()) {
							childFragment.previousQuestion();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the question is saved; quizAnalysis is not, because onCreate reads it from the
		// intent again on recreation.
		outState.putSerializable("Question", question);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// This runs after onCreate, so a restored question replaces the field but not the
			// arguments the fragments already received.
			Object object = savedInstanceState.getSerializable("Question");
			if (object != null && object instanceof Question) {
				question = (Question) object;
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Sets up the toolbar, then fills both fragments' arguments. If the fragment manager already
	 * holds a WebFragment in layoutContent after recreation, that pair is kept and the new
	 * instances are dropped before being added.
	 */
	private void initViews() {

		// The toolbar must exist before setNightModeMenu, which sets its header menus.
		toolbar = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
		// With a null question the title is left unset.
		if (question != null) {
			toolbar.setTitle(question.getTitleFromQuestionType(getBaseContext()));
		}
		toolbar.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setNightModeMenu();

		questionFragment = WebFragment.newInstance();
		Bundle properties = new Bundle();
		properties.putString("KEY_URL", "file:///android_asset/question.html");
		properties.putBoolean("KEY_TITLE_VISIBLE", false);
		properties.putBoolean("KEY_TOOLBAR_VISIBLE", false);
		properties.putInt("KEY_ANALYSIS", quizAnalysis);
		// Without a question, neither fragment gets KEY_QUESTION, and both containers keep the
		// visibility the layout file declares.
		if (question != null) {
			properties.putSerializable("KEY_QUESTION", question);

			if ("Comprehensive".equals(question.getType()))//综合题
			{
				// The lower pane gets a fixed height of 200 dp, converted to pixels for this
				// screen's density.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutContent2.getLayoutParams();
				params.height = DensityUtils.dpToPx(getBaseContext(), 200);
				layoutContent2.setLayoutParams(params);
				layoutDragbar.setVisibility(View.VISIBLE);
				layoutContent2.setVisibility(View.VISIBLE);
				layoutContent2.postInvalidate();
				layoutDragbar.postInvalidate();
			} else {
				layoutDragbar.setVisibility(View.GONE);
				layoutContent2.setVisibility(View.GONE);
			}
		}
		questionFragment.setArguments(properties);

		childFragment = WebFragment.newInstance();
		Bundle properties2 = new Bundle();
		properties2.putString("KEY_URL", "file:///android_asset/question-child.html");
		properties2.putBoolean("KEY_TITLE_VISIBLE", false);
		properties2.putBoolean("KEY_TOOLBAR_VISIBLE", false);
		properties2.putInt("KEY_ANALYSIS", quizAnalysis);
		if (question != null) {
			properties2.putSerializable("KEY_QUESTION", question);
		}
		childFragment.setArguments(properties2);

		// The early return prevents a second pair of fragments from stacking on top of the
		// restored ones.
		if (getSupportFragmentManager().findFragmentById(R.id.layoutContent) instanceof WebFragment) {
			questionFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.layoutContent);
			childFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.layoutContent2);
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.layoutContent, questionFragment);
		transaction.add(R.id.layoutContent2, childFragment);
		// Allowing state loss lets the add go through even after state was saved, but the add is
		// then not kept in the saved state.
		transaction.commitAllowingStateLoss();
	}

	private void setNightModeMenu() {
		// setNightModeMenu is called again from the skin listener after each switch, so the icon and
		// label follow the new mode.
		boolean isNigntMode = !SkinCompatResources.getInstance().isDefaultSkin();
		// The icon and label reflect the current skin; the label names the mode a tap switches to.
		int mMenuIconNightId = isNigntMode ? R.drawable.ic_night_switcher_night : R.drawable.ic_night_switcher;
		toolbar.setHeaderMenus(R.id.NO_ICON, null, null, mMenuIconNightId, isNigntMode ? getString(R.string.menu_light) : getString(R.string.menu_night), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleNightMode();
			}
		});
	}

	private void toggleNightMode() {

		// Logs a night-mode toggle event before switching.
		Analytics.onEvent(this, "nightmode_title", "夜间模式开关-标题栏-Question");

		// Only onSuccess() does work: it rebuilds the header menu once the skin switch completes.
		skin.support.SkinCompatManager.SkinLoaderListener mSkinSwitchListener = new skin.support.SkinCompatManager.SkinLoaderListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess() {
				setNightModeMenu();
			}

			@Override
			public void onFailed(String oldSkinName) {

			}
		};

		// 切换皮肤
		boolean isNigntMode = !SkinCompatResources.getInstance().isDefaultSkin();
		// The direction comes from the same SkinCompatResources.getInstance().isDefaultSkin() check used in setNightModeMenu, so the two
		// must stay in step.
		if (isNigntMode) {
			// The branch taken is always the opposite of the current mode, so repeated taps
			// alternate between the two skins.
			skin.support.SkinCompatManager.getInstance().loadSkin("", mSkinSwitchListener, -1);
		} else {
			skin.support.SkinCompatManager.getInstance().loadSkin("night", mSkinSwitchListener, 1);
		}

		// The fragments are told right after loadSkin is called, not from onSuccess, so their
		// pages change without waiting for the listener.
		if (questionFragment != null) {
			questionFragment.applyNightMode();
		}
		if (childFragment != null) {
			childFragment.applyNightMode();
		}
	}

	private void readIntentExtras() {
		// With no extras, or no question under KEY_QUESTION, the activity finishes. quizAnalysis
		// defaults to 1 when its extra is absent.
		if (getIntent() != null && getIntent().getExtras() != null) {
			question = (Question) getIntent().getExtras().getSerializable("KEY_QUESTION");
			quizAnalysis = getIntent().getExtras().getInt("KEY_QUIZ_ANALYSIS", 1);
			if (question == null)
				finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}


	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onDestroy() {
		// 取消注册RxBus
		RxBus.getInstance().unsubscribe(loginSubscription);
		RxBus.getInstance().unsubscribe(previewSubscription);
		RxBus.getInstance().unsubscribe(slideSubscription);
		// An open preview window is dismissed so that it does not outlive the activity.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
	}

	/**
	 * A null or empty URL does nothing.
	 */
	private void showPreviewImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (popupView == null || popupWindow == null) {
			popupView = LayoutInflater.from(this).inflate(R.layout.popup_pic_zoom, null);
			SubsamplingScaleImageView ssivPreview = popupView.findViewById(R.id.ssivPreview);
			// Zoom is limited to between 1x and 10x.
			ssivPreview.setMaxScale(10f);
			ssivPreview.setMinScale(1f);
			// Each emission from RxView.clicks(ssivPreview) dismisses the popup.
			RxView.clicks(ssivPreview).throttleFirst(1000,TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
				@Override
				public void accept(Object o) throws Exception {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});


			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			// Android5.0以上PopupWindow添加背景阴影效果
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				popupWindow.setElevation(10.0f);
			}
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			popupWindow.setContentView(popupView);
			// On dismiss, the view is reset to a transparent image, so the next preview does not
			// show the old picture before the new one arrives.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					SubsamplingScaleImageView ssivPreview = popupView.findViewById(R.id.ssivPreview);
					ssivPreview.setImage(ImageSource.resource(R.drawable.transparent));
				}
			});
		}

		// The placeholder is never set on the scale view; only onResourceReady sets its image. The
		// drawable is turned into a bitmap for ImageSource.
		Glide.with(getBaseContext()).load(url)
				.apply(new RequestOptions().placeholder(R.drawable.bg_banner_default))
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						SubsamplingScaleImageView ssivPreview = popupView.findViewById(R.id.ssivPreview);
						ssivPreview.setImage(ImageSource.bitmap(DrawableUtil.toBitmap(resource)));
					}
				});

		// The popup opens at once, before the image loads, filling the window and centred on the
		// decor view.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

}
