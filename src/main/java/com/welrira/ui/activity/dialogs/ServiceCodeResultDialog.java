/*
 * Shows a service code result message with a single OK button, and the user cannot cancel it.
 * newInstance stores the message, an optional action code and an info URL. onCreateDialog reads
 * them back and, on OK, passes the action and URL to the DialogResultListener that onAttach takes
 * from the host's getResultListener. Attaching to an activity that is not a ServiceCodeHost throws
 * IllegalStateException.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.ServiceCodeActions;
import com.welrira.view.AlertDialogBuilder;

public class ServiceCodeResultDialog extends BaseDialog {

    public static ServiceCodeResultDialog newInstance(String message, Integer action, String url) {
        Bundle args = new Bundle();
        ServiceCodeResultDialog dialog = new ServiceCodeResultDialog();
        args.putString(ARG_MESSAGE, message);
        // The action is stored only when it is present, so a missing action can be told apart from
        // every int value.
        if (action != null) {
            args.putInt(ARG_ACTION, action);
        }
        args.putString(ARG_INFO_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String message = getArguments().getString(ARG_MESSAGE);
        final String infoUrl = getArguments().getString(ARG_INFO_URL);
        // containsKey brings back the null given to newInstance; without this check, getInt would
        // turn a missing action into 0.
        final Integer action = getArguments().containsKey(ARG_ACTION) ? Integer.valueOf(getArguments().getInt(ARG_ACTION)) : null;

        // Both the fragment and the built dialog are made non-cancelable, which leaves OK as the
        // only way out.
        this.setCancelable(false);

        return new AlertDialogBuilder(this.getContext())
                .setTitle(R.string.information)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAction(action, infoUrl);
                    }
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof ServiceCodeActions.ServiceCodeHost)) {
            throw new IllegalStateException(String.format("%s cannot be attached to activity that does not implement %s interface", ServiceCodeResultDialog.class.getSimpleName(), ServiceCodeActions.ServiceCodeHost.class.getCanonicalName()));
        }

        // The listener comes from the host's getResultListener, not from the activity
        // itself.
        listener = ((ServiceCodeActions.ServiceCodeHost) activity).getResultListener();
    }

    private static final String ARG_MESSAGE = "arg.message";
    private static final String ARG_ACTION = "arg.action";
    private static final String ARG_INFO_URL = "arg.info.url";

    /**
     * This is the listener obtained from the host's getResultListener, and the OK button calls it.
     */
    private DialogResultListener listener;

    public interface DialogResultListener {
        void onAction(Integer action, String url);
    }
}
