/*
 * Shows a roaming alert whose message, optional settings checkbox and buttons come from arguments
 * stored under "message". newInstance packs the enabled flag, message resource and registry key
 * into a RoamingDialogParams, and onCreateDialog and onDismiss each read them back. The checkbox
 * mirrors a boolean registry entry. The three buttons cancel, open a help web page or open the
 * roaming settings. Every dismissal sends ROAMING_HANDLED with the enabled flag and then notifies
 * the dialog host.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.core.IntentAction;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.SettingsOrigin;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.WebViewActivity;
import com.welrira.view.AlertDialogBuilder;

public final class RoamingDialog extends ManagedDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments exist only when the dialog was made by newInstance; without them
        // getArguments() returns null and this line throws.
        final RoamingDialogParams params = getArguments().getParcelable("message");

        View view = getActivity().getLayoutInflater().inflate(R.layout.roaming_dialog, null);
        TextView message = (TextView) view.findViewById(com.facebook.R.id.message);
        DialogViews.setLinkifiedText(message, getActivity().getString(params.index));

        CheckBox checkbox = (CheckBox) view.findViewById(com.facebook.R.id.checkbox);

        // With no key the checkbox is hidden. With a key, each toggle is written to the registry
        // at once, so the choice sticks even if the dialog is then cancelled.
        if (params.registryKey != null) {
            final DefaultSettingsStore registry = new DefaultSettingsStore(getActivity());

            checkbox.setChecked(registry.getBoolean(params.registryKey));
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    registry.putBoolean(params.registryKey, isChecked);
                }
            });
        }
        else {
            checkbox.setVisibility(View.GONE);
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.settings_menu_s_roaming_gprs).setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WebViewActivity.start(getActivity());
            }
        }).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RoamingListener.openRoamingSettings(getActivity());
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final RoamingDialogParams params = getArguments().getParcelable("message");

        // Runs on every dismissal, whichever way the dialog was closed.
        IntentAction.ROAMING_HANDLED.send(this.getActivity(), new SettingsOrigin(params.enabled));

        DialogHost host = getDialogHost();
        // The host may be absent. When it is present it hears onDismissed before
        // onDismissRequested, and both come ahead of the superclass dismissal.
        if (host != null) {
            host.onDismissed();
            host.onDismissRequested();
        }
        super.onDismiss(dialog);
    }

    public static RoamingDialog newInstance(boolean enabled, int messageRes, RegistryKeys key) {
        RoamingDialog dialog = new RoamingDialog();
        Bundle args = new Bundle();
        args.putParcelable("message", new RoamingDialogParams(enabled, messageRes, key));
        dialog.setArguments(args);

        return dialog;
    }

}
