/*
 * Shows a dialog for naming or renaming a stored location and reports the outcome to whoever asked
 * for it. The location travels in the fragment arguments, and onCreateDialog rebuilds it from
 * them. The dialog text field starts with the current label. OK sends the cleaned-up text to the
 * core service's user-location store. The optional delete button sends a null name to the same
 * store instead. After either button, the resulting location is passed to a PointEditListener,
 * which is either the host activity or the parent fragment. The button handlers and cancel handler
 * hide the soft keyboard that onCreateDialog forces open.
 */
package com.welrira.ui.activity.search.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

public final class EditPointNameDialog extends BaseDialog {
    /**
     * Set in onCreateDialog and read later by the click handlers and by hideKeyboard, so
     * hideKeyboard only works once the dialog has been built.
     */
    private EditText editText;
    private View contentView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The location is unpacked in the same form newInstance packed it, as a
        // DataChunkParcelable under "param.favorite".
        final FavoriteLocation point = FavoriteLocation.fromStorage(DataChunkParcelable.readFromBundle(getArguments(), "param.favorite"));
        final String label = point.label;

        contentView = View.inflate(getActivity(), R.layout.edit_text_dialog_layout, null);

        editText = (EditText) contentView.findViewById(R.id.edit_text);
        editText.setTag(getString(R.string.navi_dialog_builder_place_for_view_tag));
        editText.setText(label != null ? label : "");

        // The cursor is placed at the end of the prefilled text on a later pass of this thread's
        // message queue. For example, the label "Home" puts the selection at 4, and a null label
        // puts it at 0.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                editText.setSelection(label != null ? label.length() : 0);
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialogBuilder(getActivity());

        // A non-null label means an existing name is being edited; a null label means a name is
        // being entered for the first time.
        alertDialogBuilder.setTitle(label != null ? R.string.user_point_es_edit_name : R.string.user_point_es_enter_point_name);
        alertDialogBuilder.setView(contentView);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Line breaks become spaces and the ends are trimmed, so "Home\nBase " is stored
                // as "Home Base".
                String name = editText.getText().toString().replaceAll("\\n|\\r", " ").trim();
                FragmentActivity activity = getActivity();

                // The host must be a BaseActivity. When it has no core service, nothing is stored,
                // no listener is told and the keyboard is left as is.
                CoreService contextService = ((BaseActivity)activity).getContextService();
                if (contextService != null) {
                    FavoriteLocation p = contextService.navigationService.settings.userLocations.add(point, name);

                    // The activity wins when it implements the interface. Otherwise the parent
                    // fragment is used, which is the case when PointsListFragment shows this
                    // dialog through its child fragment manager.
                    PointEditListener listener = null;
                    if (activity instanceof PointEditListener) {
                        listener = (PointEditListener)activity;
                    } else {
                        Fragment parentFragment = getParentFragment();
                        if (parentFragment instanceof PointEditListener) {
                            listener = (PointEditListener)parentFragment;
                        }
                    }

                    if (listener != null) {
                        listener.onPointChanged(p);
                    }

                    hideKeyboard();
                    dialog.dismiss();
                }
            }
        });

        // The delete button appears only for a location that already has a label, and only when
        // the caller did not turn deleting off. A missing flag counts as allowed.
        if (label != null && getArguments().getBoolean("param.allow_deleting", true)) {
            alertDialogBuilder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentActivity activity = getActivity();

                    CoreService contextService = ((BaseActivity)activity).getContextService();
                    if (contextService != null) {
                        // Same store call as OK, but with a null name; the returned location still
                        // goes to the listener.
                        FavoriteLocation p = contextService.navigationService.settings.userLocations.add(point, null);

                        PointEditListener listener = null;
                        if (activity instanceof PointEditListener) {
                            listener = (PointEditListener)activity;
                        } else {
                            Fragment parentFragment = getParentFragment();
                            if (parentFragment instanceof PointEditListener) {
                                listener = (PointEditListener)parentFragment;
                            }
                        }

                        if (listener != null) {
                            listener.onPointChanged(p);

                        }
                        hideKeyboard();

                        dialog.dismiss();
                    }
                }
            });
        }

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismiss only while the host activity is resumed; the keyboard is hidden in both
                // cases.
                if (((BaseActivity)getActivity()).getResumed()) {
                    dialog.dismiss();
                }

                hideKeyboard();
            }
        });

        // Forces the soft keyboard open as the dialog is created, which is why every exit path
        // calls hideKeyboard.
        getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        return alertDialogBuilder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling through the fragment also closes the keyboard, in addition to the builder's
        // own cancel listener.
        hideKeyboard();
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void hideKeyboard() {
        getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Deleting is allowed by default.
     */
    public static EditPointNameDialog newInstance(FavoriteLocation favoriteLocation) {
        return newInstance(favoriteLocation, true);
    }

    public static EditPointNameDialog newInstance(FavoriteLocation favoriteLocation, boolean allowDeleting) {
        EditPointNameDialog fragment = new EditPointNameDialog();

        Bundle arguments = new Bundle();
        // onCreateDialog reads these two keys back: "param.favorite" through DataChunkParcelable
        // and "param.allow_deleting" with a default of true.
        arguments.putParcelable("param.favorite", DataChunkParcelable.fromBuilder(favoriteLocation));
        arguments.putBoolean("param.allow_deleting", allowDeleting);

        fragment.setArguments(arguments);

        return fragment;
    }

    public interface PointEditListener {
        void onPointChanged(FavoriteLocation point);
    }
}
