/*
 * Entry point for launcher shortcuts: flags the intent as coming from a shortcut, keeps the
 * favourite location from a later shortcut launch, and passes all extras to
 * ShortcutsHandlerActivity as its target intent.
 */
package com.welrira.ui.activity.misc;

import android.content.Intent;
import android.os.Bundle;

import com.welrira.ui.activity.core.SplashActivity;

public class ExternalShortcutsHandlerActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the splash logic already sees the flag.
        getIntent().putExtra("extra.from_shortcut", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().putExtra("shortcut.favoriteLocation",
                intent.getStringExtra("shortcut.favoriteLocation"));
    }

    @Override
    protected Intent getTargetIntent() {
        return new Intent(this, ShortcutsHandlerActivity.class).putExtras(getIntent().getExtras());
    }

}
