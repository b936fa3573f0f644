/*
 * Shows the route-alternatives overlay and keeps an "old mode" flag that hides it, saving that
 * flag across recreation. When the core service becomes available, onServiceAvailable finds the
 * overlay in the activity's view tree and hands its alternatives to the map controller's
 * alternatives state. It then wires the overlay to the stored route types and the hosting
 * activity, and sets its touch and navigate-click handlers. List setup is posted to a Handler so
 * that it runs after this callback returns. setOldMode can change visibility at any time, but it
 * only has an effect once the overlay exists.
 */
package com.welrira.ui.activity.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.map.RouteAlternativesListener;
import com.welrira.view.AlternativeNavigate;
import com.welrira.view.AlternativesOverlay;
import com.welrira.view.InitializeAlternativesListRunnable;
import com.welrira.view.NavigateClickListener;
import com.welrira.view.OverlayTouchListener;

public class AlternativesFragment extends BaseMapFragment {

    private static final String OLD_MODE = "OLD_MODE";
    private boolean oldMode;


    public AlternativesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The flag is restored here rather than in onCreate; its default of false leaves the
            // overlay visible.
            oldMode = savedInstanceState.getBoolean(OLD_MODE, false);
        }
        return inflater.inflate(R.layout.fragment_alternatives_overlay, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OLD_MODE, oldMode);
    }

    @Override
    public final void onServiceAvailable(CoreService coreService) {
        super.onServiceAvailable(coreService);
        // The overlay is looked up through the activity, so this callback needs the inflated
        // layout to be attached already.
        AlternativesOverlay overlay = (AlternativesOverlay) getActivity().findViewById(R.id.alternatives_overlay);

        CompactMapService mapContext = coreService.navigationService.settings.remoteData;

        coreService.mapController.alternativesState.setAlternatives(overlay.getAlternatives());

        RouteTypes routeTypes = mapContext.storage.getRouteTypes();
        // The hosting activity must implement RouteAlternativesListener, or this cast throws
        // ClassCastException.
        RouteAlternativesListener listener = (RouteAlternativesListener) getActivity();
        // Wire the overlay and its navigate button to the current route types and the activity.
        overlay.routeInfo = routeTypes;
        overlay.mapController = listener;
        overlay.setOnTouchListener(new OverlayTouchListener(overlay));
        AlternativeNavigate navigate = overlay.navigate;
        // The navigate view reports its clicks back to the overlay, which forwards them to the
        // activity listener set above.
        navigate.listener = overlay;
        navigate.navigateView.setOnClickListener(new NavigateClickListener(navigate));
        // This uses the looper of the calling thread, so the list is initialised on a later pass
        // after all the wiring above is done.
        new Handler().post(new InitializeAlternativesListRunnable(overlay, routeTypes));

        // This applies an oldMode value that was restored or set before the service arrived.
        overlay.setVisibility(oldMode ? View.GONE : View.VISIBLE);
    }

    /**
     * The flag is stored so that onServiceAvailable and onSaveInstanceState see it, and the null
     * check covers calls made before the overlay is inflated.
     */
    public final void setOldMode(boolean oldMode) {
        this.oldMode = oldMode;
        AlternativesOverlay overlay = (AlternativesOverlay) getActivity().findViewById(R.id.alternatives_overlay);

        if (overlay != null) {
            overlay.setVisibility(oldMode ? View.GONE : View.VISIBLE);
        }
    }
}
