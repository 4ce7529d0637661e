/*
 * Vertical pull-to-refresh widget around a WrapRecyclerView. When extras are enabled, it also puts
 * copies of the header and footer loading layouts inside the list, as a header row and as trailing
 * footer rows. During a refresh, onRefreshing hides the base class's layout at the pulled end and
 * shows the in-list copy; onReset swaps them back and corrects the scroll offset. Pull readiness
 * comes from child-geometry helpers. LastItemRecyclerView calls the last-item listener on scroll
 * or layout and sets loading, which keeps it quiet until setLoading(false) is called.
 */
package com.welbefen.lib.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welbefen.lib.pulltorefresh.adapter.HeaderFooterWrapperAdapter;
import com.handmark.pulltorefresh.library.LoadingLayoutBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class UltimateRecyclerView extends PullToRefreshBase<WrapRecyclerView> {

    private static final String TAG = UltimateRecyclerView.class.getSimpleName();

    /**
     * Set only by the AttributeSet constructor, where it defaults to true; the other constructors
     * leave it false and leave every container and in-list loading layout null.
     */
    private boolean extrasEnabled;

    /**
     * headerContainer joins the list as a header in initExtras; the two footer containers are
     * attached later by LastItemRecyclerView.setAdapter, secondFooterContainer before
     * footerContainer.
     */
    private FrameLayout headerContainer, footerContainer, secondFooterContainer;
    /**
     * In-list copies of the loading layouts, created GONE and made visible only while a refresh is
     * shown inside the list.
     */
    private LoadingLayoutBase headerLoading;
    private LoadingLayoutBase footerLoading;

    private OnLastItemVisibleListener lastItemVisibleListener;

    //是否正在加载 默认为false
    private boolean loading = false;

    /**
     * 是否可以继续下拉刷新
     */
    private Boolean canPullDown = null;

    public Boolean getCanPullDown() {
        return canPullDown;
    }

    public void setCanPullDown(Boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    /**
     * Without an AttributeSet, initExtras does not run, so extras stay disabled and refresh and
     * reset fall through to the base class.
     */
    public UltimateRecyclerView(Context context) {
        super(context);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initExtras(context, attrs);
    }

    public UltimateRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public UltimateRecyclerView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        //首先判断adapter是否为空
        HeaderFooterWrapperAdapter adapter = mRefreshableView.getAdapter();

        // Any of these cases falls back to the plain base refresh; an empty adapter is excluded so
        // the selection below is never computed from a list with no rows.
        if (!extrasEnabled || !getShowViewWhileRefreshing() || null == adapter || adapter.getItemCount() == 0) {
            super.onRefreshing(doScroll);
            return;
        }
        //如果不为空 就进一步操作
        // 可以自动加载 而且 getShowViewWhileRefreshing 是true

        //首先隐藏父类的
        super.onRefreshing(false);

        // The pulled end decides which base layout to hide and which in-list layout to show; the
        // opposite in-list layout is hidden so only one loading row is visible.
        final LoadingLayoutBase originalLoadingLayout, listViewLoadingLayout, oppositeListViewLoadingLayout;
        final int selection, scrollToY;
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                //上拉刷新的时候
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLoading;
                oppositeListViewLoadingLayout = headerLoading;

                // selection here is the last adapter position, and it is passed to
                // mRefreshableView.smoothScrollToPosition below.
                selection = adapter.getItemCount() - 1;
                // Example: scrollY 0 and footer size 120 give scrollToY -120, the offset the view
                // jumps to before animating back to 0.
                scrollToY = getScrollY() - getFooterSize();
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLoading;
                oppositeListViewLoadingLayout = footerLoading;
                selection = mRefreshableView.getTop();
                scrollToY = getScrollY() + getHeaderSize();
                break;
        }
        // The base layout is reset and its views hidden so only the in-list copy shows progress;
        // onReset shows them again through showInvisibleViews.
        originalLoadingLayout.reset();
        originalLoadingLayout.hideAllViews();

        //隐藏另一端的 显示当前的
        oppositeListViewLoadingLayout.setVisibility(View.GONE);
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.refreshing();

        if (doScroll) {
            disableLoadingLayoutVisibilityChanges();
            // Jumping to scrollToY and then calling smoothScrollTo(0) gives an animated return
            // from that offset while the list scrolls its selection into view.
            setHeaderScroll(scrollToY);
            mRefreshableView.smoothScrollToPosition(selection);
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onReset() {
        // With extras off there are no in-list layouts, so only the base reset runs.
        if (!extrasEnabled) {
            super.onReset();
            return;
        }

        final LoadingLayoutBase originalLoadingLayout, listViewLoadingLayout;
        final int scrollToHeight, selection;
        final boolean scrollLvToEdge;

        HeaderFooterWrapperAdapter adapter = mRefreshableView.getAdapter();
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLoading;
                // With an empty or missing adapter this gives -1.
                selection = (null == adapter ? 0 : adapter.getItemCount()) - 1;
                scrollToHeight = getFooterSize();
                // Example: last visible 18 and 20 items give selection 19 and distance 1, so the
                // list counts as at its edge; a gap of 2 or more skips the repositioning below.
                scrollLvToEdge = Math.abs(getLastVisiblePosition() - selection) <= 1;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLoading;
                selection = 0;
                scrollToHeight = -getHeaderSize();
                // getFirstVisiblePosition returns -1 when the list has no children, which still
                // counts as within 1 of position 0.
                scrollLvToEdge = Math.abs(getFirstVisiblePosition() - selection) <= 1;
                break;
        }
        // Only a refresh that was shown inside the list needs undoing; otherwise just the base
        // reset below runs.
        if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
            // Set our Original View to Visible
            originalLoadingLayout.showInvisibleViews();
            // Hide the ListView Header/Footer
            listViewLoadingLayout.setVisibility(View.GONE);
            // Scroll so we don't see the ListView Header/Footer
            if (scrollLvToEdge && getState() != State.MANUAL_REFRESHING) {
                // Skipped during MANUAL_REFRESHING and when the list is away from the edge, so the
                // list is not jumped back; scrollToHeight offsets the header scroll by the size of
                // the row just hidden.
                mRefreshableView.scrollToPosition(selection);
                // Scroll the View
                setHeaderScroll(scrollToHeight);
            }
        }

        // The base reset runs last, after the in-list state has been restored.
        super.onReset();
    }

    @Override
    protected com.handmark.pulltorefresh.library.LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final com.handmark.pulltorefresh.library.LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(includeStart, includeEnd);
        // Registering the in-list layouts with the proxy lets settings made through it reach them
        // as well as the base layouts; each is added only if the mode shows that end.
        if (extrasEnabled) {
            final Mode mode = getMode();
            if (includeStart && mode.showHeaderLoadingLayout()) {
                proxy.addLayout(headerLoading);
            }
            if (includeEnd && mode.showFooterLoadingLayout()) {
                proxy.addLayout(footerLoading);
            }
        }
        return proxy;
    }

    @Override
    protected WrapRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    /**
     * Subclasses can override this to supply another WrapRecyclerView; the default
     * LastItemRecyclerView is what attaches the footers and drives the last-item listener.
     */
    protected WrapRecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        return new UltimateRecyclerView.LastItemRecyclerView(context, attrs);
    }


    private void initExtras(Context context, AttributeSet attrs) {
        // Extras default to true when the attribute is absent; the PullToRefresh attributes are
        // then passed to createLoadingLayout, so the in-list layouts read the same attribute set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UltimateRecyclerView);
        extrasEnabled = a.getBoolean(R.styleable.UltimateRecyclerView_ptrURecyclerViewExtrasEnabled, true);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, com.handmark.pulltorefresh.library.R.styleable.PullToRefresh);
        if (extrasEnabled) {//默认扩展属性
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            final ViewGroup.LayoutParams itemLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //默认使用的下拉刷新的部分
            headerContainer = new FrameLayout(getContext());
            headerLoading = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
            headerLoading.setVisibility(View.GONE);
            headerContainer.addView(headerLoading, lp);
            headerContainer.setLayoutParams(itemLp);
            // Only the header container is added now; the footer containers are attached in
            // LastItemRecyclerView.setAdapter.
            mRefreshableView.addHeaderView(headerContainer);

            //上拉刷新的部分
            footerContainer = new FrameLayout(getContext());
            footerLoading = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
            footerLoading.setVisibility(View.GONE);
            footerContainer.addView(footerLoading, lp);
            footerContainer.setLayoutParams(itemLp);

            secondFooterContainer = new FrameLayout(getContext());
            secondFooterContainer.setLayoutParams(itemLp);
        }
        a.recycle();

    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);

        // Scrolling while refreshing defaults to enabled here unless the layout XML sets the
        // attribute explicitly.
        if (!a.hasValue(com.handmark.pulltorefresh.library.R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
            setScrollingWhileRefreshingEnabled(true);
        }
    }

    @Override
    public void setHeaderLayout(LoadingLayoutBase headerLayout) {
        super.setHeaderLayout(headerLayout);
        try {
            // A second instance of the same class is built through its (Context) constructor
            // because headerLayout itself goes to the base class; if construction fails, the
            // previous in-list layout is kept and the exception is only printed.
            LoadingLayoutBase temp = headerLayout.getClass().getDeclaredConstructor(Context.class).newInstance(getContext());
            if (temp != null) {
                headerContainer.removeAllViews();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                headerLoading = temp;
                headerLoading.setVisibility(GONE);
                headerContainer.addView(headerLoading, lp);
                // The adapter is notified so the list rebinds and lays out the replaced header
                // content.
                mRefreshableView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFooterLayout(LoadingLayoutBase footerLayout) {
        // Same replacement as setHeaderLayout, applied to the footer container; the new copy
        // starts GONE like the one it replaces.
        super.setFooterLayout(footerLayout);
        try {
            LoadingLayoutBase temp = footerLayout.getClass().getDeclaredConstructor(Context.class).newInstance(getContext());
            if (temp != null) {
                footerContainer.removeAllViews();
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                footerLoading = temp;
                footerLoading.setVisibility(GONE);
                footerContainer.addView(footerLoading, lp);
                mRefreshableView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSecondFooterLayout(View view) {
        // Each call appends another view; FrameLayout stacks them rather than replacing earlier
        // ones.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // secondFooterContainer is null when extras are off, and then the footer is not added.
        if (null != secondFooterContainer) {
            secondFooterContainer.addView(view, lp);
        }
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    /**
     * Extends WrapRecyclerView with one-time footer attachment, drawing and touch dispatch that
     * catch IndexOutOfBoundsException, and the last-item check; it reads and writes the outer
     * loading and lastItemVisibleListener fields.
     */
    protected class LastItemRecyclerView extends WrapRecyclerView {

        /**
         * The last visible position from the previous check. The listener fires only when this
         * moves forward.
         */
        private int previousLastPosition;

        /**
         * Guards setAdapter so the footer containers are added only once, however many adapters
         * are set.
         */
        private boolean footersAttached = false;

        public LastItemRecyclerView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                // An IndexOutOfBoundsException thrown while drawing children is printed, and the
                // rest of that frame's child drawing is dropped instead of the exception
                // propagating.
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean dispatch = false;
            try {
                // If dispatch throws IndexOutOfBoundsException, the event is reported as not
                // handled by returning false.
                dispatch = super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return dispatch;
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {
            if (null != footerContainer && !footersAttached) {
                addFooterView(secondFooterContainer);
                addFooterView(footerContainer);
                footersAttached = true;
            }
            super.setAdapter(adapter);
        }

        @Override
        public void onScrolled(final int vx, final int vy) {
            super.onScrolled(vx, vy);
            notifyIfLastItemVisible();
        }

        /**
         * Runs after every scroll and every requestLayout; loading is set before the callback so a
         * layout the listener triggers cannot fire it again, and it stays true until
         * setLoading(false).
         */
        public void notifyIfLastItemVisible() {
            if (null != lastItemVisibleListener && !isLoading() && isLastItemReached()) {
                loading = true;
                Log.d(TAG, "最后一条可见了");
                lastItemVisibleListener.onLastItemVisible();
            }
        }

        @Override
        public void requestLayout() {
            super.requestLayout();
            notifyIfLastItemVisible();
        }

        private boolean isLastItemReached() {
            final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
            if (null == adapter) {
                return false;
            }

            // previousLastPosition starts at 0, so a list whose last visible position is 0 or -1
            // never passes the forward check below.
            final int lastVisibleItemPosition = getLastVisiblePosition();
            // itemCount is the number of attached child views; adding it to the last visible
            // position widens the trigger range by about one screen of rows.
            final int itemCount = UltimateRecyclerView.this.mRefreshableView.getChildCount();
            // Example: last visible 40, 8 children, and 50 items including 2 footers give 48 >=
            // 47, so the check passes. The position must also be past the previous
            // check.
            if (lastVisibleItemPosition + itemCount >= UltimateRecyclerView.this.mRefreshableView.getAdapter().getItemCount() - UltimateRecyclerView.this.mRefreshableView.getAdapter().getFooterCount() - 1
                    && lastVisibleItemPosition > previousLastPosition) {
                previousLastPosition = lastVisibleItemPosition;
                return true;
            }

            // Stored on every call, so a repeated check does
            // not fire.
            previousLastPosition = lastVisibleItemPosition;
            return false;
        }
    }

    private boolean isFirstItemVisible() {
        // A non-null canPullDown equal to FALSE blocks pulling from the start; TRUE or null falls
        // through to the geometry check.
        if (null != canPullDown) {//判断是否可以继续下拉刷新
            Log.e(TAG, "isFirstItemVisible. canPullDown = " + canPullDown);
            if (canPullDown == Boolean.FALSE) {
                return false;
            }
        }
        final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        // An empty or missing adapter counts as being at the top, so pulling from the start still
        // works on an empty list.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else if (getFirstVisiblePosition() == 0) {
            // Position 0 alone is not enough: its child must also not sit above mRefreshableView.getTop().
            return mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getTop();
        }
        return false;
    }

    private int getFirstVisiblePosition() {
        int firstVisiblePosition;
        final View firstVisibleView = mRefreshableView.getChildAt(0);
        // getChildAt returns null when there are no children, giving -1; getChildAdapterPosition
        // can also return -1 (NO_POSITION) for a child without a bound position.
        if (null != firstVisibleView) {
            firstVisiblePosition = mRefreshableView.getChildAdapterPosition(firstVisibleView);
        } else {
            firstVisiblePosition = -1;
        }
        return firstVisiblePosition;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    private boolean isLastItemVisible() {
        boolean isLast;
        final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else if (getLastVisiblePosition() >= mRefreshableView.getAdapter().getItemCount() - 1) {
            final int lastVisibleChildIndex = mRefreshableView.getChildCount() - 1;
            final int lastVisibleChildBottom = mRefreshableView.getChildAt(lastVisibleChildIndex).getBottom();
            final int recyclerViewBottom = mRefreshableView.getBottom();
            isLast = lastVisibleChildBottom <= recyclerViewBottom;
        } else {
            isLast = false;
        }
        return isLast;
    }

    private int getLastVisiblePosition() {
        int lastVisisbleChildIndex;
        // With no children the index is -1, for which getChildAt returns null, so -1 is returned.
        final View lastVisibleView = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);

        if (null != lastVisibleView) {
            lastVisisbleChildIndex = mRefreshableView.getChildAdapterPosition(lastVisibleView);
        } else {
            lastVisisbleChildIndex = -1;
        }
        return lastVisisbleChildIndex;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * notifyIfLastItemVisible sets this to true; callers must set it back to false when loading
     * ends, or the last-item listener stays silent.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
