/*
 * Hosts one settings dialog at a time on behalf of another screen. launch packs a typed Object[]
 * into extras named key.extra_data_0 onward, sets the dialog type's name as the intent action, and
 * starts this activity for result. Once the service binds, the action is turned back into a
 * SettingsDialogHelper and the matching dialog is shown under the tag "dialog", unless such a
 * fragment already exists. Dialogs report back through onResult, which builds a result Intent with
 * the same action and any values, sets RESULT_OK and finishes. Types that have no case here finish
 * at once.
 */
package com.welrira.ui.activity.menus.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welrira.Orange.R;
import com.welrira.light.DimOverrideDialog;
import com.welrira.services.context.ContextService;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.InfoDialog;
import com.welrira.ui.activity.dialogs.SeekBarEditDialog;
import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.dialogs.DateTimePickerDialog;
import com.welrira.ui.activity.menus.settings.dialogs.FlagSelectionDialog;
import com.welrira.ui.components.LinesSelectionDialog;
import com.welrira.view.AlertDialogBuilder;

/** A launcher for several types of DialogFragments */
public class SettingsDialogLauncherActivity extends BaseActivity implements SettingsDialogCallback {

    @Override
    public final void onResult(SettingsDialogHelper dialog, Object[] data) {
        // The result carries the dialog's name as its action, so the caller can tell which dialog
        // answered.
        Intent result = new Intent();
        result.setAction(dialog.name());

        // RESULT_OK is set for every dialog type, including types that add no extras.
        setResult(RESULT_OK, result);

        // Only the date/time, line and fuel types add values; every other type returns just the
        // action.
        switch (dialog) {
            case DIALOG_PLANNER_SETTINGS_DATE_TIME:
                // data[0] must be a Long and data[1] an Integer. They are unboxed, so a null
                // element throws NullPointerException and a wrong type throws ClassCastException.
                result.putExtra("key.extra_data_0", (Long) data[0]);
                result.putExtra("key.extra_data_1", (Integer) data[1]);
                break;
            case DIALOG_PLANNER_PUBLIC_PREFER_LINES:
            case DIALOG_PLANNER_PUBLIC_AVOID_LINES:
                result.putExtra("key.extra_data_0", (String) data[0]);
                break;
            case DIALOG_SETTINGS_FUEL_MIN_CONSUMPTION:
            case DIALOG_SETTINGS_FUEL_MAX_CONSUMPTION:
            case DIALOG_SETTINGS_FUEL_HWS_CONSUMPTION:
                // Fuel dialogs may pass null data; the result then holds only the action, with no
                // value extra.
                if (data != null) {
                    result.putExtra("key.extra_data_0", (Float) data[0]);
                }
                break;
        }

        finish();
    }

    @Override
    public boolean shouldFinishActivity() {
        // Returns true in every case.
        return true;
    }

