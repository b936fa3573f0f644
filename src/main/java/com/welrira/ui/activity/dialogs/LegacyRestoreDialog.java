/*
 * Reports whether restoring legacy data succeeded, choosing the title and HTML message strings
 * from the success argument. The message sits in a padded ScrollView so long text can scroll.
 * Pressing OK calls the host activity's legacyMigrationDialogAction before dismissing.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class LegacyRestoreDialog extends BaseDialog {

    /**
     * Set from the host activity in onAttach and used by the OK button.
     */
    private Listener listener;

    public interface Listener {
        void legacyMigrationDialogAction();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean success = getArguments().getBoolean("success");

        final ScrollView scrollView = new ScrollView(getActivity());
        // getDimension returns pixels as a float; the cast truncates it to whole pixels, used for
        // all four sides.
        final int padding = (int) getResources().getDimension(R.dimen.navi_padding_big);
        scrollView.setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(getActivity());
        // Parses the chosen resource as HTML so any markup in it is rendered rather than shown as
        // text.
        @SuppressWarnings("deprecation")
        final Spanned html = Html.fromHtml(getResources().getString(success
                ? R.string.legacy_data_restore_success_dialog_message
                : R.string.legacy_data_restore_fail_dialog_message));
        textView.setText(html);
        scrollView.addView(textView);

        return new AlertDialogBuilder(getActivity()).
                setTitle(getResources().getString(success
                        ? R.string.legacy_data_restore_success_dialog_title
                        : R.string.legacy_data_restore_fail_dialog_title)).
                setView(scrollView).
                setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is told first, and then the dialog closes.
                        listener.legacyMigrationDialogAction();
                        dialog.dismiss();
                    }
                }).
                setCancelable(false).
                create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Listener makes this cast throw ClassCastException.
        listener = (Listener) activity;
    }

    /**
     * Only the success flag is stored; all of the text comes from resources.
     */
    public static LegacyRestoreDialog newInstance(boolean success) {
        LegacyRestoreDialog instance = new LegacyRestoreDialog();

        Bundle arguments = new Bundle();
        arguments.putBoolean("success", success);

        instance.setArguments(arguments);
        return instance;
    }
}
