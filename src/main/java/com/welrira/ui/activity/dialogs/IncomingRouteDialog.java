/*
 * Offers three actions for a received route, which call onSave, execute or onCancel on the
 * SaveCancelAction listener provided by ActionDialog. Each action first calls dismiss, which
 * broadcasts WEBTRIP_HANDLED with the route's sent time and the state of the don't-show checkbox.
 * The report therefore goes out before any action runs. The dialog cannot be cancelled, so it
 * closes through one of the actions.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.core.IntentAction;
import com.welrira.services.core.TimestampExtra;
import com.welrira.ui.controller.SaveCancelAction;
import com.welrira.view.AlertDialogBuilder;

import java.util.Date;

@SuppressLint("InflateParams")
public final class IncomingRouteDialog extends ActionDialog {
    /**
     * Argument keys; the sent time is stored as epoch milliseconds taken from Date.getTime.
     */
    private static final String EXTRA_ACTION_ID = "param.action_id";
    private static final String EXTRA_ROUTE_NAME = "param.route_name";
    private static final String EXTRA_ROUTE_SENT_TIME = "param.route_sent_time";

    /**
     * Set in onCreateDialog and read in dismiss, so dismiss must not run before the dialog view is
     * built.
     */
    private CheckBox dontShowCheckbox;

    public static IncomingRouteDialog newInstance(SaveCancelAction actionId, String routeName, Date sentTime) {
        final IncomingRouteDialog instance = new IncomingRouteDialog();
        final Bundle arguments = new Bundle();
        // actionId.id is what getActionId later returns to the superclass.
        arguments.putInt(EXTRA_ACTION_ID, actionId.id);
        arguments.putString(EXTRA_ROUTE_NAME, routeName);
        arguments.putLong(EXTRA_ROUTE_SENT_TIME, sentTime.getTime());
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    protected int getActionId() {
        return getArguments().getInt(EXTRA_ACTION_ID);
    }

    /**
     * Narrows the superclass listener; the cast fails if the registered listener is not a
     * SaveCancelAction.
     */
    protected SaveCancelAction getActionListener() {
        return (SaveCancelAction) super.getActionListener();
    }

    @Override
    public void dismiss() {
        // Reports the original sent time plus whether the user ticked don't-show, each time the
        // dialog is dismissed.
        IntentAction.WEBTRIP_HANDLED.send(getActivity(), new TimestampExtra(getArguments().getLong(EXTRA_ROUTE_SENT_TIME), dontShowCheckbox.isChecked()));
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.webplanner_trip, null);
        dontShowCheckbox = (CheckBox) root.findViewById(R.id.webtripDontShow);
        ((TextView) root.findViewById(R.id.route_name)).setText(getArguments().getString(EXTRA_ROUTE_NAME));
        setupMenuItem(root.findViewById(R.id.webplaner_item_0), R.drawable.navigate, R.string.save_email, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click does nothing and the dialog stays open; otherwise the
                // dialog is dismissed, and its report sent, before onSave runs.
                SaveCancelAction listener = getActionListener();
                if (listener != null) {
                    dismiss();
                    listener.onSave();
                }
            }
        });
        setupMenuItem(root.findViewById(R.id.webplaner_item_1), R.drawable.edit, R.string.show, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveCancelAction listener = getActionListener();
                if (listener != null) {
                    dismiss();
                    // Same pattern as save, but runs execute with the host activity.
                    listener.execute(getActivity());
                }
            }
        });
        setupMenuItem(root.findViewById(R.id.webplaner_item_2), R.drawable.back, R.string.user_points_s_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveCancelAction listener = getActionListener();
                if (listener != null) {
                    dismiss();
                    listener.onCancel();
                }
            }
        });
        // Opens a separate help alert on top without dismissing this dialog, so no WEBTRIP_HANDLED
        // report is sent.
        root.findViewById(R.id.hint_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialogBuilder(getActivity()).setTitle(R.string.help).setMessage(R.string.about_ct).setPositiveButton(R.string.ok, null).show();
            }
        });
        // Back presses and outside touches cannot close it; one of the three actions must be used.
        setCancelable(false);
        return new AlertDialogBuilder(getActivity())
                .setIcon(R.drawable.incoming_route)
                .setTitle(R.string.incoming_route)
                .setView(root)
                .create();
    }

    /**
     * Binds the label and icon and puts the same listener on both the row and its image button, so
     * tapping either one runs the action.
     */
    private static void setupMenuItem(View item, int iconId, int labelId, View.OnClickListener listener) {
        item.setOnClickListener(listener);
        ((TextView) item.findViewById(R.id.menu_field_label)).setText(labelId);
        final ImageButton button = (ImageButton) item.findViewById(R.id.menu_field_button);
        button.setImageResource(iconId);
        button.setOnClickListener(listener);
    }
}
