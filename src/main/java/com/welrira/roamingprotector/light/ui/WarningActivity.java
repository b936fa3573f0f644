/*
 * Displays a caller-supplied message in a dialog hosted by an otherwise empty activity. show()
 * puts the text into the launching intent, onCreate reads it back under the same extra key and
 * builds the dialog, and dismissing the dialog ends the activity.
 */
package com.welrira.roamingprotector.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

/**
 * Shows the roaming protector's data usage warning over whatever is on screen. The protector
 * service starts it, so it runs in a task of its own and closes with its dialog.
 */
public class WarningActivity extends Activity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start this activity;
     * CLEAR_TOP removes any activities above an existing instance of it in its task.
     */
    public static void show(Context context, String message) {
        context.startActivity(new Intent(context, WarningActivity.class)
                .putExtra("extra.message", message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialogBuilder(this)
                .setTitle(R.string.roaming_protector)
                .setMessage(getIntent().getStringExtra("extra.message"))
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on every dismissal, whether from OK or from back, keeps an
                        // empty activity from staying on screen once the dialog is gone.
                        finish();
                    }
                })
                .show();
    }
}