    @Override
    protected void onServiceBound(boolean isInitialized, ContextService contextService) {
        super.onServiceBound(isInitialized, contextService);

        // valueOf throws IllegalArgumentException for an action that names no constant, and
        // NullPointerException when the action is null.
        final SettingsDialogHelper dialogHelper = SettingsDialogHelper.valueOf(getIntent().getAction());
        // Binding can happen more than once, for example after recreation restores fragments.
        // Checking both tags keeps a second copy of the dialog from being shown.
        if (getSupportFragmentManager().findFragmentByTag("dialog") == null && getSupportFragmentManager().findFragmentByTag("cleanup_dialog") == null) {

            switch (dialogHelper) {
                case DIALOG_PLANNER_SETTINGS_DATE_TIME:
                        // The date/time, line and cleanup dialogs are only shown while the
                        // activity is resumed; otherwise nothing appears and the activity stays
                        // open.
                        if (getResumed()) {
                            // Reads the long and int that launch stored from data[0] and data[1].
                            DateTimePickerDialog.newInstance(
                                    getIntent().getExtras().getLong("key.extra_data_0"),
                                    getIntent().getExtras().getInt("key.extra_data_1")).show(getSupportFragmentManager(), "dialog");
                        }
                    break;
                case DIALOG_PLANNER_PUBLIC_PREFER_LINES:
                case DIALOG_PLANNER_PUBLIC_AVOID_LINES:
                    if (getResumed()) {
                        // Reads the four extras that launch stores for the line types, in the same
                        // order: String, int, int, String.
                        LinesSelectionDialog.newInstance(
                                getIntent().getExtras().getString("key.extra_data_0"),
                                getIntent().getExtras().getInt("key.extra_data_1"),
                                getIntent().getExtras().getInt("key.extra_data_2"),
                                getIntent().getExtras().getString("key.extra_data_3")).show(getSupportFragmentManager(), "dialog");
                    }
                    break;
                case DIALOG_SETTINGS_FUEL_MIN_CONSUMPTION:
                case DIALOG_SETTINGS_FUEL_MAX_CONSUMPTION:
                case DIALOG_SETTINGS_FUEL_HWS_CONSUMPTION:
                    // Fuel dialogs are shown whether or not the activity is resumed, and they also
                    // receive the dialog type itself along with the six extras.
                    SeekBarEditDialog.newInstance(
                            dialogHelper,
                            getIntent().getExtras().getFloat("key.extra_data_0"),
                            getIntent().getExtras().getString("key.extra_data_1"),
                            getIntent().getExtras().getFloat("key.extra_data_2"),
                            getIntent().getExtras().getInt("key.extra_data_3"),
                            getIntent().getExtras().getInt("key.extra_data_4"),
                            getIntent().getExtras().getString("key.extra_data_5")).show(getSupportFragmentManager(), "dialog");
                    break;
                case DIALOG_SETTINGS_CLEANUP:
                    if (getResumed()) {
                        // Passes true when at least one user location is currently flagged.
                        FlagSelectionDialog.newInstance(!(getContextService().settingsManager.userLocations.getFlagged().isEmpty())).show(getSupportFragmentManager(), "dialog");
                    }
                    break;
                case DIALOG_SETTINGS_BACKLIGHT_SETTINGS_OVERRIDE:
                    // Resolves the registry key from the name string that launch stored as
                    // data[0]; isDimDay comes from data[1].
                    final RegistryKeys dimSettingKey = RegistryKeys.fromName(this, getIntent().getExtras().getString("key.extra_data_0"));
                    final boolean isDimDay = getIntent().getExtras().getBoolean("key.extra_data_1");

                    new DimOverrideDialog(this);
                    // Both listeners get the same key and day flag, one for the enable choice and
                    // one for the disable choice.
                    DimOverrideDialog.showOverrideDialog(this,
                            true,
                            new RegistryKeyEnableClickListener(this, isDimDay, dimSettingKey),
                            new RegistryKeyDisableClickListener(this, isDimDay, dimSettingKey));
                    break;
                case DIALOG_SETTINGS_BACKLIGHT_SETTINGS_OVERRIDE_OLD:
                    final RegistryKeys legacyDimKey = RegistryKeys.fromName(this, getIntent().getExtras().getString("key.extra_data_0"));
                    new DimOverrideDialog(this);
                    // The legacy variant is a non-cancelable dialog with only an OK button, so the
                    // confirm listener is the only way out of it.
                    DialogInterface.OnClickListener l = new RegistryKeyConfirmClickListener(this, legacyDimKey);
                    new AlertDialogBuilder(this)
                            .setMessage(R.string.backlight_settings_override_legacy)
                            .setPositiveButton(R.string.ok, l)
                            .setCancelable(false)
                            .show();
                    break;
                case DIALOG_SIMPLE_INFO:
                    // Shows the two strings that launch stored from data[0] and data[1].
                    InfoDialog.newInstance(
                            getIntent().getExtras().getString("key.extra_data_0"),
                            getIntent().getExtras().getString("key.extra_data_1")).show(getSupportFragmentManager(), "dialog");
                    break;
                default:
                    // Any other type has no dialog here. The activity closes at once without
                    // calling setResult, so the caller receives the default RESULT_CANCELED.
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        // Returns from the brightness permission request are consumed by the permissions
        // controller; only results it does not handle reach the base class.
        if (!getPermissionsController().handleBrightnessRequest(requestCode)) {
            super.onActivityResultPostService(requestCode, resultCode, data);
        }
    }

    /**
     * data must match the type. For example, a fuel type needs six entries (Float, String, Float,
     * Integer, Integer, String), stored as key.extra_data_0 to key.extra_data_5. Too few entries
     * throw ArrayIndexOutOfBoundsException.
     */
    public static void launch(final Activity activity, SettingsDialogHelper type, Object[] data) {
        Intent intent = new Intent(activity, SettingsDialogLauncherActivity.class);
        intent.setAction(type.name());

        // Types with no case here, such as cleanup, add no extras, so data is never read for them
        // and may be null.
        switch (type) {
            case DIALOG_PLANNER_SETTINGS_DATE_TIME:
                intent.putExtra("key.extra_data_0", (Long) data[0]);
                intent.putExtra("key.extra_data_1", (Integer) data[1]);
                break;
            case DIALOG_PLANNER_PUBLIC_PREFER_LINES:
            case DIALOG_PLANNER_PUBLIC_AVOID_LINES:
                intent.putExtra("key.extra_data_0", (String) data[0]);
                intent.putExtra("key.extra_data_1", (Integer) data[1]);
                intent.putExtra("key.extra_data_2", (Integer) data[2]);
                intent.putExtra("key.extra_data_3", (String) data[3]);
                break;
            case DIALOG_SETTINGS_FUEL_MIN_CONSUMPTION:
            case DIALOG_SETTINGS_FUEL_MAX_CONSUMPTION:
            case DIALOG_SETTINGS_FUEL_HWS_CONSUMPTION:
                intent.putExtra("key.extra_data_0", (Float) data[0]);
                intent.putExtra("key.extra_data_1", (String) data[1]);
                intent.putExtra("key.extra_data_2", (Float) data[2]);
                intent.putExtra("key.extra_data_3", (Integer) data[3]);
                intent.putExtra("key.extra_data_4", (Integer) data[4]);
                intent.putExtra("key.extra_data_5", (String) data[5]);
                break;
            case DIALOG_SETTINGS_BACKLIGHT_SETTINGS_OVERRIDE:
                intent.putExtra("key.extra_data_0", (String) data[0]);
                intent.putExtra("key.extra_data_1", (Boolean) data[1]);
                break;
            case DIALOG_SETTINGS_BACKLIGHT_SETTINGS_OVERRIDE_OLD:
                intent.putExtra("key.extra_data_0", (String) data[0]);
                break;
            case DIALOG_SIMPLE_INFO:
                intent.putExtra("key.extra_data_0", (String) data[0]);
                intent.putExtra("key.extra_data_1", (String) data[1]);
                break;
        }
        // Every type uses request code 1; the caller tells the dialogs apart by the action on the
        // result.
        activity.startActivityForResult(intent, 1);
    }
}
