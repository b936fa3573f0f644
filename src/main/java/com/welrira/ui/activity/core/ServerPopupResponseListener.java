/*
 * Shows the server's reply to a popup answer sent by BaseActivity.sendServerPopupResponse, as a
 * linkified information dialog with an OK button.
 */
package com.welrira.ui.activity.core;

import android.content.DialogInterface;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.errors.PromptAnswerResponse;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

final class ServerPopupResponseListener extends BaseActivity.JobCallback {
    final BaseActivity baseActivity;

    ServerPopupResponseListener(final BaseActivity baseActivity) {
        // The qualified super call supplies the enclosing BaseActivity instance that the inner
        // JobCallback superclass requires.
        baseActivity.super();
        this.baseActivity = baseActivity;
    }

    @Override
    public final void onResult(CancelableJob job, Object entry) {
        final String message = ((PromptAnswerResponse)entry).getMessage();

        // Blank or missing replies show nothing; the cast assumes the job returns a
        // PromptAnswerResponse.
        if (Formatter.isNotBlank(message)) {
            new AlertDialogBuilder(baseActivity)
                    .setTitle(R.string.information)
                    .setView(DialogViews.createLinkifiedView(baseActivity, message, null))
                    .setPositiveButton(R.string.ok, (dialog, which) -> dismissDialog(dialog))
                    .show();
        }
    }

    /**
     * Closes the reply dialog when OK is pressed.
     */
    private static void dismissDialog(final DialogInterface dialog) {
        dialog.dismiss();
    }
}
