/*
 * Shows a prompt message with the app name filled in. Both the continue action and the back key
 * start the MicroEmulator activity and close this screen.
 */
package com.welrira.services.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.FacebookAwareActivity;

import org.microemu.android.MicroEmulator;

public class NotificationActivity extends FacebookAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_message);
        
        String text = getString(R.string.notification_activity_prompt, getString(R.string.name));
        
        final TextView messageView = (TextView) findViewById(R.id.notificationMessage);
        messageView.setText(text);
    }

    private void openEmulator() {
        final Intent startMicroemulator = new Intent(this, MicroEmulator.class);
        startActivity(startMicroemulator);
        // finish removes this screen, so returning from the emulator does not show the prompt
        // again.
        finish();
    }

    public void onGoFurther(View view) {
        this.openEmulator();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the prompt; it leads into the emulator, just like the
        // continue action.
        this.openEmulator();
    }
}
