/*
 * Builds the what's-new dialog from an HTML string resource, replacing its placeholders for the
 * brand name, brand colour and app version before display. A second, optional rate text appears
 * only when AppConfig allows rating and its resource is not empty. Tapping that text hands this
 * dialog to RateClickListener, which uses its context. The single OK button just closes the
 * dialog.
 */
package com.welrira.ui.activity.menus.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public final class WhatsNewDialog extends BaseDialog {

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.whats_new_dialog_layout, null);
        final FragmentActivity activity = getActivity();
        final TextView content = (TextView) dialogLayout.findViewById(R.id.content);
        final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder
                .setTitle(R.string.whats_new_dialog_title)
                .setView(dialogLayout);

        String contentString = getResources().getString(R.string.whats_new_dialog_content);
        // Keeps only the RGB bits of the accent colour, written as six hex digits; for example
        // 0xFF3366CC becomes #3366CC. The same value fills the colour placeholder in both texts.
        String brandColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.navi_accented));
        PackageInfo pInfo = null;
        // Any failure to read the package info leaves pInfo null, and the version placeholder then
        // becomes an empty string.
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // ignore
        } catch (final RuntimeException e) {
            // ignore
        }

        String versionName = (pInfo != null) ? pInfo.versionName : "";
        contentString = contentString.replace("[brand_name]", getResources().getString(R.string.name));
        contentString = contentString.replace("[brand_color]", brandColor);
        contentString = contentString.replace("[version_name]", versionName);

        content.setText(Formatter.fromHtml(contentString));

        TextView appRate = (TextView) dialogLayout.findViewById(R.id.app_rate);
        String appRateContent = getString(R.string.whats_new_rate_content);
        // Without rating allowed or with an empty text, the view is set to GONE, so it takes no
        // space and has no click listener.
        if (AppConfig.rateAllowed && Formatter.isNotEmpty(appRateContent)) {
            appRateContent = appRateContent.replace("[brand_color]", brandColor);
            appRate.setText(Formatter.fromHtml(appRateContent));
            appRate.setOnClickListener(new RateClickListener(this));
        } else {
            appRate.setVisibility(View.GONE);
        }

        // A null listener means the button only dismisses the dialog.
        dialogBuilder.setPositiveButton(R.string.ok, null);

        return dialogBuilder.create();
    }

    public static WhatsNewDialog newInstance() {
        return new WhatsNewDialog();
    }
}
