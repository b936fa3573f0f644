/*
 * Defines two point actions, sharing and creating a shortcut, each with a label and an icon
 * resource, and connects them to buttons. Choosing shortcut opens CreateShortcutActivity. Choosing
 * share runs a SharePointJob on the activity's job executor with a dialog. The job result is
 * turned into a plain-text send intent shown in a chooser. setup hides both buttons, binds share
 * only when sharing is enabled, always binds the shortcut button, and sets the layout's weight sum
 * to match.
 */
package com.welrira.ui.activity.search.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.SharePointJob;
import com.welrira.net.protocol.errors.ContentResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.JobCallback;
import com.welrira.ui.activity.misc.CreateShortcutActivity;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.AppConfig;

public enum SharePointOptions {
    SHARE(R.string.share, R.drawable.share_poi_details), SHORTCUT(R.string.create_shortcuts_details, R.drawable.shortcut_poi_details);

    private int textRes;
    private int iconRes;

    private SharePointOptions(int textRes, int iconRes) {
        this.textRes = textRes;
        this.iconRes = iconRes;
    }

    public final void perform(final Activity activity, final FavoriteLocation point) {
        switch (this) {
            case SHORTCUT:
                CreateShortcutActivity.start(activity, point);
                break;

            // The activity must be a BaseActivity with a core service. The job result is expected
            // to be a ContentResponse, whose content becomes the text and whose topic becomes the
            // subject.
            case SHARE:
                JobCallback callback = new JobCallback(activity) {
                    @Override
                    public void onResult(CancelableJob job, Object content) {
                        ContentResponse response = (ContentResponse) content;
                        Intent intent = new Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, response.getContent())
                                .putExtra(Intent.EXTRA_SUBJECT, response.getTopic());
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                    }
                };
                CancelableJob request = new SharePointJob(point);
                JobExecutor jobExecutor = ((BaseActivity)activity).getContextService().jobExecutor;
                jobExecutor.executeWithDialog(callback, request, ((BaseActivity)activity));

                break;
        }
    }

    public static void setup(final Activity activity, final FavoriteLocation point, Button shareBtn, Button shortcutsBtn, LinearLayout buttonLayout) {
        shareBtn.setVisibility(View.GONE);
        shortcutsBtn.setVisibility(View.GONE);

        // Weight sum starts at 2 and grows by one for each bound button: 4 when sharing is
        // enabled, 3 when it is not.
        int count = 2;
        if (AppConfig.shareEnabled) {
            bindButton(activity, point, SharePointOptions.SHARE, shareBtn);
            count++;
        }

        bindButton(activity, point, SharePointOptions.SHORTCUT, shortcutsBtn);
        count++;

        buttonLayout.setWeightSum(count);
    }

    /**
     * Sets the button's text and top icon from the option, makes it visible and runs the option's
     * perform on click.
     */
    private static void bindButton(final Activity activity, final FavoriteLocation point, final SharePointOptions option, Button button) {
        button.setText(option.textRes);
        button.setCompoundDrawablesWithIntrinsicBounds(0, option.iconRes, 0, 0);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.perform(activity, point);
            }
        });
    }
}
