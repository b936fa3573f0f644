/*
 * Base for the pages shown for a point. When created, each page takes its Host from the parent
 * fragment and a CoreService from its BaseActivity, and swaps in any newer service it is later
 * handed. Subclasses supply the scroll view, the sliding header and the content hash.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.os.Bundle;
import android.widget.ScrollView;

import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ServiceAwareFragment;
import com.welrira.ui.utils.PointListItem;

public abstract class BasePointFragment extends ServiceAwareFragment
{
    protected CoreService contextService;
    protected Host host;

    public interface Host
    {
        /**
         * returns true if the sliding panel is expanded
         */
        boolean isExpanded();
        void refresh();
        void setupHeader(int position, SlidingHeader header, ScrollView contentScroll);
        void collapse();
        PointListItem getPointItem(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the parent fragment does not implement Host; with no parent
        // fragment, host is null.
        host = (Host) getParentFragment();
        // Assumes the activity is a BaseActivity, otherwise this cast throws.
        contextService = ((BaseActivity)getActivity()).getContextService();
    }

    @Override
    public void onServiceAvailable(CoreService service)
    {
        super.onServiceAvailable(service);
        this.contextService = service;
    }

    @Override
    public void onDestroy()
    {
        // Cleared on destroy, so later reads of host see null rather than the old parent.
        host = null;
        super.onDestroy();
    }

    public abstract ScrollView getScrollView();

    public abstract SlidingHeader getHeader();

    public abstract ContentHash getPointInfo();
}
