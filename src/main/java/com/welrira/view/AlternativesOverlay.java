/*
 * Shows a panel of route alternative buttons over the map, an optional description panel for the
 * selected route and a navigate control, and reports choices to a RouteAlternativesListener. The
 * owner sets routeSummaries, routeInfo and mapController, then calls bindButtons to fill one
 * upper-panel button per summary. A button click comes back through onAlternativeClick as BUTTON,
 * which runs setRoute to restyle the panels, fill the description, highlight the button and notify
 * the listener. NAVIGATE hands the alternatives and the current token to the listener. Selection
 * and panel flags are copied into an AlternativesOverlayParams on save and read back from it on
 * restore.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.map.RouteAlternativesListener;
import com.welrira.utils.Formatter;
import com.welrira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AlternativesOverlay extends RelativeLayout implements AlternativesClickListener {

    /**
     * Buttons bound in the last bindButtons call, in panel order; highlightRoute walks only these,
     * so hidden extra children are never restyled.
     */
    private final ArrayList<AlternativeButton> buttons = new ArrayList<AlternativeButton>();
    /**
     * Holds the saved-state fields and alternativesInfo; onSaveInstanceState returns this same
     * object and onRestoreInstanceState replaces it with the restored one.
     */
    public AlternativesOverlayParams params;
    public AlternativesDescription description;
    public AlternativeNavigate navigate;
    public RouteToken routeToken;
    public boolean descriptionVisible;
    private LinearLayout upperPanel;
    private boolean hasRoute;
    private boolean navigating;
    public RouteTypes routeInfo;
    /**
     * Route list in display order; setRoute does nothing until both this and routeInfo are
     * non-null (see isNotLoaded), and bindButtons reads it without a null check.
     */
    public List<RouteSummary> routeSummaries;
    /**
     * Receives the selected token from setRoute and the alternatives from a NAVIGATE click; it is
     * dereferenced without a null check.
     */
    public RouteAlternativesListener mapController;
    public boolean nightMode;

    /**
     * Inflates the overlay layout directly into this view so the panels can be found by id right
     * after; the night flag is read once here from stored settings and is not refreshed later.
     */
    public AlternativesOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        params = new AlternativesOverlayParams();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.alternatives_overlay_layout, this, true);

        upperPanel = (LinearLayout) findViewById(R.id.upper_panel);
        description = (AlternativesDescription) findViewById(R.id.description);
        navigate = (AlternativeNavigate) findViewById(R.id.alternative_navigate);

        nightMode = (new DefaultSettingsStore(context)).getBoolean(RegistryKeys.NIGHT_VISION);
    }

    /**
     * Binds upper-panel child i to summary i, and every child must be an AlternativeButton. Extra
     * children are hidden and extra summaries get no button, so with 3 children and 2 summaries
     * the third child is GONE and buttons holds 2 entries. Route types are looked up in the routes
     * argument, not in routeInfo.
     */
    public final void bindButtons(RouteTypes routes) {
        buttons.clear();

        for (int i = 0; i < upperPanel.getChildCount(); i++) {
            final AlternativeButton child = (AlternativeButton) upperPanel
                    .getChildAt(i);

            if (i < routeSummaries.size()) {
                RouteSummary summary = routeSummaries.get(i);
                final RouteToken routeKey = routeSummaries.get(i).routeKey;
                child.routeSummary = summary;
                child.alternative = routes;
                child.routeKey = routeKey;
                child.listener = this;
                RouteType routeType = child.alternative.findById(child.routeSummary.routeType);
                int kind = routeType.kind;
                child.setVisibility(View.VISIBLE);
                // Kind 3 gets a four-line layout without a title: display text, subtitle, the
                // summary's cities joined after the lines label, and a cost line shown only when
                // formatCost returns a value.
                if (kind == 3) {
                    child.info1View.setText(child.routeSummary.getDisplayText(kind));
                    child.info2View.setText(child.formatSubtitle(child.routeSummary));
                    child.info3View.setText(child.resources.getString(R.string.lines) + ": "
                            + TextUtils.join(", ", child.routeSummary.cities));
                    String cost = formatCost(child.routeSummary, child.resources);
                    AlternativeButton.setVisibilityAll(View.VISIBLE, child.info1View, child.info2View,
                            child.info3View);
                    AlternativeButton.setVisibilityAll(View.GONE, child.titleView);
                    if (cost != null) {
                        child.info4View.setText(cost);
                        AlternativeButton.setVisibilityAll(View.VISIBLE, child.info4View);
                    } else {
                        AlternativeButton.setVisibilityAll(View.GONE, child.info4View);
                    }
                } else {
                    // Other kinds show a title, which is the summary's own name or else the route
                    // type's name, and hide the third and fourth lines.
                    if (child.routeSummary.name != null) {
                        child.titleView.setText(child.routeSummary.name);
                    } else {
                        child.titleView.setText(routeType.name);
                    }
                    // A null endLabel falls back to the formatted distance; a non-null one needs
                    // at least one '|' for the index taken below to exist.
                    RouteSummary routeSummary = child.routeSummary;
                    // details hold '|'-separated parts; the second one is shown
                    child.info1View.setText(routeSummary.endLabel != null
                            ? StringUtils.split(routeSummary.endLabel, '|')[1].trim()
                            : Formatter.formatDistance(routeSummary.distance, child.resources));
                    child.info2View.setText(child.formatSubtitle(child.routeSummary));
                    AlternativeButton.setVisibilityAll(View.VISIBLE, child.titleView, child.info1View,
                            child.info2View);
                    AlternativeButton.setVisibilityAll(View.GONE, child.info3View, child.info4View);
                }
                // The click captures this child's routeKey and goes through the listener as
                // BUTTON, so onAlternativeClick clears descriptionVisible and runs setRoute with
                // that key.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        child.listener.onAlternativeClick(AlternativesClickMode.BUTTON, routeKey);
                    }
                });
                buttons.add(child);
            } else
                child.setVisibility(View.GONE);

        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is kept inside params so restore can hand it back to View
        // unchanged.
        params.superState = super.onSaveInstanceState();
        params.routeToken = routeToken;
        params.navigating = navigating;
        params.hasRoute = hasRoute;
        params.descriptionVisible = descriptionVisible;
        params.routeSummaries = routeSummaries;

        return params;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state type did not come from onSaveInstanceState here and goes to the
        // superclass as it is.
        if (!(state instanceof AlternativesOverlayParams)) {
            super.onRestoreInstanceState(state);
            return;
        }

        // Replacing params wholesale also restores alternativesInfo, which has no field of its own
        // in this view.
        params = (AlternativesOverlayParams) state;
        routeToken = params.routeToken;
        navigating = params.navigating;
        hasRoute = params.hasRoute;
        descriptionVisible = params.descriptionVisible;
        routeSummaries = params.routeSummaries;
        // Rebuilds the description panel from the restored list.
        description.setRoutes(routeSummaries, this);

        // View's own restore accepts only its saved-state type, so the wrapped superState is
        // passed rather than params.
        super.onRestoreInstanceState(params.superState);
    }

    /**
     * Resets the selection to the first summary's key, or to null when the list is empty.
     */
    public final void updateRouteToken() {
        routeToken = routeSummaries.isEmpty() ? null : routeSummaries.get(0).routeKey;
    }

    /**
     * Hides the description with INVISIBLE, which keeps its layout space, and sets the flag that
     * makes the next setRoute hide it again rather than fill it.
     */
    final void hideDescription() {
        descriptionVisible = true;
        description.setVisibility(View.INVISIBLE);
    }

    public final boolean isNotLoaded() {
        return routeSummaries == null || routeInfo == null;
    }

    /**
     * Returns without storing the token until both routeSummaries and routeInfo are set. The token
     * is expected to match a routeKey in routeSummaries, and for kind 1 also one in
     * description.routes, since the matched summaries are dereferenced directly.
     */
    public void setRoute(RouteToken token) {

        if (isNotLoaded()) {
            return;
        }

        // Panel and navigate-control backgrounds are chosen from the nightMode flag on every call.
        navigate.panel.setBackgroundResource(nightMode ? R.color.map_panel_bg
                : R.color.map_panel_bg_night);
        navigate.circleView.setBackgroundResource(nightMode ? R.drawable.alternatives_circle
                : R.drawable.alternatives_circle_night);
        navigate.convexArcView.setBackgroundResource(nightMode ? R.drawable.convex_arc
                : R.drawable.convex_arc_night);
        navigate.concaveArcView.setBackgroundResource(nightMode ? R.drawable.concave_arc
                : R.drawable.concave_arc_night);

        routeToken = token;

        // When the flag is set, the description is hidden instead of filled; onAlternativeClick
        // clears it before BUTTON selections so they take this branch.
        if (!descriptionVisible) {
            RouteSummary summary = null;
            for (RouteSummary summ : routeSummaries) {
                if (token.equals(summ.routeKey)) {
                    summary = summ;
                    break;
                }
            }

            int kind = routeInfo.findById(summary.routeType).kind;

            // Only routes whose type has kind 1 fill and show the description; other kinds leave
            // it as it was.
            if (kind == 1) {
                descriptionVisible = false;

                RouteSummary descriptionSummary = null;
                // The description keeps its own route list, so the matching entry is looked up
                // there rather than reusing summary.
                for (RouteSummary summ : description.routes) {
                    if (token.equals(summ.routeKey)) {
                        descriptionSummary = summ;
                        break;
                    }
                }
                description.setVisibility(View.VISIBLE);
                description.backgroundContainer.setBackgroundResource(nightMode ? R.color.map_panel_bg
                        : R.color.map_panel_bg_night);
                if (description.triangleContainer != null) {
                    // Marker i points at description route i: the selected one is VISIBLE, the
                    // others INVISIBLE so they keep their slots, and markers past the route count
                    // are GONE. With 3 markers, 2 routes and the second selected, the markers
                    // become INVISIBLE, VISIBLE, GONE.
                    for (int i = 0; i < description.triangleContainer.getChildCount(); i++) {
                        View marker = description.triangleContainer.getChildAt(i);
                        if (i < description.routes.size()) {
                            marker.setVisibility(token.equals(description.routes.get(i).routeKey)
                                    ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            marker.setVisibility(View.GONE);
                        }
                        marker.findViewById(R.id.triangle_back)
                                .setBackgroundResource(nightMode ? R.drawable.alternatives_triangle
                                        : R.drawable.alternatives_triangle_night);
                    }
                }
                // A null price hides the price line.
                if (description.formatPrice(descriptionSummary) == null) {
                    description.priceView.setVisibility(View.GONE);
                } else {
                    description.priceView.setVisibility(View.VISIBLE);
                    description.priceView.setText(description.formatPrice(descriptionSummary));
                }
                // Fuel shows endCost with two decimals, so 3.456 becomes 3.46 and a null endCost
                // 0.00; String.format uses the default locale, so the decimal separator can
                // differ.
                description.fuelView.setText(description.resources.getString(R.string.fuel) + ": "
                        + String.format("%.02f",
                        descriptionSummary.endCost != null ? descriptionSummary.endCost : 0.0F) + " "
                        + description.resources.getString(R.string.overlay_desc_liters));
                description.pointsView.setText("" + descriptionSummary.getSummaryValue(kind));
            }
        } else {
            hideDescription();
        }

        // Highlighting and the listener call run in both branches for any loaded token.
        highlightRoute(token);
        RouteAlternativesInfo alternatives = params.alternativesInfo;
        mapController.onAlternativeSelected(token);
    }

    /**
     * Marks the bound button whose routeKey equals token and gives the rest the selector
     * background; a null token or an unbound key marks none.
     */
    public final void highlightRoute(RouteToken token) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setBackgroundResource(
                    buttons.get(i).getRouteSummary().routeKey.equals(token) ? (nightMode ? R.drawable.alternatives_upper_panel_marked
                            : R.drawable.alternatives_upper_panel_marked_night)
                            : (nightMode ? R.drawable.alternatives_upper_panel_selector
                            : R.drawable.alternatives_upper_panel_selector_night));
        }
    }

    /**
     * Returns null when startCost is null, which bindButtons uses to hide the cost line.
     */
    public static String formatCost(RouteSummary summary, Resources resources) {
        final Float startCost = summary.startCost;
        return startCost != null ? Formatter.formatCurrency(startCost, resources) : null;
    }

    @Override
    public final void onAlternativeClick(AlternativesClickMode mode, Object argument) {

        switch (mode) {
            // The listener gets the currently selected token before updateRouteToken resets it to
            // the first summary's key.
            case NAVIGATE:
                navigating = true;
                mapController.onAlternativesReady(params.alternativesInfo, routeToken);
                updateRouteToken();
                break;
            case DESCRIPTION:
                hideDescription();
                break;
            // Clearing the flag first makes setRoute fill the description instead of hiding it;
            // the argument must be a RouteToken.
            case BUTTON:
                descriptionVisible = false;
                setRoute((RouteToken) argument);
                break;
            default:
                break;
        }
    }

    public RouteAlternativesInfo getAlternatives() {
        return params.alternativesInfo;
    }

    public RouteToken getRouteToken() {
        return routeToken;
    }
}
