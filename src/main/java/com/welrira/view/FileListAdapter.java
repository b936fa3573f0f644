/*
 * Lists files one row per file, showing each file's name and a line with its last-modified time,
 * formatted by Formatter.formatDateOrTime under the device's 12- or 24-hour setting.
 */
package com.welrira.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class FileListAdapter extends ArrayAdapter<File> {
    private FileListAdapter(Context context, List<File> files) {
        super(context, R.layout.listview_item, files);
    }

    /**
     * Public entry point; the byte argument is never read and only tells this constructor apart
     * from the private one.
     */
    public FileListAdapter(Context context, List<File> files, byte unused) {
        this(context, files);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses a recycled row when one is given and inflates a new row only otherwise.
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.listview_item, null);
        } else {
            view = convertView;
        }

        final File file = getItem(position);

        ((TextView)view.findViewById(R.id.listivew_item_title)).setText(file.getName());

        ((TextView)view.findViewById(R.id.listivew_item_subtitle)).setText(
                String.format("%s: %s", getContext().getString(R.string.modified),
                        Formatter.formatDateOrTime(new Date(file.lastModified()), DateFormat.is24HourFormat(getContext()))));

        return view;
    }
}
