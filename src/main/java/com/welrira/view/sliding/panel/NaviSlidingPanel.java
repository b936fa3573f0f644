/*
 * A bottom sheet that slides itself vertically between three resting positions: open at Y 0,
 * collapsed so that only peekHeight shows at the bottom, and hidden at its own height. Touches
 * enter through onInterceptTouchEvent, which records the start of a gesture and decides when to
 * take it over. handleTouch then drags the panel and snaps it on release, while GestureHandler
 * scrolls the inner ScrollView and slides the photo strip while the panel is open. applyState
 * computes every target and starts the panel, content and arrow animators, and the panel
 * animator's end action reports the new state. TouchStateTracker holds back photo-availability
 * changes until touching and settling have both finished.
 */
package com.welrira.view.sliding.panel;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.welrira.MathUtils;
import com.welrira.Orange.R;
import com.welrira.ui.activity.map.fragments.point.SlidingHeader;

public class NaviSlidingPanel extends RelativeLayout implements View.OnLayoutChangeListener, TouchStateTracker.StateCallback {
    /**
     * Intrinsic height of the handle drawable; the content always sits at least this far below the
     * panel top.
     */
    private final int handleHeight;
    /**
     * Extra content offset that reveals the photo strip when a photo is available and the panel is
     * open.
     */
    private final int photoHeight;
    private final GestureDetector gestureDetector;
    public TouchStateTracker touchState;
    public State state;
    private StateListener stateListener;
    public ScrollView scrollView;
    public SlidingHeader pointListener;
    /**
     * Set when a state is applied before the view has a size, so that the next applyState runs
     * without animation.
     */
    private boolean skipAnimation;
    private AlphaAnimator downAnimator;
    private PositionAnimator panelAnimator;
    private PositionAnimator contentAnimator;
    /**
     * Height left visible when collapsed: the handle plus the header. The collapsed Y is the panel
     * height minus this.
     */
    private float peekHeight;
    private float lastY;
    /**
     * True while the panel itself follows the finger. It is reset from the state on every
     * intercepted event, and GestureHandler switches it on when an open panel is pulled down at
     * scroll top.
     */
    private boolean dragEnabled;
    private boolean intercepting;
    private int touchSlop;
    public View leftArrow;
    public View rightArrow;
    private float downY;
    /**
     * Panel Y at ACTION_DOWN; drag positions are computed relative to it.
     */
    private float startOffset;
    private View photoProgress;
    private ImageView photoView;

    public NaviSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.handleHeight = ContextCompat.getDrawable(context, R.drawable.point_info_button).getIntrinsicHeight();
        this.photoHeight = getResources().getDimensionPixelSize(R.dimen.point_info_helper_photo_height);

