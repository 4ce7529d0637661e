/*
 * Vertical split layout whose drag bar child can be dragged up and down to resize a second content
 * area, and which turns horizontal flings into SlideEvents posted on RxBus. onFinishInflate finds
 * the three FrameLayout children by id. A ViewDragHelper captures only the drag bar, moves it
 * vertically within limits set by collapsedHeight and expandedHeight, and grows or shrinks
 * secondContentLayout by the same amount. onInterceptTouchEvent takes the gesture when the helper
 * wants it or when the finger moves sideways past the threshold while staying vertically still;
 * onTouchEvent then feeds both the helper and a GestureDetector, whose fling handler picks the
 * event type by the child that both fling points lie in.
 */
package com.melsanor.qbank.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welbefen.util.DensityUtils;
import com.welbefen.logging.LogFacade;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.event.SlideEvent;

public class DragLayout extends RelativeLayout {
    /**
     * Static, so each new DragLayout replaces it with its own touch slop in initViews, for all
     * instances.
     */
    protected static float SLIDE_THRESHOLD = 50f;

    FrameLayout contentLayout;
    FrameLayout secondContentLayout;
    FrameLayout dragBarLayout;
    private ViewDragHelper dragHelper;
    private GestureDetector gestureDetector;
    private float downX;
    private float downY;
    private float lastY;
    private float lastX;

    /**
     * Holds the screen width until the first size change, then the layout height minus
     * collapsedHeight.
     */
    private int expandedHeight;
    private int collapsedHeight;
    private int unusedOffset;
    private int dragBarHeight;
    private boolean intercepting;
    /**
     * Result of onInterceptTouchEvent: true once a sideways move past the threshold has been seen.
     */
    boolean isDragging = false;

    public DragLayout(Context context) {
        super(context);
        initViews();
    }

    public DragLayout(Context context, AttributeSet _attrs) {
        super(context, _attrs);
        initViews();
    }

    public DragLayout(Context context, AttributeSet _attrs, int _defStyleAttr) {
        super(context, _attrs, _defStyleAttr);
        initViews();
    }

    @RequiresApi(api = 21)
    public DragLayout(Context context, AttributeSet _attrs, int _defStyleAttr,
        int _defStyleRes) {
        super(context, _attrs, _defStyleAttr, _defStyleRes);
        initViews();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (FrameLayout) findViewById(R.id.layoutContent);
        secondContentLayout = (FrameLayout) findViewById(R.id.layoutContent2);
        dragBarLayout = (FrameLayout) findViewById(R.id.layoutDragbar);
        dragBarHeight = dragBarLayout.getMeasuredHeight();
    }

    @Override protected void onSizeChanged(int _w, int _h, int _oldw, int _oldh) {
        super.onSizeChanged(_w, _h, _oldw, _oldh);
        // With expandedHeight = h - collapsedHeight the bar's top can travel from collapsedHeight
        // to h - collapsedHeight; e.g. h = 1000 and collapsedHeight = 132 gives 132 to 868.
        expandedHeight = _h - collapsedHeight;
    }

