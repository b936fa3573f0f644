/*
 * Shows a context menu for a point in a list and hands the chosen action to the parent fragment.
 * The parent must implement PointActionListener, because onCreate casts it. Six actions start in a
 * fixed order and are removed according to the share setting and two argument flags. A click
 * passes the action and the point to the listener, and the dialog closes only if the listener
 * returns true.
 */
package com.welrira.ui.activity.menus;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.utils.PointListItem;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PointsListContextMenuDialog extends BaseDialog {
    private PointListItem point;
    private PointActionListener currentListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has to be shown from a fragment that implements PointActionListener; a parent
        // of any other type fails this cast when the dialog is created.
        this.currentListener = (PointActionListener) getParentFragment();
    }

    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.point = getArguments().getParcelable("extra.item");

        // The menu shows SHARE, CHECK_TRAVEL_TIME, CREATE_SHORTCUTS, DELETE, DETAILS and EDIT_NAME
        // in that order, not in enum order. The list is copied into an ArrayList because the
        // fixed-size list from Arrays.asList rejects remove.
        final List<Action> actions = new ArrayList<>(Arrays.asList(Action.SHARE, Action.CHECK_TRAVEL_TIME, Action.CREATE_SHORTCUTS, Action.DELETE, Action.DETAILS, Action.EDIT_NAME));

        if(!AppConfig.shareEnabled)
            actions.remove(Action.SHARE);

        // A true delete_unsupported removes DELETE, while a false check_travel_info removes
        // CHECK_TRAVEL_TIME. With share enabled, delete unsupported and travel checkable, five
        // actions remain.
        if(getArguments().getBoolean("extra.delete_unsupported"))
            actions.remove(Action.DELETE);

        if(!getArguments().getBoolean("extra.check_travel_info"))
            actions.remove(Action.CHECK_TRAVEL_TIME);

        FragmentActivity activity = getActivity();
        ListView view = DialogViews.createListView(activity, toLabels(actions));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the listener returns false, the dialog stays open.
                if (PointsListContextMenuDialog.this.currentListener.onActionSelected(actions.get(position), PointsListContextMenuDialog.this.point))
                    PointsListContextMenuDialog.this.dismiss();

            }
        });
        return new AlertDialogBuilder(activity).setView(view).create();
    }

    /**
     * Each label is taken from the action at the same index, so a clicked position maps straight
     * back to its action.
     */
    private String[] toLabels(List<Action> actions) {
        String[] labels = new String[actions.size()];

        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(actions.get(i).labelRes);
        }

        return labels;
    }

    public interface PointActionListener {
        /**
         * Returning true tells the dialog to dismiss itself.
         */
        boolean onActionSelected(Action options, PointListItem item);
    }

    public enum Action {
        DETAILS(R.string.user_point_details),
        EDIT_NAME(R.string.user_point_es_edit_name),
        DELETE(R.string.user_points_s_delete),
        CREATE_SHORTCUTS(R.string.create_shortcuts),
        CHECK_TRAVEL_TIME(R.string.check_travel_time),
        SHARE(R.string.share);

        int labelRes;

        Action(int labelRes) {
            this.labelRes = labelRes;
        }
    }

    /**
     * The parameter order differs from the order the keys are written in, but each value is stored
     * under its own key.
     */
    public static PointsListContextMenuDialog newInstance(boolean deleteUnsupported, boolean isTravelInfoCheckable, PointListItem point) {
        Bundle args = new Bundle();
        args.putBoolean("extra.delete_unsupported", deleteUnsupported);
        args.putParcelable("extra.item", point);
        args.putBoolean("extra.check_travel_info", isTravelInfoCheckable);

        PointsListContextMenuDialog dialog = new PointsListContextMenuDialog();
        dialog.setArguments(args);

        return dialog;
    }
}
