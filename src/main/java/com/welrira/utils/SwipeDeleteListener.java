/*
 * Touch listener for a list row that turns a press into a long press or a left swipe to delete.
 * ACTION_DOWN records the start and schedules longPressRunnable; ACTION_MOVE tracks the leftward
 * offset, cancels the long press, shows the swipe or delete indicator and locks scrolling.
 * ACTION_UP or ACTION_CANCEL resets the state and reports a release past the threshold. The
 * gesture fields are shared between onTouch and the runnable, and results go to PressCallback and
 * DeleteCallback.
 */
package com.welrira.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.view.BlockableScroll;

@SuppressLint("ClickableViewAccessibility")
public final class SwipeDeleteListener implements View.OnTouchListener {
    private int swipeOffset = 0;
    private int downX = 0;
    private int lastX = 0;
    private int touchedTag = -1;
    /**
     * Set once the long press fires, so later moves in the same gesture no longer start a swipe.
     */
    private boolean longPressFired = false;
    private View pressedView = null;

    private final PressCallback actionListener;
    private final DeleteCallback deleteListener;
    private final Vibrator vibrator;
    /**
     * Optional views that take the indicator and background changes instead of the touched view;
     * null means the touched view itself.
     */
    private final View indicatorView;
    private final View backgroundView;
    private final boolean deleteEnabled;
    private final BlockableScroll scrollView;

    public static final View.OnClickListener EMPTY_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

    public SwipeDeleteListener(Context context,
                               View indicatorView,
                               View backgroundView,
                               int navigMode,
                               boolean trafficOnly,
                               boolean swipeable,
                               BlockableScroll scrollView,
                               PressCallback actionListener,
                               DeleteCallback deleteListener) {
        this.actionListener = actionListener;
        this.deleteListener = deleteListener;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.indicatorView = indicatorView;
        this.backgroundView = backgroundView;
        this.scrollView = scrollView;
        // && binds tighter than ||: enabled for navigMode above 2 without trafficOnly, for any
        // negative navigMode, or whenever swipeable is false. Example: navigMode 1 with swipeable
        // true gives false. When false, moves leave swipeOffset at 0, so no swipe is shown.
        deleteEnabled = (navigMode > 2) && !trafficOnly || (navigMode < 0) || !swipeable;
    }

    public static void showDeleteToast(Context context, String nameDeleted) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(R.string.swipe_pre_delete_toast))
          .append(" ");
        // A null name is left out, giving the pre text, one space, then the post text.
        if (nameDeleted != null) sb.append(nameDeleted).append(" ");
        sb.append(res.getString(R.string.swipe_post_delete_toast));
        Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event first sets the pressed background; later steps may replace or clear it.
        getBackgroundRoot(v).setBackgroundResource(R.drawable.navi_swipe_pressed);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressFired = false;
            // The touched view must carry an Integer tag, or the cast or unboxing throws.
            touchedTag = (Integer) v.getTag();
            swipeOffset = 0;
            downX = (int) event.getX();
            lastX = (int) event.getX();
            pressedView = v;
            // Fires longPressRunnable after 450 ms unless a swipe or release cancels it first.
            handler.postDelayed(longPressRunnable, 450);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (deleteEnabled) {
                lastX = (int) event.getX();
                swipeOffset = lastX - downX;
                // Only swipes to the left are counted
                swipeOffset = (swipeOffset > 0) ? 0 : swipeOffset;
            }
            // A 10 px dead zone keeps small jitter from cancelling the long press.
            if (!longPressFired && swipeOffset < -10) {
                cancelLongPress();

                // Past the threshold the delete indicator is shown and the listener hears armed;
                // short of it the indicator is hidden, which reports disarmed, and the row shows
                // the swipe hint.
                if (isPastThreshold(swipeOffset)) {
                    View root = getDeleteRoot(v);
                    View deleteIndicator = root.findViewById(R.id.delete_indicator);
                    TextView textView = (TextView) deleteIndicator.findViewById(com.facebook.R.id.text);
                    deleteIndicator.setBackgroundResource(R.drawable.swipe_delete_indicator);
                    textView.setText(R.string.delete);
                    deleteIndicator.setVisibility(View.VISIBLE);

                    if (deleteListener != null) deleteListener.onArmed();
                    clearHighlight(pressedView);
                } else {
                    hideDeleteIndicator(v);
                    View pressed = pressedView;

                    if (deleteEnabled) {
                        getBackgroundRoot(pressed).setBackgroundResource(R.drawable.swipe_left_indicator);
                    }
                }

                // Blocks the parent scroll view so the horizontal drag is not taken as a scroll;
                // release turns it back on.
                scrollView.setScrollingEnabled(false);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            cancelLongPress();
            clearHighlight(v);
            // A cancelled gesture never triggers the swipe action, even past the threshold.
            if (isPastThreshold(swipeOffset) && event.getAction() == MotionEvent.ACTION_UP) {
                actionListener.onSwipeRelease();
            }
            swipeOffset = 0;
            downX = 0;
            lastX = 0;
            hideDeleteIndicator(v);
            scrollView.setScrollingEnabled(true);
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }

    private void clearHighlight(View v) {
        getBackgroundRoot(v).setBackgroundResource(R.color.transparent);
    }

    private void hideDeleteIndicator(View v) {
        getDeleteRoot(v).findViewById(R.id.delete_indicator).setVisibility(View.INVISIBLE);
        if (deleteListener != null) {
            deleteListener.onDisarmed();
        }
    }

    private View getDeleteRoot(View v) {
        return indicatorView != null ? indicatorView : v;
    }

    private View getBackgroundRoot(View v) {
        return backgroundView != null ? backgroundView : v;
    }

    /**
     * Created with the listener, so it posts to the constructing thread's Looper; that thread must
     * have one.
     */
    private final Handler handler = new Handler();

    private static boolean isPastThreshold(int x) {
        // Offsets are pixels from event.getX(), strictly below -130: -131 arms the delete, -130
        // does not.
        final int swipeThreshold = -130;
        return x < swipeThreshold;
    }

    private void cancelLongPress() {
        handler.removeCallbacks(longPressRunnable);
    }

    final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Single short vibration pulse
            final long[] cancelAndVibrateSpec = {0, 25, 0}; // ms
            // Pattern of 0 ms wait then 25 ms vibration; -1 means no repeat.
            vibrator.vibrate(cancelAndVibrateSpec, -1);

            if (pressedView != null) {
                pressedView.clearFocus();
                clearHighlight(pressedView);
            }

            // Zeroing the offset keeps an immediate release from counting as a swipe.
            swipeOffset = 0;
            longPressFired = true;
            actionListener.onLongPress();
        }
    };

    public interface PressCallback {
        void onLongPress();
        void onSwipeRelease();
    }

    public interface DeleteCallback {
        void onArmed();
        void onDisarmed();
    }
}
