/*
 * Builds a searchable list of device contacts, one row per phone number. Loader 1 reads contacts
 * and loader 2 reads phone rows, and both merge into contactsByPhone keyed by contact id. Every
 * second finished load runs rebuildAdapter, which flattens the entries, adds a new-number row and
 * sorts by that row first, then stored usage frequency, then name. It hands a fresh ContactAdapter
 * to the listener. The adapter starts a PhotoLoadTask per row, which crops a contact photo to a
 * circle and writes it back to its adapter and to the shared entry.
 */
package com.welrira.ui.controller;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.data.contacts.ContactsUsageDatabase;
import com.welrira.utils.Formatter;
import com.welrira.view.FilterAdapter;
import com.welrira.view.TitleProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContactsController implements LoaderManager.LoaderCallbacks<Cursor> {

    public ContactAdapter adapter;
    public AdapterReadyListener listener;
    public FragmentActivity activity;
    /**
     * Keyed by contact id. Loader 1 sets the name and loader 2 adds numbers; either may create the
     * entry first, so an entry can hold numbers without a name until the other loader finishes.
     */
    public final Map<String, ContactsController.ContactItemHolder.ContactItemBuilder> contactsByPhone = new HashMap<String, ContactsController.ContactItemHolder.ContactItemBuilder>();
    /**
     * Counts finished loads of either id since the last reset; only its parity is used.
     */
    public volatile int loadCount = 0;
    /**
     * Running photo tasks by list position; a present entry stops a new adapter from starting
     * another task for that position.
     */
    public Map<Integer, PhotoLoadTask> pendingBitmapTasks = new HashMap<Integer, PhotoLoadTask>();

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader loader;
        switch (i) {
        case 1:
            loader = new CursorLoader(activity, ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            break;

        case 2:
            loader = new CursorLoader(activity, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            break;

        default:
            loader = new CursorLoader(activity, ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            break;
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        int id = loader.getId();
        switch (id) {
        case 1:
            if (cursor.moveToFirst()) {
                do {
                    String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                    String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    // Only contacts flagged with a phone number get or update an entry here.
                    if (cursor.getString(cursor.getColumnIndex("has_phone_number")).equalsIgnoreCase("1")) {
                        ContactItemHolder.ContactItemBuilder holder = contactsByPhone.get(contactId);
                        if (holder == null) {
                            holder = new ContactItemHolder.ContactItemBuilder();
                        }
                        holder.displayName = displayName;
                        holder.contactId = contactId;
                        contactsByPhone.put(contactId, holder);
                    }
                } while (cursor.moveToNext());
            }
            break;

        case 2:
            if (cursor.moveToFirst()) {
                do {
                    String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
                    ContactItemHolder.ContactItemBuilder holder = contactsByPhone.get(contactId);
                    if (holder == null) {
                        holder = new ContactItemHolder.ContactItemBuilder();
                    }
                    // A set, so the same number string repeated for a contact yields one row;
                    // differently formatted copies stay separate.
                    holder.phoneNumbers.add(phoneNumber);
                    holder.contactId = contactId;
                    contactsByPhone.put(contactId, holder);
                } while (cursor.moveToNext());
            }
            break;
        }
        // Destroying the finished loader makes getLoader return null later, so
        // startOrRestartLoader then uses initLoader.
        activity.getSupportLoaderManager().destroyLoader(loader.getId());
        // Any two finishes trigger a rebuild, whichever ids they came from: ids 1 and 2 bring the
        // count to 2 and rebuild; one later reload makes 3 and waits, and the next makes 4 and
        // rebuilds.
        loadCount++;
        // both loaders (contacts and phone numbers) must finish before the list is built
        if (loadCount % 2 == 0) {
            rebuildAdapter();
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Starting over at zero means the next two finishes trigger the rebuild.
        loadCount = 0;
    }

    /**
     * Re-sends the current adapter, which is still null before the first rebuild.
     */
    public final void notifyAdapterReady() {
        if (this.listener != null) {
            this.listener.onAdapterReady(this.adapter);
        }
    }

    public final void applyFilter(Editable query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }

    public ContactsController(FragmentActivity activity) {
        this.activity = activity;
    }

    public final void rebuildAdapter() {
        // Does nothing once the activity reference is null.
        if (activity != null) {
            List<ContactItemHolder> contacts = new ArrayList<ContactItemHolder>();
            Iterator iterator = contactsByPhone.keySet().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                String contactId = (String) iterator.next();
                // An entry with no numbers adds no rows, so a contact seen only through loader 1
                // is not listed.
                contacts.addAll(contactsByPhone.get(contactId).toHolders());
            } while (true);
            // The new-number row is always added, so the list is never empty, and the comparator
            // puts it first; ContactAdapter reads item 0 and relies on both.
            NewNumberHolder newNumberHolder = new NewNumberHolder(activity);
            contacts.add(newNumberHolder);
            Collections.sort(contacts, createUsageComparator(newNumberHolder));

            // Clearing lets the new adapter start a task for every position; tasks still running
            // keep the old adapter as owner, so their results skip the new one.
            pendingBitmapTasks.clear();
            adapter = new ContactAdapter(activity, contacts);
            if (listener != null) {
                listener.onAdapterReady(adapter);
            }
        }
    }

    /**
     * Restarts a loader the manager still holds, otherwise creates it; both report back through
     * this controller's callbacks.
     */
    public final void startOrRestartLoader(int loaderId) {
        LoaderManager manager = activity.getSupportLoaderManager();
        Loader loader = manager.getLoader(loaderId);
        if (loader != null) {
            manager.restartLoader(loaderId, null, this);
        } else {
            manager.initLoader(loaderId, null, this);
        }
    }

    public static interface AdapterReadyListener {

        void onAdapterReady(FilterAdapter<ContactItemHolder> adapter);
    }

    private Comparator<ContactItemHolder> createUsageComparator(final ContactItemHolder other) {
        // Reads the whole contacts_usage table once per sort into a map from phone number to usage
        // frequency, and closes the database before the comparator uses the map.
        SQLiteDatabase db = new ContactsUsageDatabase(activity).getReadableDatabase();
        Cursor cursor = db.query("contacts_usage", null, null, null, null, null, null);
        HashMap map = new HashMap<String, Number>();
        if (cursor.moveToFirst()) {
            do {
                map.put(cursor.getString(cursor.getColumnIndex("phone_number")),
                        cursor.getInt(cursor.getColumnIndex("usage_frequency")));

            } while (cursor.moveToNext());
        }
        db.close();
        final HashMap usageMap = map;
        // the given item goes first, the rest by usage frequency descending, then by name
        return new Comparator() {
            @Override
            public int compare(Object leftContacts, Object rightContacts) {
                int result = 0;
                ContactItemHolder itemLeft = (ContactItemHolder) leftContacts;
                ContactItemHolder itemRight = (ContactItemHolder) rightContacts;
                // ContactItemHolder does not override equals, so this matches only the exact
                // instance passed in.
                if (other.equals(itemLeft)) {
                    result = -1;
                } else if (other.equals(itemRight)) {
                    result = 1;
                } else {
                    // A count of 0 means not looked up yet; numbers missing from the map become 0
                    // through setUsageCount and are looked up again on later compares.
                    if (itemLeft.usageCount == 0) {
                        itemLeft.setUsageCount((Integer) usageMap.get(itemLeft.phoneNumber));
                    }
                    if (itemRight.usageCount == 0) {
                        itemRight.setUsageCount((Integer) usageMap.get(itemRight.phoneNumber));
                    }
                    // Higher usage sorts first: left 5 and right 2 give 2 - 5 = -3, so left comes
                    // first; equal counts fall through to a case-insensitive name compare.
                    result = itemRight.usageCount - itemLeft.usageCount;
                    // A blank left name compares as an empty string.
                    String leftName = Formatter.isNotBlank(itemLeft.name) ? itemLeft.name : "";
                    if (result == 0) {
                        result = leftName.compareToIgnoreCase(itemRight.name);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Loads one contact's photo off the main thread and cuts it to a circle; ContactAdapter sets
     * owner right after construction, and owner decides which adapter may take the result.
     */
    public final class PhotoLoadTask extends AsyncTask {

        private ContactItemHolder holder;
        private int position;
        private ContactAdapter owner;

        public PhotoLoadTask(int position, ContactItemHolder holder) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected final Object doInBackground(Object[] arguments) {
            return loadPhoto();
        }

        private Bitmap loadPhoto() {
            Bitmap output = null;
            try {
                // The row's contact id, taken from the _id column, names the photo to open; the
                // true flag asks for the high-resolution photo when there is one.
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(holder.id));
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), contactUri, true);
                Bitmap tmpPhoto = BitmapFactory.decodeStream(input);
                // A null stream means the contact has no photo, leaving output null.
                if (input != null) {
                    // The output is a square with the shorter edge as its side: a 200x150 photo
                    // gives 150x150 and radius 75. The circle is drawn first, then SRC_IN keeps
                    // photo pixels only inside it. The photo is drawn at its own size from the
                    // top-left, so the extra 50 columns on the right fall outside the square.
                    if (tmpPhoto.getWidth() > tmpPhoto.getHeight()) {
                        output = Bitmap.createBitmap(tmpPhoto.getHeight(), tmpPhoto.getHeight(), Bitmap.Config.ARGB_8888);
                    } else {
                        output = Bitmap.createBitmap(tmpPhoto.getWidth(), tmpPhoto.getWidth(), Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(output);
                    int color = 0xff424242;
                    Paint paint = new Paint();
                    Rect rect = new Rect(0, 0, tmpPhoto.getWidth(), tmpPhoto.getHeight());
                    float radius;
                    if (tmpPhoto.getWidth() > tmpPhoto.getHeight()) {
                        radius = tmpPhoto.getHeight() / 2;
                    } else {
                        radius = tmpPhoto.getWidth() / 2;
                    }
                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(color);
                    canvas.drawCircle(radius, radius, radius, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(tmpPhoto, rect, rect, paint);
                }
            } catch (SecurityException _ex) {
            }
            return output;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap photo = (Bitmap) result;
            super.onPostExecute(photo);
            if (photo != null) {
                // Only the adapter that started this task takes the bitmap, so a stale task cannot
                // write into a rebuilt list at its old position.
                if (adapter != null && adapter == owner) {
                    adapter.setIconBitmap(position, photo);
                }
                // Storing the photo on the entry makes rows built by the next rebuild start with
                // it.
                ContactItemHolder.ContactItemBuilder contactHolder = contactsByPhone.get(holder.id);
                if (contactHolder != null) {
                    contactHolder.photo = photo;
                }
            }
            // Removes the entry only if it still points at this task, so a task started later for
            // the same position stays tracked.
            if (pendingBitmapTasks.get(position) == this) {
                pendingBitmapTasks.remove(position);
            }
        }
    }

    /**
     * One list row: a contact id, display name and a single phone number, with an optional photo
     * and a usage count used for sorting.
     */
    static public class ContactItemHolder implements TitleProvider {

        final String id;
        final String name;
        public final String phoneNumber;
        Bitmap photo;
        public int usageCount;

        protected ContactItemHolder(String contactId, String displayName, String number, Bitmap tmpPhoto) {
            this.id = contactId;
            this.name = displayName;
            this.phoneNumber = number;
            this.photo = tmpPhoto;
            this.usageCount = 0;
        }

        @Override
        public String getTitle() {
            return name;
        }

        /**
         * A null count, as for a number absent from the usage table, is stored as 0.
         */
        public final void setUsageCount(Integer usageCount) {
            if (usageCount == null) {
                this.usageCount = 0;
            } else {
                this.usageCount = usageCount;
            }
        }

        public ContactItemHolder.Type getType() {
            return ContactItemHolder.Type.CONTACT;
        }

        public enum Type {

            CONTACT,
            NEW_NUMBER;

            private Type() {
            }
        }

        static public final class ContactItemBuilder {

            String contactId;
            String displayName;
            Bitmap photo;
            Set<String> phoneNumbers = new HashSet<String>();

        	protected ContactItemBuilder() {
        	}

            /**
             * Yields one holder per stored number, all sharing this entry's id, name and photo;
             * with no numbers the list is empty.
             */
            public final List<ContactItemHolder> toHolders() {
                List<ContactItemHolder> ret = new ArrayList<ContactItemHolder>();
                ContactItemHolder holder;
                for (Iterator iterator = phoneNumbers.iterator(); iterator.hasNext(); ret.add(holder)) {
                    String string = (String) iterator.next();
                    holder = new ContactItemHolder(contactId, displayName, string, photo);
                }

                return ret;
            }
        }
    }

    public final class ContactAdapter extends FilterAdapter<ContactItemHolder> {

        private int paddingPx;
        private Paint textPaint;
        private Paint circlePaint;
        private int iconSizePx;

        /**
         * The third super argument is the first item, which is the new-number row after
         * rebuildAdapter sorts. Every position without a pending task gets a PhotoLoadTask started
         * at once, owned by this adapter.
         */
        ContactAdapter(Context context, List<ContactItemHolder> animals) {
            super(context, animals, animals.get(0));

            for (int i = 0; i < items.size(); i++) {
                ContactItemHolder holder = getItemAt(i);

                if (!pendingBitmapTasks.containsKey(i)) {
                    PhotoLoadTask task = new PhotoLoadTask(i, holder);
                    task.owner = this;
                    task.execute();
                    pendingBitmapTasks.put(i, task);
                }
            }

            paddingPx = activity.getResources().getDimensionPixelSize(R.dimen.navi_padding);
            // Generated letter icons are the ranking icon size minus one padding.
            iconSizePx = activity.getResources().getDimensionPixelSize(R.dimen.ranking_icon_size) - paddingPx;

            circlePaint = new Paint();
            circlePaint.setColor(activity.getResources().getColor(R.color.navi_auxiliary));
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            textPaint = new Paint();
            textPaint.setColor(activity.getResources().getColor(R.color.white));
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        /**
         * Replaces the row's photo and redraws the list; PhotoLoadTask calls this when its bitmap
         * is ready.
         */
        public final void setIconBitmap(int pos, Bitmap iconBitmap) {
            items.get(pos).photo = iconBitmap;
            notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View oldItem, ViewGroup parent) {
            ContactItemHolder holder = getItemAt(position);
            View itemView;
            if (oldItem == null) {
                itemView = View.inflate(context, R.layout.contact_list_item, null);
            } else {
                itemView = oldItem;
            }
            TextView titleTextView = (TextView) itemView.findViewById(R.id.listivew_item_title);
            titleTextView.setText(holder.name);
            TextView subTextView = (TextView) itemView.findViewById(R.id.listivew_item_subtitle);
            // The new-number row has no number, so its subtitle is hidden.
            if (holder.getType() == ContactItemHolder.Type.NEW_NUMBER) {
                subTextView.setVisibility(View.GONE);
            } else {
                subTextView.setVisibility(View.VISIBLE);
                subTextView.setText(holder.phoneNumber);
            }
            ImageView icon = (ImageView) itemView.findViewById(R.id.listview_icon);
            if (holder.getType() == ContactItemHolder.Type.NEW_NUMBER) {
                icon.setImageResource(R.drawable.new_number);
            } else if (holder.photo != null) {
                icon.setImageBitmap(holder.photo);
            } else {
                // no photo: draw a circle with the first letter of the name
                Bitmap circlePhoto = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circlePhoto);
                canvas.drawCircle(iconSizePx / 2, iconSizePx / 2, iconSizePx / 2, circlePaint);
                if (holder != null) {
                    float textWidths[] = new float[1];
                    // Text size is the icon size minus four paddings, and the first character is
                    // centred horizontally with its baseline at text size plus padding: icon 48
                    // and padding 4 give size 32 and baseline 36. The name must have at least one
                    // character.
                    textPaint.setTextSize(iconSizePx - paddingPx * 4);
                    textPaint.getTextWidths(holder.name, 0, 1, textWidths);
                    canvas.drawText(holder.name, 0, 1, (iconSizePx - textWidths[0]) / 2, textPaint.getTextSize() + paddingPx, textPaint);
                }
                icon.setImageBitmap(circlePhoto);
            }
            return itemView;
        }
    }

    /**
     * The fixed new-number row: id "0", no phone number, a label from resources as its name, and
     * an empty title.
     */
    public static final class NewNumberHolder extends ContactItemHolder {

        public NewNumberHolder(Context context) {
            super("0", context.getString(R.string.new_number), null, BitmapFactory.decodeResource(context.getResources(), R.drawable.new_number));
        }

        @Override
        public final ContactItemHolder.Type getType() {
            return ContactItemHolder.Type.NEW_NUMBER;
        }

        @Override
        public final String getTitle() {
            return "";
        }
    }
}
