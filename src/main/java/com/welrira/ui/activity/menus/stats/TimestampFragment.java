/*
 * A pager page whose header reads the stats_timestamp label, ": ", and the formatted date, or is
 * hidden when no timestamp is set. TimestampPagerFragment assigns timestamp and calls
 * applySelection while the page is resumed. onResume applies it again for values set earlier.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.fragments.PageFragment;
import com.welrira.utils.Formatter;

import java.util.Date;

public class TimestampFragment extends PageFragment {
    Date timestamp;

    @Override
    protected final int getLayoutResId() {
        return R.layout.stats_listview;
    }

    @Override
    public void onResume() {
        super.onResume();
        applySelection();
    }

    /**
     * Needs the page's view to exist, because getView() is null before onCreateView.
     */
    final void applySelection() {
        TextView timestampView = (TextView)this.getView().findViewById(R.id.header);
        if (this.timestamp != null) {
            timestampView.setVisibility(View.VISIBLE);
            // The date follows the device's 24-hour setting, placed after the label and ": ".
            timestampView.setText(this.getString(R.string.stats_timestamp) + ": " + Formatter.formatDateOrTime(this.timestamp, DateFormat.is24HourFormat(this.getActivity())));
        } else {
            timestampView.setVisibility(View.GONE);
        }

    }

    public static TimestampFragment newInstance(int index) {
        TimestampFragment fragment = new TimestampFragment();
        Bundle arguments = putPageIndex(new Bundle(), index);
        fragment.setArguments(arguments);
        return fragment;
    }
}