    private void initViews() {
        collapsedHeight = DensityUtils.dpToPx(getContext(), 44);
        expandedHeight = DensityUtils.getScreenWidth(getContext());

        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override public boolean tryCaptureView(@NonNull View _view, int _i) {
                return _view == dragBarLayout;
            }

            @Override public void onEdgeTouched(int _i, int _i1) {
                super.onEdgeTouched(_i, _i1);
            }

            @Override public boolean onEdgeLock(int _i) {
                return super.onEdgeLock(_i);
            }

            @Override public void onEdgeDragStarted(int _i, int _i1) {
                super.onEdgeDragStarted(_i, _i1);
            }

            // Returning the current left keeps the bar from moving sideways.
            @Override public int clampViewPositionHorizontal(@NonNull View _child, int _left, int _dx) {
                return dragBarLayout.getLeft();
            }

            // Keeps the bar's top between getHeight() - expandedHeight and getHeight() -
            // collapsedHeight, so at least collapsedHeight always remains below it.
            @Override public int clampViewPositionVertical(@NonNull View _child, int _top, int _dy) {
                int _finnalTop;
                if (_top > DragLayout.this.getHeight() - collapsedHeight) {
                    _finnalTop = DragLayout.this.getHeight() - collapsedHeight;
                } else if (_top < DragLayout.this.getHeight() - expandedHeight) {
                    _finnalTop = DragLayout.this.getHeight() - expandedHeight;
                } else {
                    _finnalTop = _top;
                }
                return _finnalTop;
            }

            @Override public void onViewDragStateChanged(int _state) {
                super.onViewDragStateChanged(_state);
            }

            @Override public void onViewPositionChanged(@NonNull View _changedView, int _left, int _top, int _dx,
                int _dy) {
                super.onViewPositionChanged(_changedView, _left, _top, _dx, _dy);
                RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) secondContentLayout.getLayoutParams();
                // Dragging the bar up gives a negative dy; e.g. dy = -10 makes secondContentLayout
                // 10 px taller, so its height tracks the bar one to one.
                layoutParams.height += _dy * -1;
                secondContentLayout.setLayoutParams(layoutParams);
            }

            @Override public void onViewCaptured(@NonNull View _capturedChild, int _activePointerId) {
                super.onViewCaptured(_capturedChild, _activePointerId);
            }

            @Override public void onViewReleased(@NonNull View _relesedChild, float _xvel, float _yvel) {
                super.onViewReleased(_relesedChild, _xvel, _yvel);
            }

            @Override public int getViewHorizontalDragRange(@NonNull View _child) {
                return 0;
            }

