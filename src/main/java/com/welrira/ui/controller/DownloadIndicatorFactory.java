/*
 * Builds the work-state listener for a map overlay, choosing it from whether the overlay layout
 * has a download indicator view and whether a layout callback was given.
 */
package com.welrira.ui.controller;

import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.glmap.OverlayFactory;
import com.welrira.ui.glmap.WorkListener;
import com.welrira.ui.view.CustomImageView;

public final class DownloadIndicatorFactory implements OverlayFactory {
    @Override
    public final WorkListener createListener(View overlayRoot, CustomImageView.LayoutChangeListener callback) {
        WorkListener listener;
        CustomImageView downloadIndicator = (CustomImageView) overlayRoot.findViewById(R.id.download_indicator);
        // All three branches create a new listener, so callers never receive null, even for a
        // layout without the indicator.
        if (downloadIndicator == null) {
            listener = new EmptyWorkStateListener();
        } else if(callback != null) {
            downloadIndicator.setLayoutChangeListener(callback);
            downloadIndicator.setVisibility(View.INVISIBLE);
            listener = new EmptyWorkStateListener();
        } else {
            listener = new BlinkingWorkStateListener(downloadIndicator, overlayRoot.getContext());
        }

        return listener;
    }
}
