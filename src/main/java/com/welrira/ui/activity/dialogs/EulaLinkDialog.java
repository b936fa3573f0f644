/*
 * Builds an agreement dialog from the "text" and "keyword" arguments that newInstance sets,
 * wrapping every occurrence of the keyword in u tags before the text goes into a linkified view.
 * The three click listeners call back into this fragment, which forwards LINK_CLICKED,
 * POSITIVE_CLICKED or NEGATIVE_CLICKED to the host captured in onAttach; the two button handlers
 * also dismiss the dialog.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.RegulatoryHelper;
import com.welrira.view.AlertDialogBuilder;

/**
 * Non-cancelable agreement dialog whose keyword is underlined in the text and reports link, accept
 * and decline actions.
 */
public class EulaLinkDialog extends BaseDialog {
    /**
     * Set in onAttach, which the fragment lifecycle runs before the dialog is created, so it is
     * set by the time any click handler runs.
     */
    protected RegulatoryHelper.EulaListener helper;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = this.getArguments().getString("text");
        String link = this.getArguments().getString("keyword");
        // The user can leave only through one of the two buttons.
        this.setCancelable(false);
        // The keyword is matched literally, so regex characters in it match only themselves.
        return new AlertDialogBuilder(this.getActivity()).setTitle(R.string.confirm).setView(DialogViews.createLinkifiedView(this.getActivity(), message.replace(link, "<u>" + link + "</u>"), new EulaLinkClickListener(this))).setPositiveButton(R.string.orange_activation_ok, new EulaPositiveClickListener(this)).setNegativeButton(R.string.orange_activation_cancel, new EulaNegativeClickListener(this)).create();
    }

    final void onLinkClicked() {
        // A link click leaves the dialog open, unlike the two buttons.
        this.helper.onAction(RegulatoryHelper.ShowEulaAction.LINK_CLICKED);
    }

    final void onPositiveClicked(DialogInterface dialogInterface) {
        // The host is told of the choice before the dialog closes.
        this.helper.onAction(RegulatoryHelper.ShowEulaAction.POSITIVE_CLICKED);
        dialogInterface.dismiss();
    }

    final void onNegativeClicked(DialogInterface dialogInterface) {
        this.helper.onAction(RegulatoryHelper.ShowEulaAction.NEGATIVE_CLICKED);
        dialogInterface.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement RegulatoryHelper.EulaListener, otherwise this cast
        // throws ClassCastException.
        this.helper = (RegulatoryHelper.EulaListener)context;
    }

    /**
     * The texts go into the arguments Bundle rather than fields because arguments survive the
     * fragment being re-created.
     */
    public static EulaLinkDialog newInstance(String legalExceptionMessage, String link) {
        EulaLinkDialog eulaDialog = new EulaLinkDialog();
        Bundle args = new Bundle();
        args.putString("text", legalExceptionMessage);
        args.putString("keyword", link);
        eulaDialog.setArguments(args);
        return eulaDialog;
    }

}