            @Override public int getViewVerticalDragRange(@NonNull View _child) {
                // ViewDragHelper only checks vertical slop for a nonzero range; this one spans the
                // layout height minus the bar's own height.
                return DragLayout.this.getMeasuredHeight() - _child.getMeasuredHeight();
            }
        });
        SLIDE_THRESHOLD = dragHelper.getTouchSlop();

        //手势识别
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            // Returning true on down lets the detector go on to report the fling.
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override public void onShowPress(MotionEvent e) {

            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Horizontal distance is tested before vertical, so a diagonal fling that passes the
            // threshold sideways counts as horizontal. A fling that starts and ends on the drag
            // bar posts nothing; otherwise both points must lie in contentLayout for a PARENT
            // event or in secondContentLayout for a CHILD event, and a fling crossing between
            // children posts nothing.
            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
                boolean tempView = true;

                // E.g. a start x of 300 and an end x of 200 with a threshold of 24 gives 100 > 24,
                // so this is a left fling.
                if (e1.getX() - e2.getX() > SLIDE_THRESHOLD) {
                    LogFacade.info("向左滑...");
                    if (dragHelper.isViewUnder(dragBarLayout, (int) e1.getX(), (int) e1.getY())
                        && dragHelper.isViewUnder(dragBarLayout, (int) e2.getX(), (int) e2.getY())) {
                    } else {
                        if (dragHelper.isViewUnder(contentLayout, (int) e1.getX(), (int) e1.getY())
                            && dragHelper.isViewUnder(contentLayout, (int) e2.getX(), (int) e2.getY())) {
                            RxBus.getDefault().post(new SlideEvent(DragLayout.this, SlideEvent.TYPE.PARENT,
                                SlideEvent.MoveDirection.LEFT));
                        } else if (dragHelper.isViewUnder(secondContentLayout, (int) e1.getX(),
                            (int) e1.getY()) && dragHelper.isViewUnder(secondContentLayout, (int) e2.getX(),
                            (int) e2.getY())) {

                            RxBus.getDefault().post(new SlideEvent(DragLayout.this, SlideEvent.TYPE.CHILD,
                                SlideEvent.MoveDirection.LEFT));
                        }
                    }
                } else if (e2.getX() - e1.getX() > SLIDE_THRESHOLD) {
                    LogFacade.info("向右滑...");
                    if (dragHelper.isViewUnder(dragBarLayout, (int) e1.getX(), (int) e1.getY())
                        && dragHelper.isViewUnder(dragBarLayout, (int) e2.getX(), (int) e2.getY())) {
                    } else {
                        if (dragHelper.isViewUnder(contentLayout, (int) e1.getX(), (int) e1.getY())
                            && dragHelper.isViewUnder(contentLayout, (int) e2.getX(), (int) e2.getY())) {

                            RxBus.getDefault().post(new SlideEvent(DragLayout.this, SlideEvent.TYPE.PARENT,
                                SlideEvent.MoveDirection.RIGHT));
                        } else if (dragHelper.isViewUnder(secondContentLayout, (int) e1.getX(),
                            (int) e1.getY()) && dragHelper.isViewUnder(secondContentLayout, (int) e2.getX(),
                            (int) e2.getY())) {

                            RxBus.getDefault().post(new SlideEvent(DragLayout.this, SlideEvent.TYPE.CHILD,
                                SlideEvent.MoveDirection.RIGHT));
                        }
                    }
                } else if (e1.getY() - e2.getY() > SLIDE_THRESHOLD) {
                    // Vertical flings are only logged; they post no event.
                    LogFacade.info("向上滑...");
                } else if (e2.getY() - e1.getY() > SLIDE_THRESHOLD) {
                    LogFacade.info("向下滑...");
                } else {
                    LogFacade.debug(e2.getX() + " " + e2.getY());
                    // No direction passed the threshold, so the fling is reported as unhandled.
                    tempView = false;
                }
                return tempView;
            }
        });
    }

    @Override public boolean dispatchTouchEvent(MotionEvent _ev) {
        return super.dispatchTouchEvent(_ev);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent _ev) {
        int _action = _ev.getAction();
        // Coordinates are truncated to whole pixels before the comparisons below.
        float _x = (int) _ev.getX();
        float _y = (int) _ev.getY();
        // The drag helper is asked first, so a drag it captures on the bar wins over the sideways
        // check below.
        if (dragHelper.shouldInterceptTouchEvent(_ev)) {
            return true;
        }
        switch (_action) {
            case MotionEvent.ACTION_DOWN:
                downX = _x;
                downY = _y;
                //事件投递给手势识别来处理
                gestureDetector.onTouchEvent(_ev);
            // ACTION_DOWN has no break and falls into this check, where its zero offset sets
            // isDragging false. Move events are not passed to the detector here; once the gesture
            // is intercepted, onTouchEvent feeds it.
            case MotionEvent.ACTION_MOVE:
                // SLIDE_THRESHOLD equals the touch slop, so with a slop of 24 a move from (100,
                // 200) to (140, 203) has |dy| 3 < 24 and |dx| 40 > 24 and is intercepted.
                if (Math.abs(_y - downY) < dragHelper.getTouchSlop() && (Math.abs(_x - downX)) > SLIDE_THRESHOLD) {
                    isDragging = true;
                } else {
                    isDragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Up and cancel reach the detector so it can finish or reset the gesture, and they
                // clear the interception state.
                gestureDetector.onTouchEvent(_ev);
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(_ev);
                isDragging = false;
                break;
            default:
                isDragging = false;
                gestureDetector.onTouchEvent(_ev);
                break;
        }
        return isDragging;
    }

    @Override public boolean onTouchEvent(MotionEvent _ev) {
        // The helper moves the bar for gestures it captured; the detector's result, true on down
        // because of onDown, keeps the rest of the gesture coming to this layout.
        dragHelper.processTouchEvent(_ev);
        return gestureDetector.onTouchEvent(_ev);
    }
}