        this.gestureDetector = new GestureDetector(context, new GestureHandler());
        this.touchState = new TouchStateTracker(this);
    }

    public void setPhoto(Uri photoUri) {
        photoView.setImageURI(photoUri);
        photoProgress.setVisibility(photoUri != null ? GONE : VISIBLE);
        onChanged();
    }

    public String getStateToken() {
        return state.name();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The photo height is scaled by how far open the panel is: with handle 40, photo 200 and the
     * panel half open, the content sits at 140.
     */
    private void applyContentOffset(boolean expanded, boolean animate) {
        this.contentAnimator.setPosition(
                this.handleHeight + (expanded ?
                        (photoHeight * (1 - this.getShrinkOffset())) : 0
                ),
                animate);
    }

    @Override
    public final void onChanged() {
        // Called by the tracker when photo availability changes. During a touch or a settle it
        // only marks a pending notify, which the tracker flushes once both end; otherwise it
        // animates the content to the new offset.
        if (!(this.touchState.pendingNotify = this.touchState.isBusy())) {
            applyContentOffset(this.touchState.isShownState(), true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float y = e.getRawY();

        // An open panel does not drag directly; GestureHandler enables dragging only once the
        // content can scroll no further.
        this.dragEnabled = this.state != State.EXPANDED;

        gestureDetector.onTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            // A release seen here arrives while a child still owns the gesture; once intercepting
            // is true, later events go to onTouchEvent instead.
            case MotionEvent.ACTION_UP:
                this.handleTouch(e);
                break;
            case MotionEvent.ACTION_DOWN:
                // The photo state is snapshotted before touching is set, because captureState
                // records only while the tracker is idle.
                this.touchState.captureState();
                this.touchState.touching = true;
                this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
                this.intercepting = false;
                this.startOffset = panelAnimator.getPosition();
                this.downY = this.lastY = y;
                this.downAnimator.cancelAnimation();
                this.contentAnimator.cancelAnimation();
                this.panelAnimator.cancelAnimation();

                // Settling is cleared because the animations that would have ended it were just
                // cancelled.
                this.touchState.settling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once vertical travel passes the system touch slop, the gesture is taken over for
                // the rest of the stream.
                this.intercepting |= Math.abs(y - downY) > touchSlop;
                break;
        }

        return this.intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);

        if (dragEnabled) {
            this.handleTouch(e);
        }

        // Always consumes the event, so the panel keeps receiving the rest of the gesture.
        return true;
    }

    private void handleTouch(MotionEvent e) {
        int action = e.getAction();

        // shrink is the open fraction, 1 at Y 0 and 0 at the collapsed Y. It is read before this
        // event moves the panel.
        float shrink = 1 - getShrinkOffset();
        float collapsedY = getCollapsedY();

        if (pointListener != null) {
            // Passes the distance above the collapsed position: a collapsed Y of 800 with the
            // panel at 200 gives 600.
            pointListener.setPosition(shrink * collapsedY);
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Hysteresis: an open panel collapses only after being dragged below a quarter open,
            // and a closed one opens only beyond three quarters. For example, releasing a
            // collapsed panel at 62.5% open leaves it collapsed.
            float threshold = state == State.EXPANDED ? 0.25f : 0.75f;
            State newState = shrink > threshold ? State.EXPANDED : State.COLLAPSED;

            // Re-applying is skipped only when the state is unchanged and the panel already rests
            // exactly at one end.
            if (this.state != newState || (shrink != 0f && shrink != 1f)) {
                applyState(newState, true);
            }

            touchState.endTouch();
        } else {
            // Follows the finger relative to where dragging started, kept between open (0) and the
            // collapsed Y.
            this.panelAnimator.setPosition(MathUtils.clamp(this.startOffset + e.getRawY() - this.lastY, 0, collapsedY));
            this.applyContentOffset(this.touchState.isShownState(), false);

            // The arrow fades with the open fraction: invisible when collapsed, opaque when open.
            this.downAnimator.setAlpha(shrink, false);
        }
    }

    public void setState(State newState) {
        applyState(newState, true);
    }

    public final void applyState(State newState, boolean animated) {
        Object[] logArgs = {this.state, newState, animated};
        this.state = newState;

        // Without a size the targets cannot be computed, so only the state and hidden visibility
        // are applied. The next call, from a size or layout change, jumps straight into place.
        if (this.getWidth() == 0 || this.getHeight() == 0) {
            if (newState == State.HIDDEN) {
                this.setVisibility(INVISIBLE);
            }
            this.skipAnimation = true;

            return;
        }

        boolean animations = animated && !this.skipAnimation;
        this.skipAnimation = false;

        this.downAnimator.setAlpha(newState == State.EXPANDED ? 1 : 0, animations);

        if (animations) {
            // Freezes the photo state and marks settling, so photo changes wait until the panel
            // animation ends.
            this.touchState.captureState();
            this.touchState.settling = true;
        }
        this.contentAnimator.setPosition(
                handleHeight + (newState == State.EXPANDED && touchState.isShownState() ? photoHeight : 0),
                animations
        );
        float offset;
        switch (newState) {
            case COLLAPSED:
                offset = getCollapsedY();
                break;
            case EXPANDED:
                offset = 0;
                break;
            default:
                // A hidden panel moves down by its own full height.
                offset = getHeight();
        }

        this.panelAnimator.setPosition(offset, animations);
        if (animations) {
            if (pointListener != null) {
                // Compares the target with the current Y to tell the header which way the panel is
                // moving.
                if (offset > this.getY()) {
                    pointListener.setExpanded(true, true);
                } else if (offset < this.getY()) {
                    pointListener.setExpanded(false, true);
                }
            }
        }

        // A collapsed panel always reopens with its content scrolled to the top.
        if (newState == State.COLLAPSED && scrollView != null) {
            this.scrollView.smoothScrollTo(0, 0);
        }

        if (this.getVisibility() != VISIBLE && newState != State.HIDDEN) {
            this.setVisibility(VISIBLE);
        }

        // Animated changes are reported instead from the panel animator's end action, once
        // settling is over.
        if (!animations) {
            this.notifyStateListener();
        }
    }

    private float getShrinkOffset() {
        float maxOffset = this.getCollapsedY();
        // Panel Y as a fraction of the collapsed Y, clamped to 0..1. A panel no taller than
        // peekHeight counts as collapsed (1).
        return maxOffset > 0 ? MathUtils.clamp(this.panelAnimator.getPosition() / maxOffset, 0, 1) : 1;
    }

    private float getCollapsedY() {
        // Never negative, so a short panel collapses at Y 0.
        return Math.max(0f, this.getHeight() - this.peekHeight);
    }

    private void notifyStateListener() {
        if (this.stateListener != null) {
            // HIDDEN gets no listener callback; below, it only turns the view invisible, after any
            // slide-out animation has ended.
            switch (this.state) {
                case COLLAPSED:
                    if (pointListener != null) {
                        pointListener.setExpanded(true, false);
                    }
                    this.stateListener.onCollapsed();
                    break;
                case EXPANDED:
                    if (pointListener != null) {
                        pointListener.setExpanded(false, false);
                    }
                    this.stateListener.onExpanded();
                    break;
            }
        }

        if (this.state == State.HIDDEN) {
            this.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.downAnimator = new AlphaAnimator(findViewById(R.id.swiper_down));
        this.leftArrow = findViewById(R.id.left_arrow);
        this.rightArrow = findViewById(R.id.right_arrow);
        this.photoProgress = findViewById(R.id.photo_progress);
        this.photoView = (ImageView) findViewById(R.id.photo);
        this.contentAnimator = new PositionAnimator(findViewById(R.id.swiper_content));
        // Its end action finishes a settle: it clears the flag, applies any photo change deferred
        // in the meantime, then reports the state.
        this.panelAnimator = new PositionAnimator(this) {
            @Override
            final void onAnimationEnd(View view) {
                super.onAnimationEnd(view);
                touchState.settling = false;
                touchState.notifyIfChanged();
                NaviSlidingPanel.this.notifyStateListener();
            }
        };

        findViewById(R.id.swiper).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleState();
            }
        });

        // Layout previews show the panel open; at runtime it starts hidden.
        State defaultState = isInEditMode() ? State.EXPANDED : State.HIDDEN;
        this.applyState(defaultState, false);
    }

    public void setPhotoDataProvider(PhotoProvider provider) {
        this.touchState.provider = provider;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Object[] logArgs = {oldw, oldh, w, h};

        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            this.updateIfReady();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            Object[] logArgs = {l, t, r, b};
            this.updateIfReady();
        }
    }

    private void updateIfReady() {
        // Peek height depends on the header, so geometry is refreshed only once both pointListener
        // and scrollView are assigned.
        if (pointListener != null && scrollView != null) {
            this.updatePeekHeight(false);
        }
    }

    public final void updatePeekHeight(boolean animate) {
        // Requires pointListener. Re-applies the current state so that positions follow the new
        // peek height.
        this.peekHeight = handleHeight + pointListener.getHeaderView().getHeight();
        this.applyState(this.state, animate);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only to real bound changes of a non-empty view, animating to the new geometry.
        if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && bottom - top > 0 && right - left > 0) {
            Object[] logArgs = {v, oldTop, oldLeft, oldRight, oldBottom, left, top, right, bottom};
            this.updatePeekHeight(true);
        }
    }

    public final void toggleState() {
        // HIDDEN is left unchanged; only a collapsed or an open panel toggles.
        switch (this.state) {
            case COLLAPSED:
                this.applyState(State.EXPANDED, true);
                break;
            case EXPANDED:
                this.applyState(State.COLLAPSED, true);
                break;
        }
    }

    public enum State {
        EXPANDED, COLLAPSED, HIDDEN
    }

    public interface StateListener {
        void onExpanded();
        void onCollapsed();
    }

    /**
     * Handles scrolling and photo-strip movement for an open panel; distanceY is positive when the
     * finger moves up.
     */
    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling becomes one scroll step of a fifteenth of its vertical velocity: an upward
            // fling of 1500 px/s scrolls 100 px.
            return this.onScroll(e1, e2, 0, -velocityY / 15f);
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector tracking the gesture.
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            // A tap ends the touch phase, which releases any deferred photo change.
            touchState.endTouch();
            return super.onSingleTapUp(e);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            touchState.endTouch();
            return super.onDoubleTap(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!dragEnabled && distanceY != 0) {
                int scroll = scrollView.getScrollY();
                // Pulling down while the content is scrolled first scrolls it back toward the top,
                // never past 0: a scroll of 30 and a distance of -50 give 0.
                if (scroll != 0 && distanceY < 0) {
                    scrollView.setScrollY(scroll - (int) Math.min(-distanceY, scroll));
                } else {
                    // While a photo is shown, the content strip absorbs movement first. Moving up
                    // hides the photo toward handleHeight, and moving down reveals it toward
                    // handleHeight plus photoHeight. With handle 40, photo 200, content at 60 and
                    // distance 50, the strip moves 20 to reach 40 and the remaining 30 carries on.
                    if (touchState.isShownState()) {
                        int destination = handleHeight + (distanceY > 0 ? 0 : photoHeight);
                        int signum = distanceY > 0 ? -1 : 1;
                        float position = contentAnimator.getPosition();
                        float diff = signum * (destination - position);
                        if (diff > 0) {
                            float delta = signum * Math.min(diff, Math.abs(distanceY));
                            distanceY += delta;
                            contentAnimator.setPosition(position + delta);
                            // The strip absorbed all of the movement, so nothing is left to scroll
                            // or drag.
                            if (distanceY == 0) {
                                return true;
                            }
                        }
                    }
                    // Pulling down at the top hands the gesture to the panel drag, measured from
                    // this point.
                    if (distanceY < 0) {
                        dragEnabled = true;
                        lastY = e2.getRawY();
                    } else {
                        View child = scrollView.getChildAt(0);
                        // Scrolls only when the child plus padding is taller than the ScrollView;
                        // otherwise the scroll is declined.
                        if (child != null && scrollView.getHeight() < child.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom()) {
                            scrollView.setScrollY(scroll + (int) distanceY);
                        } else {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }
}
