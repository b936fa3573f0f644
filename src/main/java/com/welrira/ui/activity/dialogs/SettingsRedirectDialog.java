/*
 * Information dialog that shows a linkified message. When newInstance got a target intent, it also
 * offers a button that hands that intent back to the hosting activity through
 * SettingsRedirectListener. Whether the intent key is present in the arguments decides between
 * that two-button form and a single OK button.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class SettingsRedirectDialog extends BaseDialog {
    private SettingsRedirectListener listener;

    public static SettingsRedirectDialog newInstance(String redirectTitle, Intent targetIntent) {
        Bundle args = new Bundle();
        args.putString("param.extra", redirectTitle);
        // A null intent is left out, so containsKey below chooses the OK-only form.
        if (targetIntent != null) {
            args.putParcelable("param.intent", targetIntent);
        }
        SettingsRedirectDialog dialog = new SettingsRedirectDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String extras = this.getArguments().getString("param.extra");
        AlertDialogBuilder builder = new AlertDialogBuilder(this.getActivity());
        if (this.getArguments().containsKey("param.intent")) {
            builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialogInterface, int n) {
                    // The stored intent is passed back rather than started here; starting it is up
                    // to the listener.
                    SettingsRedirectDialog.this.listener.onSettingsRequested((Intent) SettingsRedirectDialog.this.getArguments().getParcelable("param.intent"));
                }
            });
            // Because the settings button takes the positive slot, OK moves to the neutral button.
            builder.setNeutralButton(R.string.ok, null);
        } else {
            builder.setPositiveButton(R.string.ok, null);
        }
        builder.setTitle(R.string.information).setView(DialogViews.createLinkifiedView(this.getActivity(), extras, null));
        return builder.create();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement SettingsRedirectListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (SettingsRedirectListener) activity;
    }

    public interface SettingsRedirectListener {
        public void onSettingsRequested(Intent intent);
    }

}
