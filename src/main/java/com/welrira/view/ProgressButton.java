/*
 * Composite button showing a caption between optional left and right icons, with a progress bar
 * that can stand in for the left icon. After the attributes are read, onFinishInflate binds the
 * template views and copies the stored click listener and enabled state onto the inner main
 * container, which takes clicks instead of this view. Each caption change passes through
 * resetTextSize, which restores the base size and sets a flag. The next onMeasure clears the flag
 * and schedules one layout pass that shrinks the text to fit, then centers it or places it beside
 * the left icon or progress bar.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;

public class ProgressButton extends RelativeLayout {

    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView captionView;
    private CharSequence captionText;
    private CharSequence inProgressText;
    private OnClickListener clickListener;
    private int leftPadding;
    private int rightPadding;
    private ProgressBar progressBar;
    /**
     * Set by resetTextSize and cleared by onMeasure, so the fitting pass runs once per caption
     * change rather than on every measure.
     */
    private volatile boolean textSizeResetPending = true;
    /**
     * Caption size in pixels divided by screen density, the value handed back to setTextSize; e.g.
     * 32 px at density 2 gives 16.
     */
    private float defaultTextSize;

    public ProgressButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices follow the ProgressButton styleable: 0 left drawable, 1 right drawable, 2
        // in-progress text, 3 caption, 4 text color, 5 transparent flag, 6 and 7 icon paddings;
        // color and paddings fall back to app resources.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        leftDrawable = a.getDrawable(0);
        rightDrawable = a.getDrawable(1);
        captionText = a.getText(3);
        int color = a.getColor(4, getResources().getColor(R.color.navi_button_text));
        inProgressText = a.getText(2);
        leftPadding = a.getDimensionPixelSize(6, getResources().getDimensionPixelSize(R.dimen.navi_padding));
        rightPadding = a.getDimensionPixelSize(7, getResources().getDimensionPixelSize(R.dimen.navi_padding));
        boolean isTransparentButton = a.getBoolean(5, false);
        a.recycle();

        // Template views become children of this layout; the flag only picks which template is
        // used.
        LayoutInflater.from(getContext())
                .inflate(isTransparentButton ? R.layout.component_transparent_button_with_progress : R.layout.component_button_with_progress, this);

        TextView textView = (TextView) findViewById(R.id.title_caption);
        textView.setTextColor(color);

        // Without an AttributeSet the view is built in code and the inflater never calls
        // onFinishInflate, so the template views are bound here instead.
        if (attrs == null) {
            onFinishInflate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A missing left drawable makes the icon INVISIBLE so its slot keeps space, while a
        // missing right drawable uses GONE; the fitting pass reads these states.
        leftIcon = (ImageView) findViewById(R.id.title_icon_left);
        if (leftDrawable!= null) {
            leftIcon.setImageDrawable(leftDrawable);
            setUniformPadding(leftIcon, leftPadding);
        } else {
            leftIcon.setVisibility(INVISIBLE);
        }

        rightIcon = (ImageView) findViewById(R.id.title_icon_right);
        if (rightDrawable!= null) {
            rightIcon.setImageDrawable(rightDrawable);
            setUniformPadding(rightIcon, rightPadding);
        } else {
            rightIcon.setVisibility(GONE);
        }

        this.captionView = (TextView) findViewById(R.id.title_caption);
        this.defaultTextSize = this.captionView.getTextSize() / this.getResources().getDisplayMetrics().density;
        updateCaption();

        progressBar = (ProgressBar) findViewById(R.id.progress_button_progress);

        View mainContainer = findViewById(R.id.main_container);


        // setOnClickListener may have run before the template existed, when main_container could
        // not be found, so the stored listener and this view's enabled state are applied now.
        if (clickListener != null) {
            mainContainer.setOnClickListener(clickListener);
        }

        boolean isEnabled = super.isEnabled();
        if (mainContainer.isEnabled() != isEnabled) {
            mainContainer.setEnabled(isEnabled);
        }
    }

    private static void setUniformPadding(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    private void updateCaption() {
        captionView.setText(captionText);
        resetTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!textSizeResetPending) {
            return;
        }

        textSizeResetPending = false;
        // Runs after the layout that follows this measure, when child widths and positions are
        // known, and removes itself so it fires once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Paint textPaint = captionView.getPaint();
                int margins = leftPadding;
                int padding = getResources().getDimensionPixelSize(R.dimen.navi_padding) * 2;
                // Text space starts as the measured width less navi_padding on each side, then
                // loses the left icon (or else a visible progress bar) and a non-GONE right icon,
                // each with twice its padding.
                int spaceAvailable = getMeasuredWidth() - padding;
                int borderMargin = rightPadding;

                // Despite the names, leftIconVisible tracks the right icon (not GONE) and
                // rightIconVisible tracks the left icon (VISIBLE).
                boolean leftIconVisible = rightIcon.getVisibility() != GONE;
                boolean rightIconVisible = leftIcon.getVisibility() == VISIBLE;
                boolean isProgressVisible = progressBar.getVisibility() == VISIBLE;

                if (rightIconVisible) {
                    spaceAvailable -= margins * 2 + leftIcon.getMeasuredWidth();
                } else if (isProgressVisible) {
                    spaceAvailable -= progressBar.getPaddingRight() * 2 + progressBar.getMeasuredWidth();
                }

                if (leftIconVisible) {
                    spaceAvailable -= borderMargin * 2 + rightIcon.getMeasuredWidth();
                }

                // Measured at the current paint size, which resetTextSize restored to
                // defaultTextSize before the flag was set.
                float textWidth = textPaint.measureText(captionView.getText().toString());
                RelativeLayout.LayoutParams captionViewLayoutParams = (RelativeLayout.LayoutParams) captionView.getLayoutParams();

                if (textWidth > spaceAvailable) {
                    float ratio = 0.95F;
                    // Scales the base size by the fit ratio with a 5% margin and floors to one
                    // decimal; e.g. space 200, text 250, base 18: 0.8 × 0.95 × 180 = 136.8, floor
                    // 136, result 13.6, then at least 12.
                    float newValue = (float) Math.floor((float) spaceAvailable / textWidth * ratio * (defaultTextSize * 10.0F)) / 10.0F;
                    final float MIN_SIZE = 12.0F;
                    captionView.setTextSize(Math.max(newValue, MIN_SIZE));
                }

                // The caption leaves the centered position when its left edge overlaps the left
                // icon, or a visible progress bar overlaps it.
                boolean shouldMoveWithoutIcon = rightIconVisible && captionView.getLeft() < leftIcon.getRight() ||
                        isProgressVisible && captionView.getLeft() < Math.max(progressBar.getRight(), leftIcon.getRight());

                if (shouldMoveWithoutIcon) {
                    // przesuń bez ikony
                    if (leftIconVisible) {
                        captionViewLayoutParams.addRule(RelativeLayout.LEFT_OF, rightIcon.getId());
                    }

                    // Anchored after the progress bar when it shows, otherwise after the left
                    // icon.
                    int iconOrProgressId = progressBar.getVisibility() == VISIBLE ? progressBar.getId() : leftIcon.getId();
                    captionViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconOrProgressId);
                    captionView.setGravity(Gravity.LEFT);

                    if (progressBar.getVisibility() == GONE) {
                        // Without a progress bar the caption gets a negative margin and no left
                        // padding so it sits close to the icon.
                        captionViewLayoutParams.leftMargin = -getResources().getDimensionPixelSize(R.dimen.navi_screen_title_padding);
                        captionView.setPadding(0, 0, captionView.getPaddingRight(), 0);
                    }
                } else {
                    // wyśrodkuj
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        captionViewLayoutParams.removeRule(RelativeLayout.LEFT_OF);
                        captionViewLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    } else {
                        // removeRule needs API 17; on older versions adding a rule with anchor 0
                        // clears it.
                        captionViewLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                        captionViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    }

                    captionViewLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.navi_screen_title_padding);
                    captionView.setGravity(Gravity.CENTER);
                    captionView.setPadding(captionView.getPaddingRight(), 0, captionView.getPaddingRight(), 0);
                }

                // Setting the params again applies the changed rules in a new layout.
                captionView.setLayoutParams(captionViewLayoutParams);
            }
        });
    }

    private void resetTextSize() {
        captionView.setTextSize(defaultTextSize);
        textSizeResetPending = true;
    }

    /**
     * The caption is replaced only when in-progress text was configured; captionText is untouched
     * so hideProgress can restore it.
     */
    public final void showProgress() {
        progressBar.setVisibility(VISIBLE);
        leftIcon.setVisibility(INVISIBLE);
        if (inProgressText != null) {
            captionView.setText(inProgressText);
            resetTextSize();
        }
    }

    public final void hideProgress() {
        progressBar.setVisibility(GONE);
        // The left icon becomes VISIBLE again only if a drawable exists, matching onFinishInflate.
        leftIcon.setVisibility(leftDrawable != null ? VISIBLE : INVISIBLE);
        updateCaption();
    }

    public void setText(int text) {
        setText(getResources().getString(text));
        updateCaption();
    }

    public void setText(String text) {
        captionText = text;
        updateCaption();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;

        View view = findViewById(R.id.main_container);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The container is switched first so the click target matches this view's state; without a
        // bound template only this view changes.
        View view = findViewById(R.id.main_container);
        if (view != null) {
            view.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * While in progress the button is disabled, so clicks do nothing until progress ends.
     */
    public void setInProgress(boolean inProgress) {
        if (inProgress) {
            showProgress();
            setEnabled(false);
        } else {
            hideProgress();
            setEnabled(true);
        }
    }

    /**
     * The background goes to the main container, not to this view.
     */
    public void setBackground(int resId) {
        findViewById(R.id.main_container).setBackground(getResources().getDrawable(resId));
    }
}
