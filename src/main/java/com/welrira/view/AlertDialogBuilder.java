/*
 * Builds AlertDialogs and restyles them once they are shown. Every create method goes through
 * createDialog. When DeviceUtils.isSamsungAndroid7Plus() holds, createDialog builds a
 * ScrollFitDialog by copying the builder's hidden AlertParams into it through reflection;
 * otherwise it uses the platform builder. Each create method then attaches a DialogStyleListener.
 * Its onShow restyles framework views by id name on pre-Lollipop devices, and more of them in
 * legacy style. It then applies any requested button enabling and text colour. This styling runs
 * from the show listener because the views it looks up must already exist.
 */
package com.welrira.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.utils.DeviceUtils;
import com.welrira.utils.Formatter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Read by onShow to stretch each button to full width; the constructors always set it to
     * false.
     */
    private final boolean fullWidthButtons;
    /**
     * True only when the caller asked for legacy style and the device runs below Lollipop. It
     * gates the title, message, button and panel restyling in onShow.
     */
    private final boolean useLegacyStyle;

    public AlertDialogBuilder(Context context, boolean useLegacyStyle) {
        super(context);
        // On Lollipop and above the request is dropped: asking for legacy style on API 21 gives
        // false.
        this.useLegacyStyle = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && useLegacyStyle;
        fullWidthButtons = false;
    }

    public AlertDialogBuilder(Context context) {
        // Default: no legacy restyling.
        this(context, false);
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = createDialog();
        // The default listener carries button index 0 and colour 0. applyButtonEnabled and
        // applyButtonColor both skip those, so on Lollipop and above this listener changes
        // nothing.
        dialog.setOnShowListener(new DialogStyleListener(dialog.getContext().getResources()));
        return dialog;
    }

    /**
     * Picks how the dialog is constructed. The public create methods add the show listener
     * afterwards, so an override here keeps the styling.
     */
    protected AlertDialog createDialog() {
        return DeviceUtils.isSamsungAndroid7Plus() ? createFromInternalBuilder() : super.create();
    }

    /**
     * Does what AlertDialog.Builder.create() does, but with a ScrollFitDialog as the result. It
     * reads the builder's hidden P field (an AlertController.AlertParams) and applies it to the
     * new dialog's controller. It then copies the cancelable flag and the cancel, dismiss and key
     * listeners. Any of the caught reflection exceptions falls through to super.create().
     */
    private AlertDialog createFromInternalBuilder() {
        try {
            final Class<?> alertControllerClass = Class.forName("com.android.internal.app.AlertController");

            Class<?> alertParamsClass = null;
            // AlertParams is a nested class, so it is looked up among AlertController's declared
            // classes by its canonical name.
            for (Class<?> cls : alertControllerClass.getDeclaredClasses()) {
                if ("com.android.internal.app.AlertController.AlertParams".equals(cls.getCanonicalName())) {
                    alertParamsClass = cls;
                    break;
                }
            }
            if (alertParamsClass == null) {
                // Raising ClassNotFoundException sends a missing nested class to the same fallback
                // as the other reflection failures.
                throw new ClassNotFoundException("com.android.internal.app.AlertController.AlertParams");
            }

            // P field
            final Field mP_field = AlertDialog.Builder.class.getDeclaredField("P");
            // Each field's previous accessibility is saved and put back after the read, so the
            // change lasts only for that access.
            final boolean mP_field_accessible = mP_field.isAccessible();
            mP_field.setAccessible(true);
            final Object params = mP_field.get(this);
            mP_field.setAccessible(mP_field_accessible);

            final Field mContext_field = alertParamsClass.getDeclaredField("mContext");
            final boolean mContext_field_accessible = mContext_field.isAccessible();
            final Context context = (Context)mContext_field.get(params);
            mContext_field.setAccessible(mContext_field_accessible);
            // The dialog is built on the context held by the params, and takes the place of the
            // dialog super.create() would build.
            final AlertDialog dialog = new ScrollFitDialog(context);
            final Field mAlert_field = AlertDialog.class.getDeclaredField("mAlert");
            final boolean accessible_mAlert = mAlert_field.isAccessible();
            final Method apply_method = alertParamsClass.getDeclaredMethod("apply", alertControllerClass);
            final boolean apply_accessible = apply_method.isAccessible();
            mAlert_field.setAccessible(true);
            apply_method.setAccessible(true);
            // Applies the collected params to the new dialog's own AlertController, held in its
            // mAlert field. This step fills in title, message, buttons and content.
            apply_method.invoke(params, mAlert_field.get(dialog));
            apply_method.setAccessible(apply_accessible);
            mAlert_field.setAccessible(accessible_mAlert);
            // mCancelable field
            final Field mCancelable_field = alertParamsClass.getDeclaredField("mCancelable");
            final boolean mCancelable_field_accessible = mCancelable_field.isAccessible();
            mCancelable_field.setAccessible(true);
            // Cancelability and the listeners are copied one by one after apply, as the platform
            // create does.
            dialog.setCancelable(mCancelable_field.getBoolean(params));
            mCancelable_field.setAccessible(mCancelable_field_accessible);
            // mOnCancelListener field
            final Field mOnCancelListener_field = alertParamsClass.getDeclaredField("mOnCancelListener");
            final boolean mOnCancelListener_field_accessible = mOnCancelListener_field.isAccessible();
            mOnCancelListener_field.setAccessible(true);
            dialog.setOnCancelListener((DialogInterface.OnCancelListener) mOnCancelListener_field.get(params));
            mOnCancelListener_field.setAccessible(mOnCancelListener_field_accessible);
            // mOnDismissListener field
            final Field mOnDismissListener_field = alertParamsClass.getDeclaredField("mOnDismissListener");
            final boolean mOnDismissListener_field_accessible = mOnDismissListener_field.isAccessible();
            mOnDismissListener_field.setAccessible(true);
            dialog.setOnDismissListener((DialogInterface.OnDismissListener) mOnDismissListener_field.get(params));
            mOnDismissListener_field.setAccessible(mOnDismissListener_field_accessible);
            // mOnKeyListener field
            final Field mOnKeyListener_field = alertParamsClass.getDeclaredField("mOnKeyListener");
            final boolean mOnKeyListener_field_accessible = mOnKeyListener_field.isAccessible();
            mOnKeyListener_field.setAccessible(true);
            final DialogInterface.OnKeyListener listener = (DialogInterface.OnKeyListener) mOnKeyListener_field.get(params);
            mOnKeyListener_field.setAccessible(mOnKeyListener_field_accessible);
            // Only the key listener is guarded: the cancel and dismiss listeners are set even when
            // null.
            if (listener != null) {
                dialog.setOnKeyListener(listener);
            }
            return dialog;
        } catch (ClassNotFoundException e) {
            AlertDialogBuilder.class.getSimpleName();
        } catch (NoSuchFieldException e) {
            AlertDialogBuilder.class.getSimpleName();
        } catch (IllegalAccessException e) {
            AlertDialogBuilder.class.getSimpleName();
        } catch (NoSuchMethodException e) {
            AlertDialogBuilder.class.getSimpleName();
        } catch (InvocationTargetException e) {
            AlertDialogBuilder.class.getSimpleName();
        }
        // Reached only after one of the caught exceptions. It builds the plain platform dialog
        // from the same builder state.
        return super.create();
    }

    @SuppressWarnings("unused")
    public final AlertDialog createWithEnabledButtons(final boolean enabled, final int ... buttonIndexes) {
        final AlertDialog dialog = createDialog();
        dialog.setOnShowListener(new DialogStyleListener(dialog.getContext().getResources(), enabled,
                buttonIndexes));
        return dialog;
    }

    /**
     * Colours the text of all three buttons with the variant's primaryColor resource, resolved
     * through the builder's context. A null variant gives the plain create() result. A
     * primaryColor of 0 leaves colours alone, because applyButtonColor skips 0.
     */
    public final AlertDialog createWithVariant(final PromoVariant promoVariant) {
        final AlertDialog dialog = createDialog();
        if (promoVariant != null) {
            final int buttonTextColorRes = promoVariant.otherSettings.primaryColor;
            dialog.setOnShowListener(new DialogStyleListener(dialog.getContext().getResources(), buttonTextColorRes));
        } else {
            return create();
        }
        return dialog;
    }

    /**
     * Holds one dialog's styling choices and applies them in onShow. A colour of 0 means no
     * recolouring, and button index entries of 0 are ignored.
     */
    private final class DialogStyleListener implements DialogInterface.OnShowListener {
        private final Resources resources;
        private final int[] buttonIndexes;
        private final boolean enabled;
        private final int buttonTextColorRes;

        DialogStyleListener(Resources resources) {
            // Default styling only: the single index 0 makes the enabled step do nothing, and
            // colour 0 turns off recolouring.
            this(resources, true, 0);
        }

        DialogStyleListener(Resources resources, int buttonTextColorRes) {
            // Recolouring only; the enabled state is left untouched for the same reason.
            this(resources, buttonTextColorRes, true, 0);
        }

        @SuppressWarnings("SameParameterValue")
        DialogStyleListener(Resources resources, boolean enabled, int... buttonIndexes) {
            this(resources, 0, enabled, buttonIndexes);
        }

        private DialogStyleListener(final Resources resources, final int buttonTextColorRes, final boolean enabled,
                                    final int... buttonIndexes) {
            this.resources = resources;
            this.buttonIndexes = buttonIndexes;
            this.enabled = enabled;
            this.buttonTextColorRes = buttonTextColorRes;
        }

        @Override
        public final void onShow(DialogInterface dialog) {
            if (dialog instanceof Dialog) {
                final Dialog dialogBase = (Dialog) dialog;
                // Framework views are looked up by their android id names only below Lollipop.
                // From Lollipop on, only the enabled and colour steps run.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // findSystemView returns null for an unknown id, so each step checks before
                    // styling.
                    View title = findSystemView(dialogBase, "titleDivider");
                    if (title != null) {
                        title.setBackgroundColor(resources.getColor(R.color.navi_default));
                    }
                    title = findSystemView(dialogBase, "titleDividerTop");
                    if (title != null) {
                        title.setVisibility(View.INVISIBLE);
                    }

                    if (useLegacyStyle) {
                        View topPanelView = findSystemView(dialogBase, "topPanel");
                        View alertTitleView = findSystemView(dialogBase, "alertTitle");
                        if (alertTitleView instanceof TextView) {
                            final TextView alertTitle = (TextView) alertTitleView;
                            CharSequence titleText = alertTitle.getText();
                            // With no title text, the whole title panel is hidden rather than
                            // shown as an empty bar.
                            if (titleText == null || titleText.length() == 0) {
                                if (topPanelView != null) {
                                    topPanelView.setVisibility(View.GONE);
                                }
                            } else {
                                alertTitle.setTextColor(resources.getColor(R.color.navi_default));
                                alertTitle.setTextSize(getScaledTextSize());
                                applyBackground(topPanelView, R.drawable.navi_dlg_background);
                            }
                        } else {
                            applyBackground(topPanelView, R.drawable.navi_dlg_background);
                        }

                        View messageView = findSystemView(dialogBase, "message");
                        if (messageView instanceof TextView) {
                            final TextView message = (TextView) messageView;
                            message.setTextColor(resources.getColor(R.color.navi_dlg_text));
                            message.setTextSize(getScaledTextSize());
                        }

                        View buttonPanel = findSystemView(dialogBase, "buttonPanel");
                        // The button panel is made transparent; each button's own parent and the
                        // button itself get backgrounds in the loop below.
                        applyBackground(buttonPanel, R.color.transparent);

                        if (dialogBase instanceof AlertDialog) {
                            final AlertDialog alertDialog = (AlertDialog) dialogBase;
                            //Button: POSITIVE, NEGATIVE, NEUTRAL
                            final Button dialogButtons[] = {
                                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE),
                                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE),
                                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                            };

                            // Buttons are handled in positive, negative, neutral order.
                            // firstButtonFound is overwritten on every non-null button, so it
                            // records whether the previous button had text. With "OK" and
                            // "Cancel", OK gets the _single selector, and Cancel gets the plain
                            // selector because OK had text.
                            int maxButtonHeight = 0;
                            boolean firstButtonFound = false;
                            for (int i = 0; i < dialogButtons.length; i++) {
                                Button actButton = dialogButtons[i];
                                if (actButton != null) {
                                    applyBackground((View) actButton.getParent(), R.drawable.navi_alert_dialog_button_background_single);

                                    final int backgroundId = firstButtonFound ? R.drawable.navi_alert_dlg_background_selector : R.drawable.navi_alert_dlg_background_selector_single;
                                    actButton.setBackgroundResource(backgroundId);
                                    actButton.setTextColor(resources.getColorStateList(R.color.navi_button_text_color_selector_transparent));
                                    // Converts the small font dimension from pixels by dividing by
                                    // density, and setTextSize(float) reads the result as sp. For
                                    // example, 24px at density 2.0 gives 12.
                                    actButton.setTextSize(resources.getDimension(R.dimen.font_size_small)
                                            / resources.getDisplayMetrics().density);

                                    firstButtonFound = Formatter.isNotEmpty(actButton.getText());
                                    maxButtonHeight = Math.max(maxButtonHeight, actButton.getHeight());
                                }
                            }
                            // Sets every button to the tallest height. If no button has been laid
                            // out yet, every height is 0 and nothing is resized.
                            if (maxButtonHeight > 0) {
                                for (int i = 0; i < dialogButtons.length; i++) {
                                    Button actButton = dialogButtons[i];
                                    if (actButton != null) {
                                        actButton.setHeight(maxButtonHeight);
                                    }
                                }
                            }
                            if (fullWidthButtons) {
                                for (int i = 0; i < dialogButtons.length; i++) {
                                    Button actButton = dialogButtons[i];
                                    if (actButton != null) {
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actButton.getLayoutParams();
                                        // Keeps each button's height but gives it new full-width
                                        // LinearLayout params.
                                        actButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutParams.height));
                                    }
                                }
                            }
                        }

                        View contentPanel = findSystemView(dialogBase, "contentPanel");
                        applyBackground(contentPanel, R.drawable.navi_dlg_background);

                        final ViewParent parentView = contentPanel != null ? contentPanel.getParent() : null;
                        if (parentView instanceof ViewGroup) {
                            final ViewGroup parentVG = (ViewGroup) parentView;
                            // Searches contentPanel's parent and its descendants for a view tagged
                            // with the navi_dialog_builder_place_for_view_tag string. That view's
                            // grandparent is then treated as the frame around the custom content.
                            final View placeForView = parentVG.findViewWithTag(resources.getString(R.string.navi_dialog_builder_place_for_view_tag));
                            if (placeForView != null) {
                                ViewParent placeForViewParent = placeForView.getParent();
                                View mainLayout = placeForViewParent instanceof View ? (View) placeForViewParent.getParent() : null;
                                if (mainLayout instanceof FrameLayout) {
                                    try {
                                        FrameLayout frame = (FrameLayout) mainLayout;
                                        // The cast assumes the frame's params are LinearLayout
                                        // params; any exception here only skips the margin reset.
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame.getLayoutParams();
                                        params.setMargins(0, 0, 0, 0);
                                        frame.setLayoutParams(params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (mainLayout != null) {
                                    mainLayout.setBackgroundResource(R.drawable.navi_dlg_background);
                                    mainLayout.setPadding(0, 0, 0, 0);
                                }
                            }
                        }

                        final View icon = findSystemView(dialogBase, "icon");
                        if (icon != null) {
                            icon.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs on every API level, after any legacy styling.
                applyButtonEnabled((AlertDialog) dialog);
                applyButtonColor((AlertDialog) dialog);
            }
        }

        private void applyButtonColor(AlertDialog dialog) {
            if (buttonTextColorRes != 0) {
                // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3, so the
                // loop visits each of the three buttons once. The colour is resolved through the
                // outer builder's getContext().
                for (int i = AlertDialog.BUTTON_POSITIVE; i >= AlertDialog.BUTTON_NEUTRAL; i--) {
                    (dialog.getButton(i)).setTextColor(ContextCompat.getColor(getContext(), buttonTextColorRes));
                }
            }
        }

        private void applyButtonEnabled(AlertDialog dialog) {
            // Each non-zero entry is an AlertDialog.BUTTON_* constant, so the default {0} changes
            // nothing.
            for (int buttonIndex : buttonIndexes) {
                if (buttonIndex != 0) {
                    (dialog.getButton(buttonIndex)).setEnabled(enabled);
                }
            }
        }

        private View findSystemView(Dialog dialog, String id) {
            // getIdentifier returns 0 when the android package has no id of that name; that case
            // maps to null.
            final int identifier = resources.getIdentifier(id, "id", "android");
            return identifier != 0 ? dialog.findViewById(identifier) : null;
        }

        private float getScaledTextSize() {
            // Converts the default font dimension from pixels to a value setTextSize(float) reads
            // as sp. For example, 27px at density 1.5 gives 18.
            return resources.getDimension(R.dimen.font_size_default) / resources.getDisplayMetrics().density;
        }

        private void applyBackground(@Nullable View view, @DrawableRes int resourceId) {
            if (view != null) {
                view.setBackgroundResource(resourceId);
                // Padding is zeroed after the background is set, so the new drawable leaves no
                // inset.
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public AlertDialog.Builder setView (View view) {
        // An EditText passed directly is forced to a single line; any other view passes through
        // unchanged.
        if( view instanceof EditText ) {
            ((EditText)view).setSingleLine( true );
        }
        return super.setView( view );
    }

    @SuppressWarnings("static")
    @SuppressLint("InflateParams")
    public static AlertDialog createProgressDialog(Activity activity, String message) {
        // Inflated without a parent, so the dialog supplies the layout container.
        View view = activity.getLayoutInflater().inflate(R.layout.progress, null);
        TextView messageView = (TextView) view.findViewById(R.id.progress_message);
        if (Formatter.isNotEmpty((CharSequence) message)) messageView.setText(message);
        // The message view is shown only when Formatter.isNotEmpty accepts the message; otherwise
        // it is removed from layout.
        messageView.setVisibility(Formatter.isNotEmpty((CharSequence) message) ? View.VISIBLE : View.GONE);
        // Goes through the default create(), so this dialog also gets the default show listener.
        return new AlertDialogBuilder(activity).setView(view).create();
    }
}
