/*
 * Contract for a header that can be slid to a position or snapped to expanded or collapsed.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.view.View;

public interface SlidingHeader {

    View getHeaderView();

    void setPosition(final float position);

    void setExpanded(boolean expanded, boolean animate);
}
