/*
 * Callback for a free-text location search job that turns its outcome into one action on the host
 * activity. A result list passes the first point that has a location to onPointSelected. A list
 * without such a point shows a toast and closes the host, and an empty list shows an alert naming
 * the query before closing. Failures alternate between retrying the same search with a progress
 * dialog and closing the host.
 */
package com.welrira.ui.activity.core;

import android.content.DialogInterface;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FreeSearchJob;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.view.AlertDialogBuilder;

import java.util.Iterator;
import java.util.List;

public abstract class JobResultActivity extends JobCallback {
    private final BaseActivity host;
    private final String query;
    /**
     * Counts failures; onFailure uses its parity to choose between retrying and closing.
     */
    private int resultCount;

    public JobResultActivity(BaseActivity host, String query) {
        super(host);
        this.query = query;
        this.host = host;
    }

    @Override
    public final void onSuccess(CancelableJob job) {
        super.onSuccess((FreeSearchJob) job);
        this.host.forceClose();
    }

    @Override
    public final void onResult(CancelableJob job, Object resultO) {
        @SuppressWarnings("unchecked")
        List<PointListItem> resultsList = (List<PointListItem>) resultO;
        // For a non-empty list, only the first point whose location is non-null is used, and the
        // method returns right after.
        if (!resultsList.isEmpty()) {
            for (PointListItem point : resultsList)
                if (point.location != null) {
                    onPointSelected(point.location);
                    return;
                }
            Toast.makeText(this, R.string.report_crash_title, Toast.LENGTH_SHORT).show();
            this.host.forceClose();
        } else
            new AlertDialogBuilder(this)
                    .setTitle(R.string.information)
                    .setMessage(getString(R.string.empty_search_results) + " " + query)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            host.forceClose();
                        }
                    })
                    .show();
    }

    @Override
    public final void onFailure(CancelableJob job, JobException e) {
        FreeSearchJob search = (FreeSearchJob) job;
        super.onFailure(search, e);
        // The counter is incremented before the test: the first failure makes it 1 (odd), so the
        // search retries; the second makes it 2 and closes the host; the third retries again.
        if (++resultCount % 2 == 0)
            this.host.forceClose();
        else {
            JobExecutor executor = this.host.getJobExecutor();
            if (executor != null)
                executor.executeWithDialog(this, search, this.host);
        }
    }

    protected abstract void onPointSelected(FavoriteLocation location);
}
