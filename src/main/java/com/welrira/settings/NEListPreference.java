/*
 * A ListPreference whose dialog is a custom single-choice list. Tapping a row records its
 * position, fires the positive-button path and dismisses the dialog. onDialogClosed then turns
 * that position into the entry value and stores it if the change listener agrees. The builder's
 * own title, message and buttons are cleared because the inflated view supplies the title and
 * rows.
 */
package com.welrira.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;

public class NEListPreference extends ListPreference implements
        AdapterView.OnItemClickListener {

    private int selectedIndex;

    public NEListPreference(Context context) {
        super(context);
    }

    public NEListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        final View view = View.inflate(this.getContext(),
                R.layout.single_choice_preference_dialog, null);
        final TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(this.getTitle());
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        ArrayAdapter<CharSequence> listAdapter = new ArrayAdapter<CharSequence>(
                this.getContext(), R.layout.single_choice_row, this.getEntries());
        list.setAdapter(listAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // findIndexOfValue gives -1 when the current value is not among the entry values.
        list.setItemChecked(this.findIndexOfValue(this.getValue()), true);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (this.getEntries() == null || this.getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
        }

        // Resets the pending choice to the current value's index each time the dialog opens.
        this.selectedIndex = this.findIndexOfValue(this.getValue());
        builder.setTitle(null);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setNeutralButton(null, null);
        builder.setMessage(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        this.selectedIndex = position;
        // Passing BUTTON_POSITIVE makes the later onDialogClosed see a positive result.
        this.onClick(this.getDialog(), DialogInterface.BUTTON_POSITIVE);
        this.getDialog().dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A negative index, as left when the value was not found, means nothing is saved.
        if (positiveResult && this.selectedIndex >= 0
                && this.getEntryValues() != null) {
            final String value = this.getEntryValues()[this.selectedIndex]
                    .toString();
            if (this.callChangeListener(value)) {
                this.setValue(value);
            }
        }
    }
}
