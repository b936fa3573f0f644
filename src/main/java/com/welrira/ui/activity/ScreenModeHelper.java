/*
 * Themes the map screen for day or night. The constructor looks up each view by id, sometimes only
 * inside a parent container, and files it into one of four lists, one per pair of backgrounds;
 * views absent from the current layout are dropped at lookup. It then applies the stored
 * night-vision setting straight away, so the screen starts in the matching mode. setDaytime can be
 * called again later: it re-applies every list and updates the alternatives overlay, reloading its
 * route when one is loaded.
 */
package com.welrira.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.view.AlternativesOverlay;

import java.util.ArrayList;

/**
 * Collects the map screen's themed views once at construction and swaps their backgrounds between
 * day and night drawables.
 */
public final class ScreenModeHelper {
    private final Activity activity;
    private final Resources resources;
    private final DefaultSettingsStore settings;
    /**
     * Both are fixed at construction and only steer which views the constructor collects.
     */
    private final boolean hasOdometer, portrait;

    /**
     * A view's list decides its look, because setDaytime gives every view in one list the same day
     * or night drawable.
     */
    private final ArrayList<View> panelViews = new ArrayList<>();
    private final ArrayList<View> buttonViews = new ArrayList<>();
    private final ArrayList<View> barButtonViews = new ArrayList<>();
    private final ArrayList<View> warningViews = new ArrayList<>();
    /**
     * Null when the layout has no alternatives overlay; setDaytime checks for that before touching
     * it.
     */
    private final AlternativesOverlay alternativesOverlay;

    public ScreenModeHelper(final Activity activity, DefaultSettingsStore settings, boolean hasOdometer) {
        this.activity = activity;
        this.resources = activity.getResources();
        this.settings = settings;
        this.hasOdometer = hasOdometer;
        // Any orientation other than landscape, including undefined, counts as portrait.
        this.portrait = resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        // Panel views are searched in the activity's whole view hierarchy, with no parent
        // container.
        addPanelView(R.id.warning_bar);
        addPanelView(R.id.info_bar);
        addPanelView(R.id.odometer_container);
        addPanelView(R.id.turn_panel);
        addPanelView(R.id.next_turn);
        addPanelView(R.id.odometer_flipper);
        // Without an odometer this passes null, which findAndAddView skips, so the view is never
        // themed.
        addPanelView(!hasOdometer ? null : R.id.odometer_current);
        // With an odometer in portrait the background view behind the parking payment is themed
        // instead of the button itself.
        addPanelView(hasOdometer && portrait ? R.id.parking_payment_bg : R.id.parking_payment);
        addPanelView(R.id.question);
        addPanelView(R.id.assist_view);

        // Column buttons are searched only inside their column container, so a view with the same
        // id elsewhere in the layout is not picked up.
        addColumnButton(R.id.menu, R.id.left_column);
        addColumnButton(R.id.sound_button, R.id.left_column);
        addColumnButton(R.id.zoom_in_button, R.id.right_column);
        addColumnButton(R.id.zoom_out_button, R.id.right_column);
        addColumnButton(R.id.tracking_button, R.id.right_column);

        // Both warning buttons depend on the confirmation panel: without that panel neither is
        // collected.
        addWarningButton(R.id.confirm, R.id.warning_confirmation_panel);
        addWarningButton(R.id.deny, R.id.warning_confirmation_panel);

        addBarButton(R.id.save_parking_location, R.id.left_buttons);
        // The same view may also be added as a panel view above; the later bar-button pass then
        // sets its final background.
        addBarButton(R.id.parking_payment, R.id.left_buttons);
        addBarButton(R.id.new_route, R.id.left_buttons);

        addBarButton(R.id.find_parking, R.id.right_buttons);
        addBarButton(R.id.finish, R.id.right_buttons);

        // findViewById gives null when the layout lacks this view, and the cast throws
        // ClassCastException if the found view is not an AlternativesOverlay.
        alternativesOverlay = (AlternativesOverlay)activity.findViewById(R.id.alternatives_overlay);

        // The stored setting is inverted because setDaytime takes true to mean day.
        setDaytime(!settings.getBoolean(RegistryKeys.NIGHT_VISION));
    }

    private void addBarButton(Integer res, Integer parent) {
        findAndAddView(res, parent, barButtonViews);
    }

    /**
     * Passing a null parent makes findAndAddView search the activity's whole view hierarchy.
     */
    private void addPanelView(Integer res) {
        findAndAddView(res, null, panelViews);
    }

    private void addColumnButton(Integer res, Integer parent) {
        findAndAddView(res, parent, buttonViews);
    }

    private void addWarningButton(Integer res, Integer parent) {
        findAndAddView(res, parent, warningViews);
    }

    /**
     * A null id, a missing parent or a missing view adds nothing, so layouts lacking some of these
     * views are tolerated.
     */
    private void findAndAddView(Integer res, Integer parent, ArrayList<View> addTo) {
        if (res != null) {
            final View view;
            if (parent == null)
                view = this.activity.findViewById(res);
            else {
                // The search runs in the parent's subtree, not the whole activity, so the parent
                // scopes which match is found.
                View parentView = this.activity.findViewById(parent);
                view = parentView != null ? parentView.findViewById(res) : null;
            }
            if (view != null)
                addTo.add(view);
        }
    }

    /**
     * The parameter is true for day; the overlay's nightMode field receives this same value
     * unchanged.
     */
    public final void setDaytime(final boolean day) {
        // The four passes run in this order, so reordering them changes which drawable a view held
        // in two lists ends up with.
        applyBackground(panelViews, day, R.drawable.map_panel_bg, R.drawable.map_panel_bg_night);
        applyBackground(buttonViews, day, R.drawable.map_button_bg, R.drawable.map_button_bg_night);
        applyBackground(warningViews, day, R.drawable.warning_alert_button_selector, R.drawable.warning_alert_button_selector_night);
        applyBackground(barButtonViews, day, R.drawable.map_panel_selector, R.drawable.map_panel_selector_night);

        final AlternativesOverlay alternativesOverlay = this.alternativesOverlay;
        if (alternativesOverlay != null) {
            alternativesOverlay.nightMode = day;
            // Reloading the current route redraws the overlay with the new colours; this is
            // skipped while nothing is loaded.
            if (!alternativesOverlay.isNotLoaded()) {
                // Passes the overlay's own current token back in, so the same route is set again
                // rather than a new one.
                alternativesOverlay.setRoute(alternativesOverlay.routeToken);
            }
        }
    }

    /**
     * Maps day true to bg and false to bgNight, so setDaytime(false) gives panel views
     * map_panel_bg_night; null entries are skipped, though findAndAddView never stores one.
     */
    private static void applyBackground(ArrayList<View> views, boolean day, int bg, int bgNight) {
        for (View view : views)
            if (view != null)
                view.setBackgroundResource(day ? bg : bgNight);
    }
}
