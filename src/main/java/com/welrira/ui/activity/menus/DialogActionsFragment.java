/*
 * Shows a dialog listing actions and reports the chosen one to the hosting activity. newInstance
 * stores a position and the action labels in the fragment arguments. onCreateDialog turns the
 * labels back into DialogActions and shows them as a list. A click passes the picked action and
 * the unchanged position to the listener that onAttach took from the activity, then dismisses the
 * dialog.
 */
package com.welrira.ui.activity.menus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.utils.DialogActions;
import com.welrira.view.AlertDialogBuilder;

import java.util.List;

/**
 * Lists the given actions; the selected action is reported to the
 * hosting activity together with the position passed in the arguments.
 */
public final class DialogActionsFragment extends BaseDialog {
	/**
	 * Must be implemented by the hosting activity, because onAttach casts the activity to this
	 * type.
	 */
	public interface DialogActionListener {
		void onActionSelected(DialogActions action, int position);
	}
	
	private DialogActionListener listener;
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final int position = getArguments().getInt("key.position");
        String[] strings = getArguments().getStringArray("key.actions");
        final List<DialogActions> actions = DialogActions.fromLabels(getActivity().getResources(), strings);
        
        ListView lv = DialogViews.createListView(getActivity(), DialogActions.toLabels(getResources(), actions));
		
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// which is the clicked row index, and it matches the index in actions because the
				// list shows toLabels of that same list.
				listener.onActionSelected(actions.get(which), position);
				dismiss();
			}
		});
		
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setView(lv);
		return builder.create();
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (DialogActionListener)activity;
	}
	
	public static DialogActionsFragment newInstance(int position, String[] actions) {
		Bundle args = new Bundle();
		args.putInt("key.position", position);
		args.putStringArray("key.actions", actions);
		
		DialogActionsFragment fragment = new DialogActionsFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
