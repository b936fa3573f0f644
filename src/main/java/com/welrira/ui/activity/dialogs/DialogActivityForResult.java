/*
 * An activity that exists only to show an alert dialog and turn the pressed button into an
 * activity result. Callers use show, which packs a HashMap of optional title, HTML message and
 * button labels into an intent extra and starts the activity for a result. onCreate reads that
 * map, sets only the parts that are present and shows a non-cancelable dialog. Positive maps to
 * RESULT_OK and negative to RESULT_CANCELED, and either press finishes the activity.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.view.AlertDialogBuilder;

import java.util.HashMap;

/**
 * Activity presenting content of a dialog.
 * 
 */
public class DialogActivityForResult extends BaseActivity {
    
    /**
     * Dialog parameters. May contain keys: "key.title", "key.message", "key.positive_button",
     * "key.negative_button" - values should be Strings.
     */
    private HashMap<String, Object> params;
    
    /**
     * One listener serves both buttons and tells them apart by the which code. Any other code
     * falls through the switch without setting a result or finishing.
     */
    final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int w) {
            dialog.dismiss();

            switch (w) {
            case DialogInterface.BUTTON_POSITIVE:
                setResult(RESULT_OK);
                finish();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params extra is required; when show was not used, params is null and the reads
        // below throw NullPointerException.
        this.params = (HashMap<String, Object>) getIntent().getSerializableExtra("extra.dialog_params");
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // Not cancelable, so the activity only finishes through one of the buttons that were
        // configured.
        builder.setCancelable(false);
        final View view = View.inflate(this, R.layout.dialog_activity_for_result, null);
        builder.setView(view);
        TextView messageView = (TextView) view.findViewById(com.facebook.R.id.message);
        String title = (String) params.get("key.title");
        if (title != null) {
            builder.setTitle(title);
        }
        String message = (String) params.get("key.message");
        if (message != null) {
            // The message is interpreted as HTML, so markup such as bold tags renders and plain
            // text shows as is.
            messageView.setText(Html.fromHtml(message));
        }
        String positiveButton = (String) params.get("key.positive_button");
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, buttonListener);
        }
        String negativeButton = (String) params.get("key.negative_button");
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, buttonListener);
        }
        builder.show();
    }
    
    /**
     * The map is sent as a Serializable extra, so its values must be serializable. The caller
     * receives the outcome in onActivityResult under requestCode.
     */
    public static final void show(Activity activity, int requestCode, HashMap<String, Object> params) {
        Intent i = new Intent(activity, DialogActivityForResult.class);
        i.putExtra("extra.dialog_params", params);
        activity.startActivityForResult(i, requestCode);
    }
}
