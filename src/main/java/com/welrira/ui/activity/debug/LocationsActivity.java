/*
 * Debug screen that lists the locations held by the location service and refreshes them every two
 * seconds. After the service binds, a single-thread scheduled executor reads
 * LocationSource.getLocations off the main thread and posts a LocationsUpdater to the main looper,
 * which replaces the adapter contents and updates countView. The adapter builds each row in code
 * and shows the index, provider, location, speed, course, accuracy, the gps and real timestamps,
 * and the millisecond gaps to the previous row's timestamps. onDestroy shuts the executor down.
 */
package com.welrira.ui.activity.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.services.context.ContextService;
import com.welrira.services.location.LocationSource;
import com.welrira.ui.activity.core.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocationsActivity extends BaseActivity {
    /**
     * The double quotes are not pattern letters, so SimpleDateFormat prints them literally and
     * each time appears wrapped in quotes; the one instance is shared by every row.
     */
    public static final DateFormat timeFormat = new SimpleDateFormat("\"yyyy-MM-dd hh:mm:ss.SSS\"");

    ArrayAdapter<LocationInfo> adapter;
    TextView countView;

    /**
     * A width of 0 with weight 1 makes a view share the leftover width of its row; views given the
     * 0.33 weight get about a third of the share that a weight-1 sibling gets.
     */
    private final LinearLayout.LayoutParams fullWeightParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
    );
    private final LinearLayout.LayoutParams thirdWeightParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0.33f
    );

    /**
     * One thread, so two location reads never overlap.
     */
    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Tied to the main looper so LocationsUpdater touches the adapter and the views on the UI
     * thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_show_locations);
        adapter = new ArrayAdapter<LocationInfo>(this, android.R.layout.simple_list_item_1) {
            @Override
            public @NonNull
            View getView(int pos, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Built once per row view: the index on the left, a 2px black divider, then a
                // vertical stack of four lines (gps time and its delta, real time and its delta,
                // location and provider, labelled speed, course and accuracy). The holder is kept
                // in the tag so later binds skip the lookups.
                if (convertView == null) {
                    RowHolder tmpHolder = new RowHolder();
                    tmpHolder.fDeltaView = newTextView();
                    tmpHolder.eDeltaView = newTextView();
                    tmpHolder.locationView = newTextView();
                    tmpHolder.locationView.setLayoutParams(fullWeightParams);
                    tmpHolder.typeView = newTextView();
                    tmpHolder.speedView = newTextView();
                    tmpHolder.indexView = newTextView();
                    tmpHolder.speedView.setLayoutParams(thirdWeightParams);
                    tmpHolder.fTimeView = newTextView();
                    tmpHolder.eTimeView = newTextView();
                    tmpHolder.fTimeView.setLayoutParams(fullWeightParams);
                    tmpHolder.eTimeView.setLayoutParams(fullWeightParams);
                    tmpHolder.courseView = newTextView();
                    tmpHolder.courseView.setLayoutParams(thirdWeightParams);
                    tmpHolder.accuracyView = newTextView();
                    tmpHolder.accuracyView.setLayoutParams(thirdWeightParams);

                    TextView speedLabel = new TextView(getContext());
                    speedLabel.setText("speed: ");
                    TextView courseLabel = new TextView(getContext());
                    courseLabel.setText("course: ");
                    TextView accLabel = new TextView(getContext());
                    accLabel.setText("acc: ");


                    LinearLayout[] linearLayouts = {
                            row(LinearLayout.HORIZONTAL, tmpHolder.fTimeView, tmpHolder.fDeltaView),
                            row(LinearLayout.HORIZONTAL, tmpHolder.eTimeView, tmpHolder.eDeltaView),
                            row(LinearLayout.HORIZONTAL, tmpHolder.locationView, tmpHolder.typeView),
                            row(LinearLayout.HORIZONTAL, speedLabel, tmpHolder.speedView, courseLabel, tmpHolder.courseView, accLabel, tmpHolder.accuracyView)
                    };
                    linearLayouts[3].setGravity(Gravity.CENTER_HORIZONTAL);

                    LinearLayout dataRows = row(LinearLayout.VERTICAL, linearLayouts);
                    dataRows.setLayoutParams(fullWeightParams);

                    View divider = new View(getContext());
                    divider.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
                    divider.setBackgroundColor(Color.BLACK);


                    convertView = row(LinearLayout.HORIZONTAL, tmpHolder.indexView, divider, dataRows);
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView.setTag(tmpHolder);
                }
                // recycled rows must get the stripe color of their new position
                convertView.setBackgroundColor(pos % 2 == 0 ? Color.WHITE : Color.LTGRAY);

                RowHolder holder = (RowHolder) convertView.getTag();
                LocationInfo locationInfo = getItem(pos);

                // Deltas are measured against the row above; row 0 has none, so its delta views
                // are set INVISIBLE, which keeps their space and the column widths steady.
                if (pos > 0) {
                    LocationInfo beforeLocationInfo = getItem(pos - 1);
                    setDeltaText(holder.fDeltaView, locationInfo.gpsTime.getTime(), beforeLocationInfo.gpsTime.getTime());
                    setDeltaText(holder.eDeltaView, locationInfo.realTime.getTime(), beforeLocationInfo.realTime.getTime());
                    holder.fDeltaView.setVisibility(View.VISIBLE);
                    holder.eDeltaView.setVisibility(View.VISIBLE);
                } else {
                    holder.fDeltaView.setVisibility(View.INVISIBLE);
                    holder.eDeltaView.setVisibility(View.INVISIBLE);
                }
                holder.indexView.setText(String.valueOf(pos));
                holder.typeView.setText(locationInfo.provider.name());
                holder.locationView.setText(locationInfo.location.toString());
                // The pl locale uses a decimal comma, so a speed of 3.14159 is shown as "3,14".
                holder.speedView.setText(String.format(new Locale("pl"), "%.2f", locationInfo.speed));
                holder.fTimeView.setText(timeFormat.format(locationInfo.gpsTime));
                holder.eTimeView.setText(timeFormat.format(locationInfo.realTime));
                holder.courseView.setText(String.format(new Locale("pl"), "%.1f", locationInfo.course));
                // %s prints the value's own string form, so unlike speed and course the accuracy
                // is neither rounded nor given a decimal comma.
                holder.accuracyView.setText(String.format(new Locale("pl"), "%s", locationInfo.accuracy));

                return convertView;
            }

            private void setDeltaText(TextView view, long received, long reference) {
                // With received 5000 and reference 4000 the view shows 1000 on green; an equal or
                // earlier time gives zero or a negative number on red.
                long delta = received - reference;
                view.setText(String.valueOf(delta));
                view.setBackgroundColor(delta > 0 ? Color.GREEN : Color.RED);
            }

            private @NonNull
            LinearLayout row(int orientation, View... views) {
                LinearLayout linear = new LinearLayout(getContext());
                linear.setOrientation(orientation);

                for (View v : views) {
                    linear.addView(v);
                }
                return linear;
            }

            private @NonNull
            TextView newTextView() {
                return new TextView(getContext());
            }


        };
        final ListView listView = (ListView) findViewById(R.id.locationsList);
        listView.setAdapter(adapter);
        countView = (TextView) findViewById(R.id.count);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown cancels the periodic poll's future runs but does not interrupt one that is
        // already running.
        executor.shutdown();
    }

    @Override
    protected void onServiceBound(boolean success, ContextService contextService) {
        super.onServiceBound(success, contextService);
        final LocationSource locationSource = contextService.locationService;

        Runnable locationProducer = new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread so the read does not block the UI; the result is
                // handed to the main thread in a new LocationsUpdater.
                final LocationList locations = locationSource.getLocations();
                mainHandler.post(new LocationsUpdater(LocationsActivity.this, locations));
            }
        };

        // The first read runs at once, and the 2 s delay counts from the end of one run to the
        // start of the next, so a slow read stretches the interval.
        executor.scheduleWithFixedDelay(locationProducer, 0, 2, TimeUnit.SECONDS);
    }

    /**
     * fTimeView and fDeltaView show gpsTime values, and eTimeView and eDeltaView show realTime
     * values.
     */
    private final class RowHolder {
        TextView indexView;
        TextView typeView;
        TextView locationView;
        TextView speedView;
        TextView fTimeView;
        TextView eTimeView;
        TextView fDeltaView;
        TextView eDeltaView;
        TextView courseView;
        TextView accuracyView;
    }
}
