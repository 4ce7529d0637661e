/*
 * Shows the signed-in user's notes in a pull-to-refresh list. Each NoteNode is bound into a row
 * showing its link, total voice length, text, first image with a count badge, relative time,
 * origin label and upload state. NoteListPresenter is asked to load, sync, page and delete notes,
 * and it answers through the NoteView callbacks below, which swap between the list, the empty or
 * error panel and the footer states. Pull-to-refresh and login events both go through
 * refreshNotes, while sync events reach the presenter only when a user is logged in. onCreateView
 * needs notePresenter and userManager to be set already by addPresenters, and itemClickable, which
 * setLoadingVisible turns off while loading, gates every row tap and delete.
 */
package com.melsanor.qbank.fragment;

import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DateUtils;
import com.welbefen.util.DensityUtils;
import com.welbefen.util.DeviceInfo;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.bean.LoginEvent;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.pulltorefresh.view.FooterLoadingLayout;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.pulltorefresh.view.SwipeItemLayout;
import com.welbefen.lib.ui.BadgeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.github.library.bubbleview.BubbleTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.NoteEditorActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.event.NoteSyncEvent;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.bean.note.VoicesDesc;
import com.melsanor.qbank.bean.sys.Operator;
import com.melsanor.qbank.contract.NoteContract2;
import com.melsanor.qbank.presenter.AccountPresenter;
import com.melsanor.qbank.presenter.NoteListPresenter;
import com.melsanor.qbank.presenter.SubjectPresenter;
import com.melsanor.qbank.utils.ToolbarMenuHelper;
import com.melsanor.tbs.intercept.UrlPatterns;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteListFragment extends BaseFragment implements NoteContract2.NoteView {

    /**
     * Pull-to-refresh wrapper around the list; getRefreshableView gives the WrapRecyclerView kept
     * in recyclerView.
     */
    @BindView(R.id.rvList)
    UltimateRecyclerView mRvList;

    @BindView(R.id.contact_fab)
    FloatingActionButton fab;

    /**
     * Hint bubble; tapping it or the add button stores the app version under
     * PREF_VER_FIRST_ADD_NOTE and hides it.
     */
    @BindView(R.id.tvTipAddNote)
    BubbleTextView tvTipAddNote;

    /**
     * Panel that showNoteDetail shows in place of the list and showContent hides again.
     */
    @BindView(R.id.errorView)
    RelativeLayout errorView;

    /**
     * Cached so a second onCreateView returns the same tree and skips inflating, binding and
     * subscribing a second time.
     */
    private View rootView;

    /**
     * Built once in setupRecyclerView; its data list is what closeSwipeItem, addNote and the
     * delete dialog search with indexOf.
     */
    SingleLayoutAdapter<NoteNode> adapter;

    private SectionItemDecoration itemSpacing;

    private NoteListPresenter notePresenter;

    private SubjectPresenter dataPresenter;

    private AccountPresenter userManager;

    private Disposable loginSubscription;

    private Disposable syncSubscription;

    /**
     * Has header views, so a data index must be shifted by getHeadersCount before it is used as a
     * layout or notify position.
     */
    WrapRecyclerView recyclerView;

    /**
     * Its loading state gates load-more: hideError starts it and finishRefresh switches it to the
     * end state.
     */
    private FooterLoadingLayout footerLayout;

    private void prepareLayout() {

    }

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Kept across re-creation so rows stay locked if the fragment is restored while loading.
        outState.putBoolean("isItemClickable", itemClickable);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to true, meaning clickable, when the key is absent.
            itemClickable = savedInstanceState.getBoolean("isItemClickable", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareLayout();
        // Everything inside runs once per fragment instance; later calls reuse rootView, so the
        // RxBus subscriptions are never registered twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_note_list, container, false);

            ButterKnife.bind(this, rootView);

            new ToolbarMenuHelper<>(getActivity(), rootView).setTitle("笔记本");

            setupRecyclerView();

            // Same effect as the first part of onAddNoteClick, but without opening the editor.
            RxView.clicks(tvTipAddNote).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    PreferenceHelper preferenceStore = new PreferenceHelper(getActivity());
                    preferenceStore.put("PREF_VER_FIRST_ADD_NOTE", DeviceInfo.getVersionName(getActivity()));
                    tvTipAddNote.setVisibility(View.GONE);
                }
            });

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddNoteClick(view);
                }
            });

            // USER_CHANGE, LOGIN and INVALID all reload the list; refreshNotes shows the empty
            // view when nobody is logged in. Other event types are ignored.
            loginSubscription = RxBus.getDefault().register(LoginEvent.class, new Consumer<LoginEvent>() {
                @Override
                public void accept(LoginEvent loginEvent) throws Exception {
                    switch (loginEvent.eventType) {
                        case USER_CHANGE:
                        case LOGIN:
                        case INVALID:
                            refreshNotes();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Needs notePresenter to exist already, so addPresenters must have run before the view
            // is created.
            notePresenter.initialize();

            // The filter drops sync events while logged out, because the subscriber below reads
            // the uid from getAccountInfo.
            syncSubscription = RxBus.getDefault().toObservable(NoteSyncEvent.class).filter(new Predicate<NoteSyncEvent>() {
                @Override
                public boolean test(NoteSyncEvent noteSyncEvent) throws Exception {
                    return userManager.isLoggedIn();
                }
            }).subscribe(new Consumer<NoteSyncEvent>() {
                @Override
                public void accept(NoteSyncEvent noteSyncEvent) {
                    notePresenter.syncNotes(userManager.getAccountInfo().getUid(), noteSyncEvent.isImmediately());
                }
            });
        }
        // 主线程空闲时执行一次
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                mRvList.setRefreshing();
                return false;
            }
        });
        return rootView;
    }

    private void setupRecyclerView() {
        recyclerView = mRvList.getRefreshableView();

        // The adapter, the Glide scroll listener and the spacing decoration are added only while
        // adapter is null; the steps after this block run on every call.
        if (adapter == null) {
            // Starts with null data; showNoteList and appendNoteList fill it later.
            adapter = new SingleLayoutAdapter<NoteNode>(getActivity(),
                    R.layout.item_note, null) {
                @Override
                protected void convert(CommonViewHolder holder,
                                        final NoteNode t, int position) {

                    final Note note = t.getNote();
                    NoteDesc desc = t.getDesc();


                    String title = desc.getTitle();
                    String qtitle = desc.getQtitle();
                    String voiceLen = "";
                    // Sums every clip's duration in seconds. For example, 65.4 and 10.2 give 75.6,
                    // floor gives 75, so minute 1 and second 15 yield "语音01:15". A total under one
                    // second yields "00:00", and a null or empty list leaves voiceLen empty, which
                    // hides the voice row.
                    if (desc.getVoices() != null && !desc.getVoices().isEmpty()) {
                        float len = 0;
                        for (int i = 0; i < desc.getVoices().size(); i++) {
                            VoicesDesc voicesDesc = desc.getVoices().get(i);
                            len += voicesDesc.getDuration();
                        }
                        int lenInt = (int) Math.floor(len);
                        if (lenInt != 0) {
                            int minute = lenInt / 60;
                            int second = lenInt % 60;
                            StringBuilder sb = new StringBuilder("语音");
                            // Pads to two digits; a total of 100 minutes or more simply prints
                            // three digits.
                            if (minute < 10) sb.append("0");
                            sb.append(minute).append(":");
                            if (second < 10) sb.append("0");
                            sb.append(second);
                            voiceLen = sb.toString();
                        } else {
                            voiceLen = "00:00";
                        }
                    }
                    String desc2 = desc.getDesc();
                    // Prefers the modify time and falls back to rtime when it is empty.
                    String time = TextUtils.isEmpty(note.getModifyTime()) ? note.getRtime() : note.getModifyTime();
                    int imageCount = desc.getImages() == null ? 0 : desc.getImages().size();
                    int stype = note.getStype();
                    Note.UPLOAD_STATE uploadState = note.getUploadeState();

                    // The link row appears only when the note has a question title, prefixed with
                    // the tip_note_item_link text.
                    if (TextUtils.isEmpty(qtitle)) {
                        holder.setVisible(R.id.layoutLink, false);
                    } else {
                        holder.setText(R.id.tvTitle, getString(R.string.tip_note_item_link) + qtitle);
                        holder.setVisible(R.id.layoutLink, true);
                    }
                    if (TextUtils.isEmpty(voiceLen)) {
                        holder.setVisible(R.id.layoutVoice, false);
                    } else {
                        holder.setText(R.id.tvSubTitle, voiceLen);
                        holder.setVisible(R.id.layoutVoice, true);
                    }

                    TextView tvThirdTitle = (TextView) holder.getView(R.id.tvThirdTitle);
                    // Uses the title if it is not blank, else the description if it is not blank,
                    // else "...".
                    String tvContent = "...";
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
                        tvContent = title;
                    } else if (!TextUtils.isEmpty(desc2) && !TextUtils.isEmpty(desc2.trim())) {
                        tvContent = desc2;
                    }
                    tvThirdTitle.setText(tvContent);
                    holder.setVisible(R.id.layoutDesc, true);

                    // When both the link row and the voice row are showing, the text is cut to one
                    // line; otherwise it may use two.
                    if (holder.getView(R.id.layoutLink).getVisibility() == View.VISIBLE
                            && holder.getView(R.id.layoutVoice).getVisibility() == View.VISIBLE) {
                        tvThirdTitle.setSingleLine(true);
                        tvThirdTitle.setMaxLines(1);
                    } else {
                        tvThirdTitle.setSingleLine(false);
                        tvThirdTitle.setMaxLines(2);
                    }

                    /**
                     * 处理图片
                     */
                    ImageView imgFirst = (ImageView) holder.getView(R.id.imgFirst);
                    FrameLayout imgContain = (FrameLayout) holder.getView(R.id.layoutImage);
                    // The badge for a row is stored on imgFirst's tag, so a recycled row can reuse
                    // it or take it off.
                    BadgeView badgeImageView = (BadgeView) imgFirst.getTag(R.id.OBJECT);
                    // With no images the container is hidden and any badge left over from an
                    // earlier binding of this view is detached.
                    if (imageCount == 0) {
                        imgContain.setVisibility(View.GONE);

                        if (badgeImageView != null) {
                            ((ViewGroup) badgeImageView.getParent()).removeView(badgeImageView);
                            imgFirst.setTag(R.id.OBJECT, null);
                        }
                    } else if (imageCount == 1) {
                        imgContain.setVisibility(View.VISIBLE);
                        imgFirst.setBackgroundResource(R.drawable.bg_note_pic_only);

                        // getDimension returns pixels as a float; the cast drops the fraction, and
                        // the same size is used for the resized URL and the Glide override.
                        int itemImageSize = (int) getResources().getDimension(R.dimen.item_note_image_size);
                        String imagePath = UrlPatterns.resizeImageUrl(desc.getImages().get(0), itemImageSize);
                        com.bumptech.glide.Glide.with(getActivity())
                                .load(imagePath)
                                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().override(itemImageSize, itemImageSize).error(R.drawable.ic_note_pic_error))
                                .thumbnail(0.1f)
                                .into(imgFirst);
                        // A single image needs no count badge, so one left over from a recycled
                        // binding is removed.
                        if (badgeImageView != null) {
                            ((ViewGroup) badgeImageView.getParent()).removeView(badgeImageView);
                            imgFirst.setTag(R.id.OBJECT, null);
                        }
                    } else if (imageCount > 1) {
                        imgContain.setVisibility(View.VISIBLE);
                        imgFirst.setBackgroundResource(R.drawable.bg_note_pic_more);
                        int itemImageSize = (int) getResources().getDimension(R.dimen.item_note_image_size);
                        String imagePath = UrlPatterns.resizeImageUrl(desc.getImages().get(0), itemImageSize);
                        com.bumptech.glide.Glide.with(getActivity())
                                .load(Uri.parse(imagePath))
                                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().override(itemImageSize, itemImageSize).error(R.drawable.ic_note_pic_error))
                                .thumbnail(0.1f)
                                .into(imgFirst);

                        if (badgeImageView == null) {
                            badgeImageView = new BadgeView(getActivity());
                        }

                        badgeImageView.setTargetView(imgFirst);
                        badgeImageView.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        badgeImageView.setBadgeBackground(9, Color.parseColor("#32AFFF"));
                        badgeImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        badgeImageView.setBadgeMargin(0, 0, 5, 5);
                        badgeImageView.setTextColor(Color.WHITE);
                        badgeImageView.setBadgeCount(imageCount);

                        // Saved so the next bind of this view finds the badge.
                        imgFirst.setTag(R.id.OBJECT, badgeImageView);
                    }

                    /**
                     * 时间处理
                     */
                    String showTime = "";
                    // A note from today shows HH:mm, one from the day before shows "昨天", and older
                    // ones show yyyy-MM-dd. Days are compared by their formatDate strings, and if
                    // parsing fails showTime stays empty.
                    try {
                        Timestamp timestamp = DateUtils.parseTimestamp(time);
                        String dateText = DateUtils.formatDate(timestamp);
                        Date date = new Date();
                        String todayText = DateUtils.formatDate(date);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar rolls across month and year edges, so on the 1st the previous
                        // day is the last day of the prior month.
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        Date yesterday = calendar.getTime();
                        String yesterdayText = DateUtils.formatDate(yesterday);

                        if (todayText.equals(dateText)) {
                            showTime = DateUtils.formatMillisWithPattern("HH:mm", timestamp.getTime());
                        } else if (yesterdayText.equals(dateText)) {
                            showTime = "昨天";
                        } else {
                            showTime = DateUtils.formatMillisWithPattern("yyyy-MM-dd", timestamp.getTime());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    holder.setText(R.id.tvTime, showTime);

                    // stype 0 to 3 index the note_origin array, so it needs at least four entries;
                    // any other value shows error_note_type.
                    String[] noteOriginDesc = getResources().getStringArray(R.array.note_origin);
                    switch (stype) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            holder.setText(R.id.tvType, noteOriginDesc[stype]);
                            break;
                        default:
                            holder.setText(R.id.tvType, getString(R.string.error_note_type));
                            break;
                    }

                    // 处理上传图标
                    ImageView uploadImg = (ImageView) holder.getView(R.id.imgUpload);
                    // UPLOADING and FAILED show their own icon and background and DONE hides the
                    // icon; any other state leaves whatever the previous binding set.
                    switch (uploadState) {
                        case UPLOADING:
                            uploadImg.setVisibility(View.VISIBLE);
                            uploadImg.setImageResource(R.drawable.ic_note_upload);
                            uploadImg.setBackgroundResource(R.drawable.bg_item_note_tag_upload);
                            break;
                        case DONE:
                            uploadImg.setVisibility(View.GONE);
                            break;
                        case FAILED:
                            uploadImg.setVisibility(View.VISIBLE);
                            uploadImg.setImageResource(R.drawable.ic_note_upload_failed);
                            uploadImg.setBackgroundResource(R.drawable.bg_item_note_tag_upload_failed);
                            break;
                        default:
                            break;
                    }

                    // Both click handlers read the node back from the clicked view's tag under
                    // R.id.OBJECT.
                    holder.setTag(R.id.imgDel, R.id.OBJECT, t);
                    holder.setTag(R.id.cardView, R.id.OBJECT, t);

                    holder.setOnClickListener(R.id.cardView, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps are ignored while setLoadingVisible has marked the list busy.
                            if (itemClickable) {
                                NoteNode noteNode = (NoteNode) view.getTag(R.id.OBJECT);
                                // A note with stype 0 is counted as the demo note in analytics;
                                // every other type counts as a plain view.
                                if (noteNode.getNote().getStype() == 0) {
                                    // 点击进入示范笔记
                                    trackEvent("demo");
                                } else {
                                    // 点击进入常规类型笔记
                                    trackEvent("view");
                                }
                                showNote(noteNode);
                            }
                        }
                    });

                    holder.setOnClickListener(R.id.imgDel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickable) {
                                // Without NOTE_DELETE rights the request goes to onLoginEvent
                                // through requestOperation instead of opening the dialog.
                                if (!userManager.canPerform(Operator.OP.NOTE_DELETE)) {
                                    requestOperation(Operator.OP.NOTE_DELETE);
                                } else {
                                    final NoteNode noteNode = (NoteNode) view.getTag(R.id.OBJECT);
                                    if (noteNode != null) {
                                        String dailogTitle = "";
                                        String dialogContent = "确认删除您的这条笔记吗?";
                                        String leftBtnText = getString(R.string.dialog_btn_del);
                                        String rightBtnText = getString(R.string.dialog_btn_cancel);
                                        // The left button deletes and the right one cancels; any
                                        // key dismisses the dialog and closes the row, and
                                        // returning false lets the key event carry on.
                                        showDialog(true, dailogTitle, dialogContent,
                                                Gravity.CENTER, leftBtnText, rightBtnText,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dismissDialog();
                                                        // Deletes only if the node is still in the adapter,
                                                        // since the list may have been replaced while the
                                                        // dialog was open.
                                                        int index = adapter.getData().indexOf(noteNode);
                                                        if (index != -1) {
                                                            notePresenter.deleteNote(noteNode);
                                                            trackEvent("delete");
                                                        }
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dismissDialog();
                                                        // Cancelling slides the swiped row shut so the
                                                        // delete button is hidden again.
                                                        closeSwipeItem(noteNode);
                                                    }
                                                }, new View.OnKeyListener() {
                                                    @Override
                                                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                        dismissDialog();
                                                        closeSwipeItem(noteNode);
                                                        return false;
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    });
                }
            };

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // Glide requests are paused while the list moves and resumed once it settles.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        com.bumptech.glide.Glide.with(getActivity()).resumeRequests();
                    } else {
                        com.bumptech.glide.Glide.with(getActivity()).pauseRequests();
                    }
                }
            });

            recyclerView.addItemDecoration(new SectionItemDecoration() {
                @Override
                public SectionStyle createSection(int pos, int count) {
                    SolidSection section = new SolidSection();
                    section.color = Color.TRANSPARENT;

                    // Only the last row, where pos is count - 1, gets 110dp of blank space below
                    // it; every section is transparent.
                    if (pos == count - 1) {
                        section.bottom = DensityUtils.dpToPx(getActivity(), 110);
                    }
                    return section;
                }
            });
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Lets rows be swiped open to show the delete button.
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        // Only pulling down from the top refreshes; paging is driven by the last-item listener
        // below.
        mRvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        footerLayout = new FooterLoadingLayout(getActivity());
        footerLayout.setShowCat(false);
        // Called right after the footer is built, so the footer starts in its end state, and the
        // empty view shows while the adapter has no items.
        finishRefresh();
        mRvList.setSecondFooterLayout(footerLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);

        mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                refreshNotes();
            }
        });

        mRvList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Pages only when logged in and the footer is in its loading state.
                if (userManager.isLoggedIn() && footerLayout.isLoading()) {
                    notePresenter.loadMoreNotes(userManager.getAccountInfo().getUid());
                }
            }
        });
    }

    /**
     * Wraps the operation in a NONE login event and hands it to onLoginEvent, which decides
     * what to show.
     */
    private void requestOperation(Operator.OP op) {
        LoginEvent loginEvent = new LoginEvent(LoginEvent.EventType.NONE);
        loginEvent.setData(op);
        onLoginEvent(loginEvent);
    }

    /**
     * 关闭左划组件
     */
    private void closeSwipeItem(NoteNode noteNode) {
        int index = adapter.getData().indexOf(noteNode);
        if (index != -1) {
            // The data index is shifted by the header count to reach the row view. When no view
            // is laid out at that position, nothing is closed.
            View view = recyclerView.getLayoutManager().findViewByPosition(index + recyclerView.getHeadersCount());
            if (view != null && view.isShown()) {
                // Relies on every row layout containing a swipeItemLayout view.
                SwipeItemLayout swipeItemLayout = (SwipeItemLayout) view.findViewById(R.id.swipeItemLayout);
                swipeItemLayout.close();
            }
        }
    }

    /**
     * 添加笔记按钮
     */
    private void onAddNoteClick(View view) {
        /**
         * 判断权限（新增笔记操作）
         */
        PreferenceHelper preferenceStore = new PreferenceHelper(getActivity());
        // Pressing add also stores the version, so the tip is not shown again for this version.
        preferenceStore.put("PREF_VER_FIRST_ADD_NOTE", DeviceInfo.getVersionName(getActivity()));
        tvTipAddNote.setVisibility(View.GONE);

        // Without NOTE_ADD rights the request goes to onLoginEvent through requestOperation
        // instead of opening the editor.
        if (!userManager.canPerform(Operator.OP.NOTE_ADD)) {
            requestOperation(Operator.OP.NOTE_ADD);
        } else {
            trackEvent("add");
            // Opens the editor in editable mode with no content, which is the new-note path;
            // showNote passes a note instead.
            new ActivityLauncher.Builder(getActivity())
                    .setTargetClass(NoteEditorActivity.class)
                    .putBoolean("KEY_EDITABLE", true)
                    .build()
                    .start();
        }
    }

    @Override
    public void onDestroy() {
        // Both subscriptions were made in onCreateView and are released here.
        RxBus.getDefault().unregister(loginSubscription);
        RxBus.getDefault().unregister(syncSubscription);
        super.onDestroy();
    }

    private void refreshNotes() {
        // Logged out shows the empty panel; logged in requests an immediate sync for the uid and
        // then a load.
        if (!userManager.isLoggedIn()) {
            showEmptyView();
        } else {
            notePresenter.syncNotes(userManager.getAccountInfo().getUid(), true);
            notePresenter.loadNotes(userManager.getAccountInfo().getUid());
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Each presenter is added to the list handed in by BaseFragment; the fragment keeps its
        // own references for direct calls.
        notePresenter = new NoteListPresenter(getActivity());
        presenters.add(notePresenter);

        dataPresenter = new SubjectPresenter(getActivity());
        presenters.add(dataPresenter);

        userManager = new AccountPresenter(getActivity());
        presenters.add(userManager);
    }

    @Override
    public void showNoteDetail(int imgId, String errorStr, String btnStr, int bgColor) {
        TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
        TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
        ImageView imgError = (ImageView) errorView.findViewById(R.id.imgError);

        // The error view's children are looked up by id and null-checked before they are changed.
        if (tvError != null) {
            tvError.setText(errorStr);
            // A bgColor of 0 keeps the current background; any other value paints tvError's
            // grandparent.
            if (bgColor != 0) {
                ((View) tvError.getParent().getParent()).setBackgroundColor(bgColor);
            }
        }
        if (imgError != null) {
            imgError.setImageResource(imgId);
            // An empty listener makes the image clickable, so taps on it are consumed there.
            imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        // Empty or null button text hides the button and clears errorView's click listener;
        // otherwise the button reloads the notes.
        if (TextUtils.isEmpty(btnStr)) {
            tvRefresh.setVisibility(View.GONE);
            errorView.setOnClickListener(null);
        } else {
            tvRefresh.setText(btnStr);
            tvRefresh.setVisibility(View.VISIBLE);

            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshNotes();
                }
            });
        }

        errorView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's layout space while the panel covers it.
        mRvList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContent() {
        errorView.setVisibility(View.INVISIBLE);
        mRvList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        // Passes no button text and colour 0, so no retry button appears and the background stays
        // unchanged; the add button is shown.
        showNoteDetail(R.drawable.ic_error_empty_list, getString(R.string.error_tip_empty_note), null, 0);
        fab.show();
    }

    @Override
    public void hideLoading() {
        // An empty adapter swaps in the empty panel before the base class hides its loading view.
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
        super.hideLoading();
    }

    @Override
    public void hideEmpty() {
        // Null-checked because this may be called before the views are bound.
        if (mRvList != null) {
            mRvList.setLoading(true);
            mRvList.setRefreshing();
        }
    }

    @Override
    public void showNoteList(List<NoteNode> noteList) {
        // A non-empty list replaces the adapter data; null or empty shows the empty panel instead.
        if (noteList != null && !noteList.isEmpty()) {
            showContent();

            // 处理笔记列表
            adapter.setData(noteList);

            // The add button is shown only if the list can still scroll further down.
            if (recyclerView.canScrollVertically(1)) {
                fab.show();
            }
        } else {
            showEmptyView();
        }
    }

    @Override
    public void appendNoteList(List<NoteNode> noteList) {
        showContent();
        // Appends to the existing data without the empty check done in showNoteList.
        adapter.addData(noteList);
    }

    @Override
    public void showError8() {
        // Ends both the loading flag and the pull-to-refresh animation.
        if (mRvList != null) {
            mRvList.setLoading(false);
            mRvList.onRefreshComplete();
        }
    }

    @Override
    public void hideError() {
        if (footerLayout != null) {
            // Putting the footer into loading re-enables paging in onLastItemVisible.
            footerLayout.startLoading();
        }
    }

    @Override
    public void finishRefresh() {
        LogFacade.debug("没有笔记本数据了");
        if (footerLayout != null) {
            // Footer end state stops paging until hideError starts it again.
            footerLayout.showEnd();
        }
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void showNote(final NoteNode noteNode) {
        // Asks for both storage permissions and opens the editor read-only whatever the answer,
        // passing whether both were granted.
        if (noteNode != null) {
            final RxPermissions permissions = new RxPermissions(getActivity());
            permissions
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            // Each permission is checked again by name instead of relying on the
                            // combined result in granted.
                            boolean accessExternal = permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                    permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            new ActivityLauncher.Builder(getActivity())
                                    .setTargetClass(NoteEditorActivity.class)
                                    .putParcelable("KEY_CONTENT", noteNode)
                                    .putBoolean("KEY_EDITABLE", false)
                                    .putBoolean("KEY_ACCESS_EXTERNAL_STORAGE", accessExternal)
                                    .build()
                                    .start();
                        }
                    });
        }
    }

    /**
     * Default true; setLoadingVisible clears it while loading, and onSaveInstanceState keeps it.
     */
    private boolean itemClickable = true;

    @Override
    public void setLoadingVisible(boolean visible) {
        itemClickable = !visible;
    }

    @Override
    public void addNote(NoteNode note) {
        // Removes the given node if the adapter holds it, notifies the header-shifted position,
        // and shows the empty panel when no notes are left.
        int index = adapter.getData().indexOf(note);
        if (index != -1) {
            LogFacade.debug("列表移除" + note.getNote().toString());
            adapter.getData().remove(index);
            adapter.notifyItemRemoved(index + recyclerView.getHeadersCount());
            if (adapter.getData().size() == 0) {
                showEmptyView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counted on every resume, not only on the first entry.
        trackEvent("enter");
    }

    @Override
    public SingleLayoutAdapter getRefreshLayout() {
        return adapter;
    }

    @Override
    public WrapRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void showMessage4(String str) {
        // Builds a Snackbar and replaces its default content with a single-line white 10dp text on
        // the accent colour, with 4dp top and bottom margins.
        Snackbar snackbar = Snackbar.make(mRvList, "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        snackbarLayout.removeAllViews();
        snackbarLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));

        TextView textView = new TextView(getActivity());
        textView.setText(str);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setMaxLines(1);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        int margin = DensityUtils.dpToPx(getActivity(), 4);
        layoutParams.setMargins(0, margin, 0, margin);
        textView.setLayoutParams(layoutParams);
        snackbarLayout.addView(textView);
        snackbar.show();
    }

    private void trackEvent(String action) {
        // Maps each action key to an analytics event id and label; unknown keys send nothing.
        switch (action) {
            case "enter":
                Analytics.onEvent(getActivity(), "notebook_notebook", "笔记本_进入笔记本");
                break;
            case "demo":
                Analytics.onEvent(getActivity(), "notebook_demonstration", "笔记本_点击进入示范笔记");
                break;
            case "add":
                Analytics.onEvent(getActivity(), "notebook_add", "笔记本_添加笔记按钮");
                break;
            case "view":
                Analytics.onEvent(getActivity(), "notebook_view", "笔记本_查看笔记次数");
                break;
            case "delete":
                Analytics.onEvent(getActivity(), "notebook_delete", "笔记本_删除笔记次数");
                break;
            default:
                break;
        }
    }
}
