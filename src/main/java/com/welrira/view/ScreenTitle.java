/*
 * Title bar with a caption, an optional subcaption, left and right icons and an underline. The
 * attribute constructors read the ScreenTitle styleable and inflate the title layout into this
 * view. onFinishInflate then looks up the child views, applies the stored caption, icons and
 * subcaption, and wires the clicks. Setters that touch captionView, subCaptionView or
 * iconRightView depend on that lookup having happened; setCaption(String) also stores its value
 * for it.
 */
package com.welrira.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.utils.Formatter;

public final class ScreenTitle extends RelativeLayout {

    private CharSequence caption;

    private CharSequence subCaption;

    private Drawable iconLeft;

    private Drawable iconRight;

    private TextView captionView;

    private TextView subCaptionView;

    private ImageView iconRightView;

    /**
     * Read at click time, so setPressedIconRight may be called before or after the right icon is
     * set.
     */
    private Runnable iconRightAction;

    private boolean showUnderline;

    private boolean promoEnabled;

    public ScreenTitle(Context context) {
        super(context);
    }

    public ScreenTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public ScreenTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    public final void setPressedIconRight(Runnable iconRightAction) {
        this.iconRightAction = iconRightAction;
    }

    /**
     * Neither this overload nor the resource-id one stores the value, so a call made before
     * onFinishInflate has no effect, unlike setCaption(String).
     */
    public final void setCaption(Spanned caption) {
        if (captionView != null)
            captionView.setText(caption);
    }

    public final void setCaption(String caption) {
        this.caption = caption;

        if (captionView != null)
            captionView.setText(caption);
    }

    public final void setCaptionSize(int dimensionId) {
        if (captionView != null) {
            captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(dimensionId));
        }
    }


    public final void setCaption(int resId) {
        if (captionView != null)
            captionView.setText(resId);
    }

    public final void setIconLeft(int drawableId) {
        this.iconLeft = getResources().getDrawable(drawableId);

        final ImageView iconLeftView = (ImageView) findViewById(R.id.title_icon_left);
        iconLeftView.setImageDrawable(iconLeft);
        iconLeftView.setVisibility(VISIBLE);
    }

    public final void setSubCaption(CharSequence subcaption) {
        // getDimension returns pixels, and dividing by density turns them back into
        // density-independent units, which setTextSize reads as sp: 32 pixels at density 2.0 gives
        // a size of 16.
        float density = getResources().getDisplayMetrics().density;

        // A non-blank subcaption shrinks the caption to the default size and shows the second
        // line. Otherwise the caption uses the large size and the subcaption view is removed from
        // layout.
        if (Formatter.isNotBlank(subcaption)) {
            captionView.setTextSize(getResources().getDimension(R.dimen.font_size_default_not_scaled) / density);
            subCaptionView.setVisibility(VISIBLE);
            subCaptionView.setText(subcaption);
        } else {
            captionView.setTextSize(getResources().getDimension(R.dimen.font_size_large) / density);
            subCaptionView.setVisibility(View.GONE);
        }
    }

    public final void setIconRight(int drawableId) {
        this.iconRight = getResources().getDrawable(drawableId);

        final ImageView iconRightView = (ImageView) findViewById(R.id.title_icon_right);
        iconRightView.setImageDrawable(iconRight);
        iconRightView.setVisibility(VISIBLE);
        iconRightView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (iconRightAction != null)
                    iconRightAction.run();
            }
        });
    }

    /**
     * iconRightView is assigned only in onFinishInflate, so this has to run after inflation
     * finishes.
     */
    public final void setIconRightVisibility(int visibility) {
        iconRightView.setVisibility(visibility);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();

        final ImageView iconLeftView = (ImageView) findViewById(R.id.title_icon_left);
        if (iconLeft != null)
            iconLeftView.setImageDrawable(iconLeft);
        iconLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Unwraps one ContextWrapper level to reach the hosting Activity and triggers its
                // back-press handling. If the context is still not an Activity after that, the
                // click does nothing.
                final Context context = getContext() instanceof Activity ? getContext()
                        : ((ContextWrapper) getContext()).getBaseContext();
                if (context instanceof Activity)
                    ((Activity) context).onBackPressed();
            }
        });

        iconRightView = (ImageView) findViewById(R.id.title_icon_right);
        if (iconRight != null) {
            iconRightView.setImageDrawable(iconRight);
            iconRightView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (iconRightAction != null)
                        iconRightAction.run();
                }
            });
        } else {
            // With no right icon from attributes the view is hidden; setIconRight makes it visible
            // again later.
            iconRightView.setVisibility(View.GONE);
        }


        captionView = (TextView) findViewById(R.id.title_caption);
        captionView.setText(caption);

        subCaptionView = (TextView) findViewById(R.id.title_sub_caption);
        setSubCaption(subCaption);

        // The underline stays only when the underline attribute is true, since it defaults to
        // false.
        if (!showUnderline)
            findViewById(R.id.title_underline).setVisibility(View.GONE);
    }

    private final void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ScreenTitle);

        // Index 0 is read as the caption, 1 and 2 as the left and right icons, 3 as the
        // subcaption, 4 as the underline flag and 5 as the promo flag.
        this.iconLeft = typedArray.getDrawable(1);
        this.iconRight = typedArray.getDrawable(2);
        this.caption = typedArray.getText(0);
        this.subCaption = typedArray.getText(3);
        this.showUnderline = typedArray.getBoolean(4, false);
        this.promoEnabled = typedArray.getBoolean(5, false);
        typedArray.recycle();

        // Inflating here, inside the constructor, means the title children already exist when
        // onFinishInflate looks them up.
        LayoutInflater.from(getContext()).inflate(R.layout.component_screen_title_with_subcaption, this);

        // Skipped in the layout editor preview. Otherwise the stored app variant key picks a color
        // scheme, and nothing changes when fromKey returns null.
        if (!isInEditMode() && promoEnabled) {
            final PersistentSettingsStore settingsStore = new PersistentSettingsStore(getContext());
            final PromoVariant promoVariant = PromoVariant.fromKey(settingsStore.getString(PersistentRegistryKeys.APP_VARIANT, (String) null));
            if (promoVariant != null) {
                switch (promoVariant) {
                    // This variant keeps the background transparent and instead tints the caption,
                    // the subcaption and the left icon with the variant's primary color.
                    case PZU:
                        findViewById(R.id.screen_title_root).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        ((TextView) findViewById(R.id.title_caption)).setTextColor(ContextCompat.getColor(getContext(), promoVariant.otherSettings.primaryColor));
                        ((TextView) findViewById(R.id.title_sub_caption)).setTextColor(ContextCompat.getColor(getContext(), promoVariant.otherSettings.primaryColor));
                        ((ImageView) findViewById(R.id.title_icon_left)).setColorFilter(ContextCompat.getColor(getContext(), promoVariant.otherSettings.primaryColor));
                        break;
                    // Every other variant paints the whole title background with its primary
                    // color.
                    default:
                        findViewById(R.id.screen_title_root).setBackgroundColor(ContextCompat.getColor(getContext(), promoVariant.otherSettings.primaryColor));
                        break;
                }
            }
        }
    }
}
