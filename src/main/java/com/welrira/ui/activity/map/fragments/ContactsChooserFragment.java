/*
 * Lets the user pick a phone number from contacts or type one in, records how often each number is
 * chosen in the contacts usage database, and reports the choice to the hosting activity's
 * Listener. A ContactsController starts its loaders in onActivityCreated and calls onAdapterReady,
 * which installs the adapter and reapplies the current filter text. The controller's listener is
 * set in onCreate and onStart and cleared in onStop, so adapter callbacks that arrive while the
 * fragment is stopped are dropped. A tapped row either records a contact directly or opens a
 * number dialog, whose result comes back through onNumberEntered.
 */
package com.welrira.ui.activity.map.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.data.contacts.ContactsUsageDatabase;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.dialogs.NumberInputDialog;
import com.welrira.ui.controller.ContactsController;
import com.welrira.view.FilterAdapter;

import java.util.Iterator;
import java.util.Map;

public class ContactsChooserFragment extends Fragment implements TextWatcher, NumberInputDialog.NumberInputListener, ContactsController.AdapterReadyListener {

    private Listener listener;
    private ListView contactsList;
    private EditText filterEdit;
    private ContactsController contactsController;

    @Override
    public final void onNumberEntered(String phoneNumber) {
        // A typed number passes -1, so no usage row is written and only the listener is told.
        recordUsage(phoneNumber, -1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, including when the clear button empties the field, which
        // resets the filter.
        contactsController.applyFilter(s);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated without a parent; the fragment manager attaches the returned view
        // itself.
        View fragmentView = inflater.inflate(R.layout.choose_contact_layout, null);
        contactsList = (ListView) fragmentView.findViewById(R.id.contacts_list);

        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    ContactsController.ContactItemHolder item = (ContactsController.ContactItemHolder) parent.getAdapter().getItem(position);
                                                    // Any row type other than CONTACT opens the dialog
                                                    // to type a number instead of choosing one directly.
                                                    if (item.getType() == ContactsController.ContactItemHolder.Type.CONTACT) {
                                                        recordUsage(item.phoneNumber, item.usageCount);
                                                    } else {
                                                        NumberInputDialog dialog = NumberInputDialog.newInstance();
                                                        // The listener is a plain field that is not saved,
                                                        // which is why onResume reattaches it after
                                                        // recreation.
                                                        dialog.listener = ContactsChooserFragment.this;
                                                        dialog.show(getChildFragmentManager(), "provide.phone.number");
                                                    }
                                                }
                                            }
        );

        filterEdit = (EditText) fragmentView.findViewById(R.id.filter);
        filterEdit.addTextChangedListener(this);

        fragmentView.findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                filterEdit.setText("");
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog restored by the child fragment manager has lost its listener, so it is
        // reattached here using the same tag used when it was shown.
        NumberInputDialog dialog = (NumberInputDialog) getChildFragmentManager().findFragmentByTag("provide.phone.number");
        if(dialog!=null) { dialog.listener = this; }
    }

    /**
     * Records the usage of a chosen number and passes it to the listener.
     *
     * @param number  chosen or typed phone number
     * @param usageId current usage frequency of the number; 0 inserts a new row, -1 records nothing
     */

    private void recordUsage(String number, int usageId) {
        ContactsController controller = contactsController;
        SQLiteDatabase writableDatabase = new ContactsUsageDatabase(controller.activity).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("phone_number", number);
        // The stored frequency is always one more than usageId; for example, a usage count of 3
        // updates the row to 4, and 0 inserts a new row with 1.
        values.put("usage_frequency", Integer.valueOf(usageId + 1));
        if (usageId == 0) {
            writableDatabase.insert("contacts_usage", null, values);
        } else if (usageId != -1) {
            writableDatabase.update("contacts_usage", values, "phone_number=?", new String[]{number});
        }
        // The database is opened and closed on each call.
        writableDatabase.close();
        // The listener is notified in all three cases, including -1, where nothing is stored.
        listener.onContactChosen(number);
    }

    @Override
    public void onStart() {
        super.onStart();
        contactsController.listener = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        contactsController.listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Listener, or this cast throws ClassCastException.
        this.listener = (Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created before any view exists, so onActivityCreated and onDestroy can
        // always use it.
        contactsController = new ContactsController(getActivity());
        contactsController.listener = this;
    }

    @Override
    public final void onAdapterReady(FilterAdapter<ContactsController.ContactItemHolder> adapter) {
        // Adapters delivered while the fragment is not visible are ignored.
        if (this.isVisible()) {
            contactsList.setAdapter(adapter);
            // This reapplies the text already typed, so a newly built adapter matches the filter
            // on screen.
            contactsController.applyFilter(filterEdit.getText());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel and drop all running contact tasks
        Iterator<Map.Entry<Integer, ContactsController.PhotoLoadTask>> iterator = contactsController.pendingBitmapTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().cancel(true);
            iterator.remove();
        }
        FragmentActivity activity = getActivity();
        // The activity can already be null here, so the keyboard is hidden only while the fragment
        // is still attached.
        if (activity != null) {
            SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper(activity);
            softKeyboardHelper.hideKeyboard(filterEdit);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContactsController controller = contactsController;
        // Both loaders, ids 1 and 2, are started or restarted every time the activity is created.
        controller.startOrRestartLoader(1);
        controller.startOrRestartLoader(2);
        // If nothing has been loaded and no load is counted, only an existing non-empty adapter is
        // reported. Otherwise, for example when contactsByPhone already holds entries, the adapter
        // is rebuilt at once instead of waiting for the loaders.
        if (controller.contactsByPhone.isEmpty() && controller.loadCount <= 0) {
            if (controller.adapter != null && !controller.adapter.isEmpty()) {
                controller.notifyAdapterReady();
            }
        } else {
            controller.rebuildAdapter();
            controller.notifyAdapterReady();
        }
    }

    /**
     * Implemented by the hosting activity and given the chosen or typed number.
     */
    public interface Listener {

        void onContactChosen(String phoneNumber);
    }
}
