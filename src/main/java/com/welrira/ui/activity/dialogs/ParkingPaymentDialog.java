/*
 * Lists parking payment operators from a ParkingPaymentData argument as clickable rows and tells
 * the hosting activity through ParkingPaymentListener when the dialog closes. Each row is wired to
 * an OperatorClickListener, which uses isIntentHandled to decide between launching the operator's
 * app and opening its market page, then calls dismiss. dismiss reports the stored force-close
 * flag, which newInstance sets to true. The cancel button and cancelling both report false. A
 * counter in DefaultSettingsStore makes the first three openings show the longer information text
 * and title.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.view.AlertDialogBuilder;

import java.util.Collections;
import java.util.List;

@SuppressLint(value={"ClickableViewAccessibility", "InflateParams"})
public final class ParkingPaymentDialog
extends BaseDialog {
    private ParkingPaymentListener listener;
    private LinearLayout buttonContainer;

    @Override
    public final void onAttach(Activity activity) {
        // The listener is cast before super.onAttach; the hosting activity must implement
        // ParkingPaymentListener or this throws ClassCastException.
        this.listener = (ParkingPaymentListener)activity;
        super.onAttach(activity);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.parking_payment_operators_layout, null);
        ParkingPaymentData paymentData = (ParkingPaymentData)this.getArguments().getParcelable("key.payment_data");
        this.buttonContainer = (LinearLayout)view.findViewById(R.id.links_container);
        TextView info1TextView = (TextView)view.findViewById(R.id.info_first);
        TextView info2TextView = (TextView)view.findViewById(R.id.info_second);
        View bottomMargin = view.findViewById(R.id.bottom_margin);
        DefaultSettingsStore settingsStore = new DefaultSettingsStore(this.getActivity());
        int info1Counter = settingsStore.getInt(RegistryKeys.OPS_INFO_COUNTER);
        // Counter values 0, 1 and 2 give the long info and are raised to 1, 2 and 3. From 3 on,
        // the short text is shown and the counter stays at 3.
        boolean showLongInfo = info1Counter < 3;
        if (showLongInfo) {
            settingsStore.putInt(RegistryKeys.OPS_INFO_COUNTER, info1Counter + 1);
        }
        // The second info line and the bottom margin are never shown
        // together.
        info2TextView.setVisibility(showLongInfo ? View.VISIBLE : View.GONE);
        bottomMargin.setVisibility(showLongInfo ? View.GONE : View.VISIBLE);
        info1TextView.setText(showLongInfo ? R.string.parking_payment_operators_info_first : R.string.parking_payment_click_op_topay);
        // A null paymentData leaves the container empty, so only the info texts and the cancel
        // button remain.
        if (paymentData != null) {
            for (ParkingPaymentOption option : Collections.unmodifiableCollection(paymentData.options)) {
                View paymentMethodLayout = this.getActivity().getLayoutInflater().inflate(R.layout.parking_payment_options_item, null);
                TextView paymentMethodTextView = (TextView)paymentMethodLayout.findViewById(R.id.link);
                TextView runOrInstallTextView = (TextView)paymentMethodLayout.findViewById(R.id.linkInfo);
                paymentMethodTextView.setPaintFlags(paymentMethodTextView.getPaintFlags() | 8);
                paymentMethodTextView.setTypeface(null, 1);
                paymentMethodTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paymentMethodTextView.getTextSize());
                paymentMethodTextView.setText(option.price.name);
                // The caption says whether a matching app is installed; OperatorClickListener
                // repeats the same check at click time.
                runOrInstallTextView.setText(this.isIntentHandled(option.method.action) ? R.string.run_app : R.string.install_app);
                paymentMethodLayout.setOnClickListener(new OperatorClickListener(this, option));
                // The inflated item root has to be a LinearLayout, or this cast fails.
                this.buttonContainer.addView((LinearLayout)paymentMethodLayout);
            }
        }
        info2TextView.setText(R.string.parking_payment_operators_info_second);
        return new AlertDialogBuilder(this.getActivity()).setView(view).setCancelable(true).setTitle(showLongInfo ? R.string.important_infomation : R.string.parking_payment_pay_for_parking).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int n) {
                // The cancel button reports false. The AlertDialog then closes itself without
                // calling this class's dismiss.
                ParkingPaymentDialog.this.notifyDismissed(false);
            }
        }).create();
    }

    // True when at least one activity resolves an Intent carrying only this action, with no data
    // or flags.
    boolean isIntentHandled(String intentName) {
        List<ResolveInfo> intents = this.getActivity().getPackageManager().queryIntentActivities(new Intent(intentName), 0);
        return intents != null && intents.size() > 0;
    }

    private void notifyDismissed(boolean shouldClosePage) {
        if (this.listener != null) {
            this.listener.onDismissed(shouldClosePage);
        }
    }

    public static ParkingPaymentDialog newInstance(ParkingPaymentData paymentData) {
        ParkingPaymentDialog dialog = new ParkingPaymentDialog();
        Bundle args = new Bundle();
        args.putParcelable("key.payment_data", paymentData);
        // dismiss always reports this value, so a click on an operator row tells the listener to
        // close the page.
        args.putBoolean("key.force_close", true);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void dismiss() {
        // The listener is told first. The dialog itself is dismissed only while the host, which
        // must be a BaseActivity, reports itself resumed.
        this.notifyDismissed(this.getArguments().getBoolean("key.force_close"));
        if (this.getActivity() != null && ((BaseActivity)this.getActivity()).getResumed()) {
            super.dismiss();
        }
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling reports false before the base handling runs.
        this.notifyDismissed(false);
        super.onCancel(dialogInterface);
    }

    public static interface ParkingPaymentListener {
        public void onDismissed(boolean shouldClosePage);
    }

}
