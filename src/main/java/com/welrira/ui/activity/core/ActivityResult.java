/*
 * Groups an activity result's request code, result code and returned Intent into one object with
 * final fields.
 */
package com.welrira.ui.activity.core;

import android.content.Intent;

public final class ActivityResult {

    final int requestCode;
    final int resultCode;
    final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
