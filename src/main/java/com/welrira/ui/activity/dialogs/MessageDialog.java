/*
 * Shows a message with an OK button and an optional promo variant handed to the builder. Both OK
 * and cancelling call the host activity's onDismissed, so the host learns of the close either way.
 * The activity must implement Listener.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public final class MessageDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        String title = getArguments().getString("title");
        // The variant key is stored only when a variant was given, so its absence means null here.
        PromoVariant variant = getArguments().containsKey("variant") ? PromoVariant.fromKey(getArguments().getString("variant")) : null;

        // A null or blank title falls back to the information string.
        if (Formatter.isBlank(title)) {
            title = getString(R.string.information);
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener();
                    }
                });

        return builder.createWithVariant(variant);
    }

    public static MessageDialog newInstance(String title, String message) {
        return newInstanceWithVariant(title, message, null);
    }

    public static MessageDialog newInstanceWithVariant(String title, String message, PromoVariant variant) {
        MessageDialog instance = new MessageDialog();

        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        arguments.putString("title", title);

        if (variant != null) {
            // Stored by key, which PromoVariant.fromKey maps back in onCreateDialog.
            arguments.putString("variant", variant.key);
        }

        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyListener();
    }

    private void notifyListener() {
        // Casts the current activity; a host that does not implement Listener makes the cast throw
        // ClassCastException.
        final Listener listener = (Listener) getActivity();
        listener.onDismissed();
    }

    public interface Listener {
        void onDismissed();
    }
}
