/*
 * Screen template with a back button, a logo and a content container; once the template is
 * inflated, children added to this layout are redirected into the container. As a global-layout
 * listener it estimates the keyboard height from the visible window frame and, when a field in the
 * container has focus, slides the container up, then back down when the keyboard closes. onLayout
 * records the container's on-screen rectangle while unshifted, fades the logo when the container
 * comes near it, and applies the saved container visibility, which survives state saving.
 */
package com.welrira.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.welrira.Orange.R;
import com.welrira.ui.utils.StatusBarUtils;

public class RegistrationLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private OnClickListener backClickListener;
    private RelativeLayout contentContainer;
    private Rect visibleRect;
    /**
     * Visibility the container should have while it has children; kept across state save and
     * restore.
     */
    private int containerVisibility = View.VISIBLE;
    /**
     * Last upward shift in pixels, reused when sliding back; layoutShifted stops a second shift
     * from stacking on the first.
     */
    private volatile int shiftAmount = 0;
    private volatile boolean layoutShifted;

    /**
     * Optional field to keep visible; when null, the focused view inside the container is used.
     */
    public View focusView;

    public RegistrationLayout(Context context) {
        // This constructor inflates no template, so contentContainer stays null, addView falls
        // through to the superclass and the keyboard handling does nothing.
        super(context);
        backClickListener = new NavigateBackClickListener(this);
    }

    public RegistrationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backClickListener = new DefaultBackClickListener(this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RegistrationLayout);
        // Styleable index 0 enables the back button, true by default; when disabled it stays
        // INVISIBLE so the layout keeps its space.
        boolean isBackEnabled = a.getBoolean(0, true);
        a.recycle();

        // contentContainer is still null here, so the template's own views are added to this
        // layout directly; only later children are redirected.
        LayoutInflater.from(getContext()).inflate(R.layout.registration_template, this);
        contentContainer = (RelativeLayout) findViewById(R.id.layoutContainer);

        View back = findViewById(R.id.back);
        back.setOnClickListener(backClickListener);
        back.setClickable(isBackEnabled);
        back.setEnabled(isBackEnabled);
        back.setVisibility(isBackEnabled ? VISIBLE : INVISIBLE);

        // Removed again in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        visibleRect = new Rect();
    }

    /**
     * Unwraps one ContextWrapper level to reach the Activity; if that is not an Activity either,
     * nothing happens. The context must be an Activity or a ContextWrapper, or the cast throws.
     */
    final void navigateBack() {
        Context context;

        if (getContext() instanceof Activity) {
            context = getContext();
        } else {
            context = ((ContextWrapper) getContext()).getBaseContext();
        }

        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("parent", super.onSaveInstanceState());
        bundle.putInt("visibility", containerVisibility);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        // Expects the Bundle built by onSaveInstanceState; the visibility is only stored here and
        // applied at the next changed layout.
        Bundle bundle = (Bundle) savedState;
        super.onRestoreInstanceState(bundle.getParcelable("parent"));
        containerVisibility = bundle.getInt("visibility", View.VISIBLE);
    }

    @Override
    public void addView(View child) {
        if (contentContainer != null) {
            contentContainer.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (contentContainer != null) {
            contentContainer.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (contentContainer != null) {
            // Only the overloads that receive explicit params are checked.
            checkChildParams(params);
            contentContainer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private static void checkChildParams(ViewGroup.LayoutParams params) {
        // Children aligned to the parent bottom inside the container are rejected with
        // IllegalStateException.
        if (params instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams) params).getRules()[ALIGN_PARENT_BOTTOM] == TRUE) {
            throw new IllegalStateException("RegistrationLayout can not host child with param layout_alignParentBottom=\"true\"");
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (contentContainer != null) {
            checkChildParams(params);
            contentContainer.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (contentContainer != null) {
            contentContainer.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed && contentContainer != null) {
            // chowaj ikonę nawi, jeśli przysłania pola formularza
            View logo = findViewById(R.id.imageView);

            final int padding = (int) this.getResources().getDimension(R.dimen.navi_padding);
            // A container without children is GONE regardless of the saved visibility.
            contentContainer.setVisibility(contentContainer.getChildCount() == 0 ? GONE : containerVisibility);
            // The logo fades out in 150 ms when its gap to the container drops below navi_padding,
            // and fades back in otherwise.
            if (contentContainer.getTop() - logo.getBottom() < padding && logo.getAlpha() > 0.0F) {
                logo.animate().alpha(0.0F).setDuration(150L);
            } else {
                if (logo.getAlpha() < 1.0F) {
                    logo.animate().alpha(1.0F).setDuration(150L);
                }
            }

            if (!layoutShifted) {
                // Captured only while unshifted, so visibleRect keeps the resting position that
                // limits the downward shift.
                contentContainer.getGlobalVisibleRect(visibleRect);
            }
        }
    }

    /**
     * Also stores the value so the next layout and a saved state keep it.
     */
    public void setContainerVisibility(int visibility) {
        contentContainer.setVisibility(visibility);
        containerVisibility = visibility;
    }

    public void setOnBackClickedListener(OnClickListener listener) {
        // null restores the back listener set at construction.
        findViewById(R.id.back).setOnClickListener(listener != null ? listener : backClickListener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.getWindowVisibleDisplayFrame(r);
        Context context = this.getContext();
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        // Height hidden below the visible frame, excluding the status bar; e.g. root 1920, frame
        // 72 to 1100, status bar 72: 1920 − 1028 − 72 = 820, treated as keyboard open. Exactly 100
        // matches neither branch and changes nothing.
        int visibleHeight = this.getRootView().getHeight() - (r.bottom - r.top) - statusBarHeight;
        if (visibleHeight > 100) {
            // klawiatura włączona
            adjustForKeyboard(true, visibleHeight);
        } else if (visibleHeight < 100) {
            // klawiatura wyłączona
            adjustForKeyboard(false, visibleHeight);
        }
    }

    private synchronized void adjustForKeyboard(boolean keyboardEnabled, int visibleHeight) {
        if (contentContainer != null) {
            RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();

            if (keyboardEnabled) {
                View focused = focusView;
                if (focused == null) {
                    focused = contentContainer.findFocus();
                }

                Rect rect = new Rect();

                // With no focused field the method returns before the rule changes below.
                if (focused == null) {
                    return;
                }

                focused.getGlobalVisibleRect(rect);

                int focusedBottom = rect.bottom;
                contentContainer.getGlobalVisibleRect(rect);
                int padding = (int) this.getResources().getDimension(R.dimen.navi_padding);
                // The shift is the larger of the gap from the field's bottom to the container's
                // bottom plus padding, and a fixed fraction of the hidden height; e.g. bottoms
                // 1800 and 1500, padding 32, hidden 820: max(332, 820 × 674 / 698 = 791) = 791.
                shiftAmount = Math.max(rect.bottom - focusedBottom + padding, visibleHeight * 674 / 698);

                // Applied only if the container's top stays above zero and no shift is in effect;
                // translationYBy is relative, so a repeat would stack.
                if (contentContainer.getTop() - shiftAmount > 0 && !layoutShifted) {
                    layoutShifted = true;
                    contentContainer.animate().translationYBy(-shiftAmount).start();
                }
            } else {
                if (layoutShifted) {
                    layoutShifted = false;
                    Rect rect = new Rect();
                    contentContainer.getGlobalVisibleRect(rect);
                    // Slides back by no more than the distance between the current bottom and the
                    // recorded resting bottom.
                    shiftAmount = Math.min(shiftAmount, Math.abs(rect.bottom - visibleRect.bottom));
                    contentContainer.animate().translationYBy(shiftAmount).start();
                }
            }

            // Rules change only while unshifted: with the keyboard open the container hangs below
            // the back button instead of the bottom edge, and when closed it returns to the
            // bottom; addRule with 0 clears a rule.
            if (!layoutShifted) {
                if (keyboardEnabled) {
                    if (containerLayoutParams.getRules()[ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE) {
                        containerLayoutParams.addRule(ALIGN_PARENT_BOTTOM, 0);
                        containerLayoutParams.addRule(BELOW, R.id.back);
                        contentContainer.setLayoutParams(containerLayoutParams);
                    }
                } else if (containerLayoutParams.getRules()[ALIGN_PARENT_BOTTOM] != RelativeLayout.TRUE) {
                    containerLayoutParams.addRule(BELOW, 0);
                    containerLayoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    contentContainer.setLayoutParams(containerLayoutParams);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    public final void updateFocusView() {
        // Snapshot of the current focus, which adjustForKeyboard prefers over a live lookup.
        focusView = contentContainer.findFocus();
    }
}
