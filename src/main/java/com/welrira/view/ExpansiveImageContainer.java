/*
 * Sizes an image inside an inflated layout to the screen and orientation, and shows an optional
 * promo-variant logo over it. updateLayout runs at construction and on every configuration change.
 * It reads the display metrics from the hosting Activity, sets the image's size and margins, then
 * calls applyVariant. applyVariant looks up the stored app variant and either hides the logo or
 * sets its background, alpha and margin according to the styled logo type.
 */
package com.welrira.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;

public class ExpansiveImageContainer extends RelativeLayout {
    private final Context context;
    private final Resources resources;
    private final RelativeLayout.LayoutParams imageLayoutParams;
    private final ImageView variantLogo;
    private final RelativeLayout.LayoutParams variantLogoLayoutParams;
    private float imageHeight;
    private float imageWidth;
    private float marginBottom;
    private float marginLeft;
    private float marginRight;
    private float marginTop;
    private float screenHeight;
    private float screenWidth;
    /**
     * Set by updateLayout; applyVariant reads it to choose the logo's bottom margin.
     */
    private Orientation orientation;
    private final float portraitMarginHorizontal;
    private final float portraitMarginTop;
    private final float landscapeMarginTop;
    private final DisplayMetrics displayMetrics;
    private final VariantLogoType logoType;

    public ExpansiveImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.expansive_image_container, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VariantLogoType);
        // Unknown or missing names fall back to DEFAULT.
        this.logoType = VariantLogoType.fromName(ta.getString(0));
        ta.recycle();

        this.portraitMarginHorizontal = context.getResources().getDimension(R.dimen.image_portrait_margin_left_right);
        this.portraitMarginTop = context.getResources().getDimension(R.dimen.image_portrait_margin_top);
        this.landscapeMarginTop = context.getResources().getDimension(R.dimen.image_landscape_margin_top);
        this.displayMetrics = new DisplayMetrics();

        imageLayoutParams = (LayoutParams) this.findViewById(com.facebook.R.id.image).getLayoutParams();
        variantLogo = (ImageView) findViewById(R.id.variant_logo);
        variantLogoLayoutParams = (RelativeLayout.LayoutParams) variantLogo.getLayoutParams();

        // Runs here so that the image is sized before the first layout.
        updateLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        updateLayout();
    }

    private void updateLayout() {
        // Skipped in the layout editor, where there is no Activity to measure.
        if (this.isInEditMode()) {
            return;
        }

        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        screenWidth = this.displayMetrics.widthPixels;
        screenHeight = this.displayMetrics.heightPixels;
        final int orientation = this.context.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.orientation = Orientation.LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                this.orientation = Orientation.PORTRAIT;
                break;
            // Any orientation that is neither landscape nor portrait is treated as portrait.
            default:
                this.orientation = Orientation.PORTRAIT;
                break;
        }

        switch (this.orientation) {
            case PORTRAIT:
                // Negative side margins let the image extend past both edges of this container.
                marginLeft = -portraitMarginHorizontal;
                marginRight = -portraitMarginHorizontal;
                marginTop = portraitMarginTop;
                marginBottom = 0;
                imageWidth = screenWidth + (2 * portraitMarginHorizontal);
                // For example, a 1080px width with 24px margins gives 1128px wide and, at a 0.66
                // ratio, 744px high once truncated.
                imageHeight = imageWidth * 0.66f;
                break;
            case LANDSCAPE:
                marginLeft = 0;
                marginRight = 0;
                marginTop = landscapeMarginTop;
                marginBottom = 0;
                // In landscape the image fills the whole screen at the landscape top margin.
                imageWidth = screenWidth;
                imageHeight = screenHeight;
                break;
        }

        // The sizes are truncated toward zero when cast to pixels.
        imageLayoutParams.width = (int) imageWidth;
        imageLayoutParams.height = (int) imageHeight;
        imageLayoutParams.setMargins((int) marginLeft, (int) marginTop, (int) marginRight, (int) marginBottom);

        applyVariant();
    }

    /**
     * A variant that is missing or has a non-positive logo resource hides the logo and stops.
     */
    public final void applyVariant() {
        PersistentSettingsStore persistentSettingsStore = new PersistentSettingsStore(this.context);
        String promoVariantString = persistentSettingsStore.getString(PersistentRegistryKeys.APP_VARIANT);
        PromoVariant promoVariant = PromoVariant.fromKey(promoVariantString);

        if (promoVariant == null || promoVariant.resources.logo <= 0) {
            variantLogo.setVisibility(GONE);
            return;
        }

        variantLogo.setBackgroundResource(promoVariant.resources.logo);

        switch (logoType) {
            case SPLASH:
                // SPLASH only sets full opacity, leaving the logo's margin and visibility as they
                // are.
                variantLogo.getBackground().setAlpha(logoType.alpha);
                break;
            case DEFAULT:
                int marginBottom;
                if (this.orientation == Orientation.PORTRAIT) {
                    // The margin depends on the orientation, so this call depends on updateLayout
                    // having set orientation first.
                    marginBottom = (int) resources.getDimension(R.dimen.default_variant_logo_portrait_bottom_margin);
                } else {
                    marginBottom = (int) resources.getDimension(R.dimen.default_variant_logo_landscape_bottom_margin);
                }

                variantLogoLayoutParams.bottomMargin = marginBottom;
                variantLogo.setLayoutParams(variantLogoLayoutParams);
                variantLogo.getBackground().setAlpha(logoType.alpha);
                variantLogo.setVisibility(VISIBLE);
                break;
        }
    }

    private enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    private enum VariantLogoType {
        /**
         * The alpha values are on a 0 to 255 scale: 255 is opaque and 64 is about a quarter
         * opacity.
         */
        SPLASH(255, "splash"), DEFAULT(64, "default");

        private final int alpha;
        private final String assetName;

        private VariantLogoType(int alpha, String assetName) {
            this.alpha = alpha;
            this.assetName = assetName;
        }

        public static VariantLogoType fromName(String name) {
            for (VariantLogoType logoType : VariantLogoType.values()) {
                // Comparing with equals on the constant's own name means a null name never matches
                // and falls through to DEFAULT.
                if (logoType.assetName.equals(name)) {
                    return logoType;
                }
            }

            return VariantLogoType.DEFAULT;
        }
    }
}
