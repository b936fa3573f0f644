/*
 * Click handler for one parking payment option row. If some activity handles the option's action,
 * it starts that action with the option's URL; otherwise it opens the option's market URL with a
 * VIEW intent. In both cases it then dismisses the dialog.
 */
package com.welrira.ui.activity.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OperatorClickListener implements View.OnClickListener {
    final ParkingPaymentDialog dialog;

    final ParkingPaymentOption option;

    OperatorClickListener(ParkingPaymentDialog dialog, ParkingPaymentOption option) {
        this.dialog = dialog;
        this.option = option;
    }

    @Override
    public final void onClick(View view) {
        String intentName = this.option.method.action;
        if (this.dialog.isIntentHandled(intentName)) {
            Intent intent = new Intent(intentName);
            intent.setData(Uri.parse(this.option.method.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.dialog.startActivity(intent);
        } else {
            this.dialog.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.option.price.marketUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // This goes through ParkingPaymentDialog.dismiss, which reports the stored force-close
        // flag to the listener.
        this.dialog.dismiss();
    }
}
