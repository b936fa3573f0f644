/*
 * Shows an array of items in a dropdown and can append one extra item after them, tinted light
 * grey, but only once at least one regular item exists. getCount and getItem treat the extra item
 * as the last position. getBaseCount, getItemText and setResult see only the regular items, and
 * ContainsCheckTask and setResult use those for matching.
 */
package com.welrira.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welrira.Orange.R;

import java.util.Arrays;
import java.util.List;

public class ExtraItemArrayAdapter<T> extends ArrayAdapter<T> {
    protected T extraItem;

    @Override
    public int getCount() {
        int count = super.getCount();
        // With 3 regular items and an extra item this gives 4; with no regular items the extra
        // item is hidden and this gives 0.
        return count + (count != 0 && extraItem != null ? 1 : 0);
    }

    @Nullable
    @Override
    public T getItem(int position) {
        return extraItem != null && position == super.getCount() ? extraItem : super.getItem(position);
    }

    public ExtraItemArrayAdapter(@NonNull Context context, @NonNull T[] strings) {
        this(context, Arrays.asList(strings));
    }

    private ExtraItemArrayAdapter(@NonNull Context context, @NonNull List<T> items) {
        super(context, R.layout.navi_spinner_dropdown_item, android.R.id.text1, items);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (isExtraPosition(position)) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.light_grey));
        }

        return view;
    }

    public final String getItemText(int position) {
        return super.getItem(position).toString();
    }

    public final boolean isExtraPosition(int position) {
        // Grouped as (extra item set and last position) or empty: with 3 items plus the extra item
        // only position 3 is true, and an empty adapter reports true for every position.
        return extraItem != null && position == getCount() - 1 || getCount() == 0;
    }

    /**
     * Tells the callback whether the text equals one of the regular items; the extra item is not
     * matched.
     */
    public final void setResult(String text, ResultCallback callback) {
        boolean matched = false;
        for (int i = 0; i < getBaseCount() && !matched; i++) {
            matched = getItemText(i).equals(text);
        }
        callback.onResult(matched);
    }

    public interface ResultCallback {
        void onResult(boolean value);
    }

    // count of the regular items, without the extra item
    int getBaseCount() {
        return super.getCount();
    }
}
