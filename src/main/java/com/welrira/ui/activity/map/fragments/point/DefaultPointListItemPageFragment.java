/*
 * A paged details view for one saved or searched location, shown inside a pager hosted by an
 * activity. It takes its arguments from newInstance and reads them back in onCreate, where any
 * saved state replaces the point, the loaded place details, the nearby car parks and the
 * report-button mode. Both onActivityCreated and onServiceAvailable call updateDetails, so the
 * page binds in whichever of the two runs once the core service exists. updateDetails asks the
 * place finder for full place info when needed, and bindPointViews then fills the header, address,
 * category, buttons, detail attributes and parking list. Results that arrive later come back
 * through setDetails, setCarParks and onCarParksChanged, and user actions go to the activity
 * through PointPageListener, chosen by the MapSearchContext.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.datamodel.AreaLabeled;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.NamedAddress;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.model.FavoritesService;
import com.welrira.model.TreeNode;
import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.errors.RouteInfoResponse;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.MediaFile;
import com.welrira.net.protocol.objects.ParkingAttributes;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PlaceInfo;
import com.welrira.net.protocol.objects.PoiDescriptors;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.services.core.RoutePlanCache;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.mediacache.MediaCacheReceiver;
import com.welrira.services.tracker.Category;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.forms.PoiReportForm;
import com.welrira.ui.activity.map.MapSearchContext;
import com.welrira.ui.activity.search.fragments.EditPointNameDialog;
import com.welrira.ui.activity.search.fragments.SharePointOptions;
import com.welrira.ui.controller.ParkingListViews;
import com.welrira.ui.controller.PointsDetailsManager;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.utils.IPointDetailsAttribute;
import com.welrira.ui.utils.IPointDetailsAttribute.PointDetailAttributeType;
import com.welrira.ui.utils.PoiDescriptions;
import com.welrira.ui.utils.PointDetailsSpannedAttribute;
import com.welrira.ui.utils.PointDetailsTextAttribute;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.jobdialogs.SimpleJobListener;
import com.welrira.ui.utils.jobdialogs.WeakJobListener;
import com.welrira.util.StreetNumberDetector;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The page is its own name-edit listener, so onPointChanged receives the point that
 * EditPointNameDialog saves. It also acts as the liveness check that route-plan job callbacks are
 * given, through isAlive.
 */
public final class DefaultPointListItemPageFragment
        extends BasePointFragment
        implements EditPointNameDialog.PointEditListener, WeakJobListener.Liveness {
    /**
     * Keeps the newest refresh listener from updateHeaderImages referenced for as long as the page
     * lives, because the job only receives it wrapped in a WeakJobListener. onDestroy clears it.
     */
    private JobListener<RouteInfoResponse, RouteRequestJob> pendingJob;
    /**
     * Created in onCreate and handed to the place finder when details are requested.
     */
    private DefaultPointCallback stateCallback;
    /**
     * Created in onCreate and passed to the nearby car park requester in bindPointViews.
     */
    private CarParksCallback resultCallback;
    /**
     * Null until a car park result arrives or is restored from saved state. When it is non-null,
     * bindPointViews shows it directly and makes no new request.
     */
    private NearbyCarParks carParks;
    /**
     * Built in onCreate. bindPointViews sets its pointView to the header panel and replaces its
     * draft on every bind that has details.
     */
    private PointsDetailsManager detailsManager;
    /**
     * The hosting activity, cast in onCreate. It is null after onDestroy.
     */
    PointPageListener listener;
    /**
     * The last mode passed to setEditionMode. It is saved under StateIds.CORRECTION_VISIBLE so
     * onCreateView can restore it.
     */
    private POIEditionMode editionMode;
    /**
     * Picks the primary action (toggle favorite, add point, select, or add to route) and decides
     * whether the route buttons appear.
     */
    private MapSearchContext searchContext;
    /**
     * String resource id for the primary action in ADD_POINT context. It is 0 when the argument
     * was not given.
     */
    private int favButtonTextRes;
    private int addedFavNameRes;
    /**
     * The point shown on this page. bindPointViews replaces it with the stored favorite it merges
     * into, setDetails fills in a missing place name, and onPointChanged sets it after a favorite
     * edit.
     */
    FavoriteLocation point;
    /**
     * Null when the page is not choosing a waypoint slot. When set, it is the index passed to
     * onWaypointPicked and used to place the route label.
     */
    Integer waypointIndex;
    /**
     * Full place info from the place finder. It is null until loaded or restored, and while it is
     * null the page has no additional-info attributes.
     */
    private PlaceInfo details;
    /**
     * This page's index in the host's list. It is used for getPointItem and setupHeader, and a
     * value above 0 permits the user ETA calculation.
     */
    private int position;
    private PointHeaderPanel headerViews;
    private ScrollView scrollView;
    private TextView addressView;
    private TextView categoryView;
    private View categoryLayout;
    private LinearLayout buttonsLayout;
    private View addToRouteLayout;
    private View addToRouteButton;
    private View showDirectionButton;
    private Button favoriteButton;
    private Button shareButton;
    private Button shortcutButton;
    private TextView addToRouteLabel;
    private View parkingInArea;
    private View tutorialParkings;
    private LinearLayout additionalInfosLayout;
    private View additionalInfoProgress;
    private View noAdditionalInfoText;
    private View reportMistakenView;
    /**
     * Calls host.refresh when the media cache reports an update. It is unregistered in onDestroy.
     */
    private MediaCacheReceiver locationReceiver;
    /**
     * Built from the details draft in bindPointViews and handed to onShowDetails when the report
     * button is clicked.
     */
    PointsDetailsManager.PointsInfo pointsInfo;

    /**
     * Packs everything into fragment arguments so the page can be rebuilt by the framework.
     * Resource ids of 0 and a null waypointIndex are left out, and onCreate reads those absent
     * keys back as 0 and null. A null search context or point fails at once with
     * NullPointerException.
     */
    public static DefaultPointListItemPageFragment newInstance(MapSearchContext searchContext, FavoriteLocation point, int index, Integer waypointIndex, int favButtonTextRes, int addedFavNameRes) {
        if (searchContext == null || point == null) {
            throw new NullPointerException();
        }

        Bundle args = new Bundle();
        args.putSerializable(Extras.SEARCH_CONTEXT, searchContext);
        // The point is stored as a parcelable data chunk. onCreate rebuilds it with
        // FavoriteLocation.fromStorage.
        args.putParcelable(Extras.POINT, DataChunkParcelable.fromBuilder(point));
        if (favButtonTextRes != 0) {
            args.putInt(Extras.FAVORITE_BUTTON_TEXT, favButtonTextRes);
        }
        if (addedFavNameRes != 0) {
            args.putInt(Extras.ADDED_FAVORITE_NAME, addedFavNameRes);
        }
        args.putInt(Extras.POSITION, index);
        if (waypointIndex != null) {
            args.putInt(Extras.WAYPOINT_INDEX, waypointIndex);
        }

        DefaultPointListItemPageFragment result = new DefaultPointListItemPageFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments always come from newInstance, and a page created any other way fails here.
        Bundle args = this.getArguments();
        if (args == null) {
            throw new IllegalStateException();
        }

        FragmentActivity activity = this.getActivity();
        // The activity must implement PointPageListener, or this cast throws ClassCastException.
        this.listener = (PointPageListener) activity;
        this.searchContext = (MapSearchContext) args.getSerializable(Extras.SEARCH_CONTEXT);
        // Absent keys map to 0, which updateFavoriteButton and performMainAction receive as the
        // resource id.
        this.favButtonTextRes = args.containsKey(Extras.FAVORITE_BUTTON_TEXT) ? args.getInt(Extras.FAVORITE_BUTTON_TEXT) : 0;
        this.addedFavNameRes = args.containsKey(Extras.ADDED_FAVORITE_NAME) ? args.getInt(Extras.ADDED_FAVORITE_NAME) : 0;
        this.point = FavoriteLocation.fromStorage(DataChunkParcelable.readFromBundle(args, Extras.POINT));
        this.position = args.getInt(Extras.POSITION);
        // Without the key, waypointIndex stays null, which selects the free-browsing button layout
        // in bindPointViews.
        if (args.containsKey(Extras.WAYPOINT_INDEX)) {
            this.waypointIndex = args.getInt(Extras.WAYPOINT_INDEX);
        }
        this.stateCallback = new DefaultPointCallback(this);
        this.resultCallback = new CarParksCallback(this);

        // Saved state wins over the arguments, so a point merged or renamed during the previous
        // life of the page survives a restart. Restored details let updateDetails skip the place
        // request.
        if (savedInstanceState != null) {
            carParks = savedInstanceState.getParcelable(StateIds.CAR_PARKS);
            point = FavoriteLocation.fromStorage(DataChunkParcelable.readFromBundle(savedInstanceState, StateIds.POINT));
            BagHolder bag = DataChunkParcelable.readFromBundle(savedInstanceState, StateIds.DETAILS);
            // A missing details entry leaves details null, so updateDetails requests the place
            // info again.
            details = bag != null ? new PlaceInfo(bag.getBag()) : null;
        }

        // The activity must also be a BaseActivity for this cast to succeed.
        this.detailsManager = new PointsDetailsManager((BaseActivity) activity);
        locationReceiver = new MediaCacheReceiver(activity) {
            @Override
            public void onCacheUpdated() {
                // Cache updates can arrive before the service or the host is attached, and in that
                // case the refresh is skipped.
                if (contextService != null && host != null) {
                    host.refresh();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs the receiver's lifetime with the fragment's. Dropping
        // pendingJob and listener stops this page from holding the job listener or the activity
        // after destruction.
        locationReceiver.localBroadcastManager.unregisterReceiver(locationReceiver);
        pendingJob = null;
        listener = null;

        super.onDestroy();
    }

    @Override
    public final void onServiceAvailable(CoreService service) {
        super.onServiceAvailable(service);
        updateDetails();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the possibly updated point, not the original argument, along with the details and
        // car parks so onCreate can skip refetching.
        outState.putParcelable(StateIds.POINT, DataChunkParcelable.fromBuilder(point));
        outState.putParcelable(StateIds.DETAILS, DataChunkParcelable.fromBuilder(details));
        // A page that never set a mode is saved as UNAVAILABLE, so POIEditionMode.parse always
        // gets a real name back.
        outState.putString(StateIds.CORRECTION_VISIBLE, (editionMode != null ? editionMode : POIEditionMode.UNAVAILABLE).name());
        outState.putParcelable(StateIds.CAR_PARKS, carParks);
    }

    /**
     * Requests place info only for a place waypoint with no details yet, and shows the spinner
     * only when the finder accepts the request. In every other case it hides the spinner.
     * bindPointViews then runs either way, so header and address show before details arrive, and
     * setDetails binds again once they do.
     */
    private void updateDetails() {
        if (this.contextService != null) {
            Waypoint wpt = point.location;
            if (details == null && wpt.location instanceof PlaceDescriptor) {
                if (contextService.placeFinder.request(wpt.getPlace(), stateCallback)) {
                    this.setLoading(true);
                }
            } else {
                this.setLoading(false);
            }
            this.bindPointViews();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout holds the two header variants, the address and category rows, the action
        // buttons, the additional-info list and the parking section that the lookups below expect.
        View rootView = inflater.inflate(R.layout.points_info_detail_fragment, parent, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.points_details_scrolling);
        addressView = (TextView) rootView.findViewById(R.id.addressTextView);
        categoryView = (TextView) rootView.findViewById(R.id.categoryTextView);
        categoryLayout = rootView.findViewById(R.id.categoryLayout);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.buttonsLayout);
        addToRouteLayout = rootView.findViewById(R.id.addToRouteLayout);
        addToRouteButton = rootView.findViewById(R.id.addToRouteButton);
        showDirectionButton = rootView.findViewById(R.id.showDirectionButton);
        favoriteButton = (Button) rootView.findViewById(R.id.pointInfoAddToFavoritesBtn);
        shareButton = (Button) rootView.findViewById(R.id.shareButton);
        shortcutButton = (Button) rootView.findViewById(R.id.shortcutButton);
        addToRouteLabel = (TextView) rootView.findViewById(R.id.addToRouteLabel);
        additionalInfoProgress = rootView.findViewById(R.id.additional_info_progress);
        noAdditionalInfoText = rootView.findViewById(R.id.no_additional_info_text);
        parkingInArea = rootView.findViewById(R.id.parking_in_the_area);
        tutorialParkings = rootView.findViewById(R.id.tutorial_parkings);
        additionalInfosLayout = (LinearLayout) rootView.findViewById(R.id.additionalInfosLayout);

        // Wraps the collapsed and expanded header views. Both variants are kept in step throughout
        // this class by calling each setter on both.
        headerViews = new PointHeaderPanel(rootView.findViewById(R.id.point_info_header), rootView.findViewById(R.id.point_info_header_2), this.getResources());
        rootView.findViewById(R.id.header_frame).addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Reacts only to real bound changes with a non-zero size. It then syncs
                        // the header panel with the inverse of host.isExpanded().
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            int height = bottom - top;
                            int width = right - left;
                            if (height > 0 && width > 0) {
                                headerViews.setExpanded(!host.isExpanded(), false);
                            }
                        }
                    }
                }
        );

        // Points the details manager at the header panel, so the parking info bound later in
        // bindPointViews lands in the header.
        detailsManager.pointView = headerViews;
        // Starts with empty parking info until details with parking attributes are bound.
        headerViews.bindParkingInfo(null, null);
        this.reportMistakenView = rootView.findViewById(R.id.report_poi_mistaken);
        // A fresh view starts as UNAVAILABLE. A recreated one reuses the mode saved in
        // onSaveInstanceState, and an unknown or missing name falls back to UNAVAILABLE through
        // parse.
        POIEditionMode correctionVisible = savedInstanceState != null
                ? POIEditionMode.parse(savedInstanceState.getString(StateIds.CORRECTION_VISIBLE))
                : POIEditionMode.UNAVAILABLE;
        this.setEditionMode(correctionVisible);

        return rootView;
    }

    /**
     * The mode is stored even before the view exists. It reaches the report view only once
     * onCreateView has found it, and onCreateView sets a mode itself afterward.
     */
    private void setEditionMode(POIEditionMode mode) {
        this.editionMode = mode;
        if (reportMistakenView != null) {
            reportMistakenView.setVisibility(mode.visibility);
            reportMistakenView.setEnabled(mode.enabled);
            ((TextView) reportMistakenView).setText(mode.textResId);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateDetails();
    }

    @Override
    public final ContentHash getPointInfo() {
        // Exposes the image reference of the loaded place, or null while details are missing.
        return details != null ? details.imageRef : null;
    }

    /**
     * Receives the loaded place info, refreshes the host, stops the spinner and binds again. A
     * place waypoint whose place has no name is replaced by one built from the server descriptor,
     * keeping its service, arrival and departure times. The new FavoriteLocation keeps the same
     * label, modification time, message and pinned flag.
     */
    public final void setDetails(PlaceInfo details) {
        this.details = details;
        host.refresh();
        setLoading(false);

        if (point.location.location instanceof PlaceDescriptor) {
            PlaceDescriptor descriptor = details.descriptor;
            Waypoint wpt = point.location;

            if (wpt.location instanceof PlaceDescriptor && wpt.getPlace().name == null) {
                Waypoint updatedWpt = new Waypoint(descriptor, wpt.serviceTime, wpt.arrivalTime, wpt.departureTime);
                point = new FavoriteLocation(
                        point.label,
                        point.getLastModified(),
                        updatedWpt,
                        point.messageInfo,
                        point.pinned);
            }
        }
        this.bindPointViews();

        // bindPointViews leaves the mode unchanged when details exist, so a place that showed
        // DISABLED while loading is switched to ENABLED here. This needs extended flavor and edit
        // permission for the loaded category.
        if (PoiReportForm.isExtendedFlavor() && point.location.location instanceof PlaceDescriptor && hasEditPermission(details.descriptor.categoryId)) {
            this.setEditionMode(POIEditionMode.ENABLED);
        }
    }

    /**
     * Returns false when there is no service or no POI descriptors; an absent unavailable-category
     * list marks nothing unavailable.
     */
    private boolean hasEditPermission(int categoryId) {
        if (contextService != null) {
            PoiDescriptors descriptors = contextService.navigationService.settings.remoteData.storage.getPoiDescriptors();
            // An id listed in unavailableCategories is refused. For example, categoryId 5 with a
            // list containing 5 returns false, and any id passes when the list is null.
            if ((descriptors != null) && ((descriptors.unavailableCategories == null) || PoiReportForm.notInArray(categoryId, contextService.navigationService.settings.remoteData.storage.getPoiDescriptors().unavailableCategories))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final ScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public final SlidingHeader getHeader() {
        return headerViews;
    }

    /**
     * Rebuilds every view from point, details and carParks, so it can be called repeatedly as data
     * arrives. It returns at once before the view exists or without a service.
     */
    private void bindPointViews() {
        if (getView() == null || contextService == null) {
            return;
        }

        final FavoritesService favoritesService = this.contextService.navigationService.settings.userLocations;
        // Swaps in the store's version of the point, so a label or name saved elsewhere shows on
        // this page.
        this.point = favoritesService.store.merge(point);

        // Passing true allows the ETA calculation when position permits it.
        updateHeaderImages(true);

        // The host item's note, if any, appears as the pedestrian time text on both headers.
        PointListItem item = host.getPointItem(position);
        String note = item != null ? item.note : null;
        headerViews.collapsedHeader.setPedestrianTime(note);
        headerViews.expandedHeader.setPedestrianTime(note);

        Waypoint wpt = point.location;
        // Loaded details take precedence, so the subtitle and address come from the server
        // descriptor once it is known.
        final GeoLocation location = details != null ? details.descriptor.location.getLocation() : wpt.getLocation();

        String text = null;
        // Only a NamedAddress with an address structure gives subtitle text. Any other location
        // leaves the subtitle text null.
        if (location instanceof NamedAddress) {
            NamedAddress address = (NamedAddress) location;
            if (address.addressStructure != null) {
                text = address.getText();
            }
        }

        CoreService service = contextService;
        PlaceInfo placeInfo = details;
        FavoriteLocation currentPoint = point;
        DrawableFactory drawableFactory = service.drawableFactory;
        Resources resources = service.getResources();
        Drawable subtitleIcon;
        // The icon is picked in priority order. A loaded place uses its own icon bytes, or else
        // its category icon. A bare point uses the received icon if it carries a message, the
        // category icon for a place, the coordinates icon with no typed location, the address icon
        // when a house number is detected, and the city icon otherwise.
        if (placeInfo != null) {
            MediaFile icon = placeInfo.icon;
            if (icon != null) {
                subtitleIcon = new BitmapDrawable(resources, BitmapFactory.decodeStream(new ByteArrayInputStream(icon.data)));
            } else {
                subtitleIcon = drawableFactory.createDrawable(drawableFactory.iconStore.resolveIcon(placeInfo.descriptor.categoryId));
            }
        } else if (currentPoint != null) {
            Waypoint pointWaypoint = currentPoint.location;
            if (currentPoint.messageInfo != null) {
                subtitleIcon = resources.getDrawable(R.drawable.received);
            } else if (pointWaypoint.location instanceof PlaceDescriptor) {
                subtitleIcon = drawableFactory.createDrawable(drawableFactory.iconStore.resolveIcon(pointWaypoint.getPlace().categoryId));
            } else if (pointWaypoint.getTypedLocation() == null) {
                subtitleIcon = resources.getDrawable(R.drawable.coordinates);
            } else if (StreetNumberDetector.containsHouseNumber(pointWaypoint.getTypedLocation())) {
                subtitleIcon = resources.getDrawable(R.drawable.address);
            } else {
                subtitleIcon = resources.getDrawable(R.drawable.city);
            }
        } else {
            subtitleIcon = null;
        }

        headerViews.collapsedHeader.setSubtitle(text, subtitleIcon);
        headerViews.expandedHeader.setSubtitle(text, subtitleIcon);

        // For a non-place location, the area of an area-labeled location is shown. Other locations
        // show their description, and a null location leaves the previous text in place.
        if (location instanceof AreaLabeled && !(wpt.location instanceof PlaceDescriptor)) {
            AreaLabeled labeledLocation = (AreaLabeled) location;
            addressView.setText(labeledLocation.getArea());
        } else if (location != null) {
            addressView.setText(location.getDescription());
        }

        // The category name is looked up by id in the stored place category tree, preferring the
        // loaded descriptor over the waypoint's own place. An id missing from the tree gives a
        // null name.
        String categoryName;
        PlaceDescriptor descriptor;
        TreeNode category;
        if (placeInfo != null) {
            descriptor = placeInfo.descriptor;
            category = service.navigationService.settings.remoteData.storage.getPlcCategory().categories.findById(descriptor.categoryId);
            categoryName = category != null ? category.name : null;
        } else if (currentPoint == null) {
            categoryName = null;
        } else {
            Waypoint pointWaypoint = currentPoint.location;
            if (!(pointWaypoint.location instanceof PlaceDescriptor)) {
                categoryName = null;
            } else {
                descriptor = pointWaypoint.getPlace();
                category = service.navigationService.settings.remoteData.storage.getPlcCategory().categories.findById(descriptor.categoryId);
                categoryName = category != null ? category.name : null;
            }
        }

        // The category row appears only for place waypoints. For other points its text is left
        // untouched because the row is hidden.
        categoryLayout.setVisibility(wpt.location instanceof PlaceDescriptor ? View.VISIBLE : View.GONE);
        if (wpt.location instanceof PlaceDescriptor) {
            categoryView.setText(categoryName);
        }

        View.OnClickListener showOnMapListener = new View.OnClickListener() {
            @Override
            public void onClick(View viewShowOnMap) {
                // Selectable points are left to the listener. For the rest, the host is collapsed
                // so the map shows.
                if (!listener.isSelectable(point)) {
                    host.collapse();
                }
            }
        };
        headerViews.collapsedHeader.showOnMapButton.setOnClickListener(showOnMapListener);
        headerViews.expandedHeader.showOnMapButton.setOnClickListener(showOnMapListener);

        // A long press on the show-on-map button opens a dialog with the point's full text, for
        // names too long for the header.
        View.OnLongClickListener showTextListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                Activity activity = getActivity();
                String pointText = point.getText();
                View content = activity.getLayoutInflater().inflate(R.layout.text_dialog_content, null);
                ((TextView) content.findViewById(com.facebook.R.id.text)).setText(pointText);
                builder.setView(content).
                        setPositiveButton(R.string.ok, null).
                        show();

                return true;
            }
        };
        headerViews.collapsedHeader.showOnMapButton.setOnLongClickListener(showTextListener);
        headerViews.expandedHeader.showOnMapButton.setOnLongClickListener(showTextListener);

        View.OnClickListener primaryActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View viewPrimaryAction) {
                performMainAction();
            }
        };
        headerViews.collapsedHeader.setPrimaryClickListener(primaryActionListener);
        headerViews.expandedHeader.setPrimaryClickListener(primaryActionListener);

        // Any context other than DEFAULT (favorites, add point, selection) hides the route and
        // share controls.
        final boolean restricted = this.searchContext != MapSearchContext.DEFAULT;
        // Free browsing, with no waypoint slot and the default context, shows the share, shortcut
        // and directions row and hides the add-to-route row.
        if (waypointIndex == null && !restricted) {
            buttonsLayout.setVisibility(View.VISIBLE);
            addToRouteLayout.setVisibility(View.GONE);
            // The add-to-route layout is hidden in this branch, and the listener passes a null
            // waypointIndex.
            addToRouteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            listener.onWaypointPicked(waypointIndex, point);
                        }
                    }
            );
            showDirectionButton.setVisibility(View.VISIBLE);
            showDirectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowDirection(point);
                }
            });
            SharePointOptions.setup(getActivity(), point, shareButton, shortcutButton, buttonsLayout);
        } else {
            // Reached when picking a waypoint or in a restricted context. Both hide the button row
            // and directions.
            buttonsLayout.setVisibility(View.GONE);
            showDirectionButton.setVisibility(View.GONE);
            if (restricted) {
                addToRouteLayout.setVisibility(View.GONE);
            } else {
                addToRouteLayout.setVisibility(View.VISIBLE);
                addToRouteLabel.setVisibility(View.VISIBLE);
                addToRouteButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                listener.onWaypointPicked(waypointIndex, point);
                            }
                        }
                );
                TextView label = addToRouteLabel;
                // Not null here: reaching this branch without restriction means waypointIndex was
                // set, because the null case took the first branch.
                int index = waypointIndex;
                MapManager mapManager = contextService.mapManager;
                RouteDefinition route = mapManager.getRoute();
                RouteRequest request = route != null ? route.meta : null;
                String labelText;
                // Without a current route or route request, the point can only be appended, so the
                // label says insert at the end.
                if (request != null) {
                    PointArray points = request.routePoints;
                    Integer startIndex = request.userLocationIndex;
                    // route point in front of which the new waypoint will be inserted
                    int target = Math.max((startIndex != null ? startIndex.intValue() : 1) + index - route.currentWaypointIndex,
                            startIndex != null ? startIndex.intValue() : 1);
                    // A target past the last route point means the new waypoint goes at the end.
                    // For example, with userLocationIndex null, index 2 and currentWaypointIndex
                    // 1, target is max(1+2-1, 1) = 2. With 2 points that gives "insert at the
                    // end", and with 3 points it names the point at index 2.
                    if (target < points.size()) {
                        // The label names the stored place that matches the route point the new
                        // waypoint will precede.
                        FavoriteLocation next = contextService.navigationService.settings.userLocations.findPlace(points.items[target]);
                        labelText = getResources().getString(R.string.waypoints_choose_position) + ": " + next.getName();
                    } else {
                        labelText = getString(R.string.insert_at_the_end);
                    }
                } else {
                    labelText = getString(R.string.insert_at_the_end);
                }
                label.setText(labelText);
                // While choosing a slot, tapping the header must not jump to the map.
                headerViews.collapsedHeader.showOnMapButton.setClickable(false);
                headerViews.expandedHeader.showOnMapButton.setClickable(false);
            }
            // In FAVORITES and ADD_POINT, updateFavoriteButton owns the primary action, so it is
            // only set to add to route here for the other contexts.
            if (searchContext != MapSearchContext.FAVORITES && searchContext != MapSearchContext.ADD_POINT) {
                headerViews.setPrimaryAction(R.drawable.add_to_route_poi_details, R.string.add_to_route);
            }
        }

        // With extended flavor, a permitted place shows DISABLED until details exist, and
        // setDetails enables it. A click opens the details editor with pointsInfo. A non-place
        // point offers ADD_NEW instead, and a place without permission keeps its current mode.
        if (PoiReportForm.isExtendedFlavor()) {
            if (point.location.location instanceof PlaceDescriptor && hasEditPermission(point.location.getPlace().categoryId)) {
                if (this.details == null) {
                    this.setEditionMode(POIEditionMode.DISABLED);
                }
                reportMistakenView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onShowDetails(point, pointsInfo);
                            }
                        }
                );
            } else if (!(point.location.location instanceof PlaceDescriptor)) {
                this.setEditionMode(POIEditionMode.ADD_NEW);
                reportMistakenView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onAddNewPoi(point);
                            }
                        }
                );
            }
        } else {
            this.setEditionMode(POIEditionMode.UNAVAILABLE);
        }

        // Also sets both header titles, so it must run on every bind, not only after favorite
        // edits.
        this.updateFavoriteButton();

        PlaceInfo currentDetails = this.details;

        List<IPointDetailsAttribute> attributes;
        TelephonyManager tm = (TelephonyManager) contextService.getSystemService(Context.TELEPHONY_SERVICE);
        // Tells buildDetails whether the device has a phone radio.
        boolean hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        FragmentManager fragmentManager = getChildFragmentManager();

        // Without details there are no attributes, and the "no additional info" text is shown
        // below.
        if (currentDetails == null) {
            attributes = null;
        } else {
            PoiDescriptions.Description desc = PoiDescriptions.build(currentDetails);
            final ParkingAttributes placeParkingAttrs = currentDetails.parkingAttributes;

            // A fresh draft per bind collects phone, website and parking data from the details. It
            // is copied into pointsInfo once the attributes are built.
            detailsManager.draft = new PointsDetailsManager.PointsInfo.PointsInfoDraft(currentDetails);

            // Parking places with a server description get the structured parking layout. Every
            // other place falls through to the generic description branch.
            if (placeParkingAttrs != null && desc instanceof PoiDescriptions.ServerDescription) {
                detailsManager.pointView.bindParkingInfo(placeParkingAttrs, fragmentManager);
                PoiDescriptions.ServerDescription serverDescription = (PoiDescriptions.ServerDescription) desc;

                attributes = new ArrayList<>();

                final ParkingAttributes parkingAttrs = serverDescription.source;
                detailsManager.draft.parkingAttributes = parkingAttrs;

                // The hours and payment block is built when there is a non-blank title or a
                // payment type. It is kept only if a row was actually added.
                if (Formatter.isNotBlank(Formatter.isNotEmpty((CharSequence) serverDescription.title)
                        ? (CharSequence) serverDescription.title
                        : null) || parkingAttrs.paymentTypeId != null) {
                    PointDetailsSpannedAttribute spanned = new PointDetailsSpannedAttribute(PointDetailAttributeType.HOURS_AND_PAYMENT);
                    Spanned titleText = serverDescription.getTitleText();

                    if (Formatter.isNotBlank(titleText)) {
                        spanned.addSpannedRow(detailsManager.getDrawable(R.drawable.place_details_hours), titleText);
                    }

                    // A null payable counts as false, so the payment type is ignored unless the
                    // parking is marked payable.
                    final boolean payable = parkingAttrs.payable != null ? parkingAttrs.payable : false;
                    Integer paymentTypeId = null;
                    if (payable) {
                        paymentTypeId = parkingAttrs.paymentTypeId;
                    }

                    String paymentText = null;
                    if (paymentTypeId != null) {
                        final int resId;

                        // Payment codes map as 1 = cash, 2 = card, 3 = cash and card, 4 =
                        // subscription card. Any other code uses R.string.empty.
                        switch (paymentTypeId) {
                            case 1: {
                                resId = R.string.parking_payment_cash;
                                break;
                            }
                            case 2: {
                                resId = R.string.parking_payment_card;
                                break;
                            }
                            case 3: {
                                resId = R.string.parking_payment_cash_and_card;
                                break;
                            }
                            case 4: {
                                resId = R.string.parking_payment_subscription_card;
                                break;
                            }
                            default: {
                                resId = R.string.empty;
                                break;
                            }
                        }

                        paymentText = detailsManager.getString(resId);
                    }

                    // paymentText is only non-null when paymentTypeId was set, so unboxing in this
                    // switch sees a value. The icon switch mirrors the text switch case by case.
                    if (Formatter.isNotBlank((CharSequence) paymentText)) {
                        final int resId;

                        switch (paymentTypeId) {
                            case 1: {
                                resId = R.drawable.park_cash;
                                break;
                            }
                            case 2: {
                                resId = R.drawable.park_creditcard;
                                break;
                            }
                            case 3: {
                                resId = R.drawable.park_cash_card;
                                break;
                            }
                            case 4: {
                                resId = R.drawable.park_subscription_card;
                                break;
                            }
                            default: {
                                resId = R.drawable.info_icon;
                                break;
                            }
                        }

                        spanned.addSpannedRow(
                                detailsManager.getDrawable(resId),
                                new SpannableString(paymentText));
                    }

                    // getViewType serves as the row count here, so an attribute with no rows is
                    // dropped.
                    if (spanned.getViewType() > 0) {
                        attributes.add(spanned);
                    }
                }

                if (Formatter.isNotBlank((CharSequence) parkingAttrs.priceDetails)) {
                    // Price details arrive as HTML and are rendered through Html.fromHtml.
                    attributes.add(PointDetailsSpannedAttribute.create(new SpannedString(Html.fromHtml(parkingAttrs.priceDetails)), PointDetailAttributeType.PRICING));
                }

                final Boolean lpgRestrictions = parkingAttrs.lpgRestrictions;
                final Boolean motocycleRestrictions = parkingAttrs.motocycleRestrictions;

                // The restrictions block is built only if at least one restriction field is
                // present.
                if (lpgRestrictions != null || motocycleRestrictions != null || parkingAttrs.maxWidth != null || parkingAttrs.maxHeight != null || parkingAttrs.maxWeight != null) {
                    PointDetailsTextAttribute textAttr = null;
                    final Double maxWidth = parkingAttrs.maxWidth,
                            maxHeight = parkingAttrs.maxHeight,
                            maxWeight = parkingAttrs.maxWeight;

                    textAttr = new PointDetailsTextAttribute(PointDetailAttributeType.RESTRICTIONS);

                    // Only positive limits are shown. For example, maxHeight 2.1 adds a max height
                    // row formatted with the metres unit, while 0 or null adds nothing.
                    if (maxWeight != null && maxWeight > 0) {
                        textAttr.addRow(detailsManager.getString(R.string.parking_max_weight), detailsManager.formatParkingUnder(maxWeight, R.string.tons));
                    }

                    if (maxHeight != null && maxHeight > 0) {
                        textAttr.addRow(detailsManager.getString(R.string.parking_max_height), detailsManager.formatParkingUnder(maxHeight, R.string.metres_short));
                    }

                    if (maxWidth != null && maxWidth > 0) {
                        textAttr.addRow(detailsManager.getString(R.string.parking_max_width), detailsManager.formatParkingUnder(maxWidth, R.string.metres_short));
                    }

                    // true selects the negative restriction term and false the positive one. A
                    // null value adds no row.
                    if (lpgRestrictions != null) {
                        textAttr.addRow(detailsManager.getString(R.string.parking_lpg), detailsManager.getString(lpgRestrictions
                                ? R.string.parking_restriction_term_negative
                                : R.string.parking_restriction_term_positive));
                    }

                    if (motocycleRestrictions != null) {
                        textAttr.addRow(detailsManager.getString(R.string.parking_motorcycle), detailsManager.getString(motocycleRestrictions
                                ? R.string.parking_restriction_term_negative_alt
                                : R.string.parking_restriction_term_positive_alt));
                    }

                    // A block whose fields were all zero or negative has no rows and is discarded.
                    // For example, maxWeight 0 alone yields nothing.
                    if (textAttr != null && textAttr.getViewType() <= 0) {
                        textAttr = null;
                    }

                    if (textAttr != null) {
                        attributes.add(textAttr);
                    }
                }


                // Security level and parking type share one additional-info block. It is added
                // only if one of them produced a row.
                final PointDetailsSpannedAttribute parkingAdditionalInfos = new PointDetailsSpannedAttribute(PointDetailAttributeType.ADDITIONAL_INFO);

                Integer securityLevelId = parkingAttrs.securityLevelId;
                if (securityLevelId != null) {
                    final int resId;

                    // Security codes map as 1 = guarded, 2 = not guarded, 3 = supervised. Other
                    // codes use R.string.empty, and the icon switch below mirrors this mapping.
                    switch (securityLevelId) {
                        case 1: {
                            resId = R.string.parking_security_level_guarded;
                            break;
                        }
                        case 2: {
                            resId = R.string.parking_security_level_not_guarded;
                            break;
                        }
                        case 3: {
                            resId = R.string.parking_security_level_supervised;
                            break;
                        }
                        default: {
                            resId = R.string.empty;
                            break;
                        }
                    }

                    final String securityLevel = detailsManager.getString(resId);

                    if (Formatter.isNotBlank((CharSequence) securityLevel)) {
                        final int securityLevelIconId;

                        switch (securityLevelId) {
                            case 1: {
                                securityLevelIconId = R.drawable.park_secure;
                                break;
                            }
                            case 2: {
                                securityLevelIconId = R.drawable.park_unsecure;
                                break;
                            }
                            case 3: {
                                securityLevelIconId = R.drawable.park_guarded;
                                break;
                            }
                            default: {
                                securityLevelIconId = R.drawable.info_icon;
                                break;
                            }
                        }

                        parkingAdditionalInfos.addSpannedRow(detailsManager.getDrawable(securityLevelIconId), new SpannedString(securityLevel));
                    }
                }


                final String parkingTypeText = parkingAttrs.parkingTypeName;

                if (Formatter.isNotBlank((CharSequence) parkingTypeText)) {
                    Integer parkingTypeId = parkingAttrs.parkingTypeId;
                    // The parking type icon is a layered drawable keyed by type id. Without an id,
                    // the row has no icon.
                    final Drawable parkingTypeDrawable = parkingTypeId == null ? null
                            : service.drawableFactory.createDrawable(DrawableKey.forLayered(parkingTypeId.intValue(), IconStoreKind.PARKING_TYPE));

                    parkingAdditionalInfos.addSpannedRow(parkingTypeDrawable, new SpannedString(parkingTypeText));
                }

                if (parkingAdditionalInfos.getViewType() > 0) {
                    attributes.add(parkingAdditionalInfos);
                }

                if (Formatter.isNotBlank((CharSequence) parkingAttrs.operator)) {
                    attributes.add(PointDetailsSpannedAttribute.create(new SpannedString(parkingAttrs.operator), PointDetailAttributeType.OPERATOR));
                }

                if (serverDescription.hasContent()) {
                    // Contact spans from the server description go into a CONTACT attribute
                    // without a title, because the title was already used in the hours block. A
                    // null result is skipped.
                    IPointDetailsAttribute attr = detailsManager.buildDetails(null,
                            serverDescription.getPrimarySpans(),
                            serverDescription.getSecondarySpans(),
                            serverDescription.getTertiarySpans(),
                            hasTelephony,
                            PointDetailAttributeType.CONTACT);

                    if (attr != null) {
                        attributes.add(attr);
                    }
                }

                if (Formatter.isNotBlank((CharSequence) parkingAttrs.comments)) {
                    attributes.add(PointDetailsSpannedAttribute.create(new SpannedString(parkingAttrs.comments), PointDetailAttributeType.COMMENTS));
                    // Parking comments are also stored as the draft's website field.
                    detailsManager.draft.website = parkingAttrs.comments;
                }
            } else {
                // The generic place branch shows contact details with the description title,
                // booking links and the place URL.
                attributes = new ArrayList<>();

                if (desc.hasContent()) {
                    IPointDetailsAttribute attr = detailsManager.buildDetails(desc.getTitleText(),
                            desc.getPrimarySpans(),
                            desc.getSecondarySpans(),
                            desc.getTertiarySpans(),
                            hasTelephony,
                            PointDetailAttributeType.CONTACT);

                    if (attr != null) {
                        attributes.add(attr);
                    }
                }

                if (Formatter.isNotBlank(desc.linkSpans)) {
                    SpannableStringBuilder linkSpans = desc.linkSpans;
                    Drawable bookIcon = detailsManager.getDrawable(R.drawable.place_details_book);
                    PointDetailsSpannedAttribute actions = new PointDetailsSpannedAttribute(PointDetailAttributeType.ACTIONS);
                    // Booking links appear as one actions row with the book icon.
                    actions.addSpannedRow(bookIcon, linkSpans);
                    attributes.add(actions);
                }

                // The builder holds only the URL when one exists. Its leading newline becomes a br
                // tag before HTML parsing.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (Formatter.isNotBlank((CharSequence) desc.url)) {
                    builder.append('\n').append(desc.url);
                    // The URL is also kept as the draft's website.
                    detailsManager.draft.website = desc.url;
                }
                if (builder.length() > 0) {
                    Spanned description = Html.fromHtml(builder.toString().replaceAll("\n", "<br>"));
                    PointDetailsSpannedAttribute descriptionAttr = new PointDetailsSpannedAttribute(PointDetailAttributeType.DESCRIPTION);
                    descriptionAttr.addLinkedRow(null, description, 1);
                    attributes.add(descriptionAttr);
                }
            }
        }

        if (attributes != null) {
            PointsDetailsManager.PointsInfo info;
            // pointsInfo copies the draft fields, giving the report button a snapshot of the
            // details built on this bind.
            if (detailsManager.draft != null) {
                PointsDetailsManager.PointsInfo.PointsInfoDraft draft = detailsManager.draft;
                info = new PointsDetailsManager.PointsInfo(draft.phone, draft.website, draft.hours, draft.email,
                        draft.description, draft.parkingAttributes, draft.extraData, draft.pointData);
            } else {
                info = null;
            }
            pointsInfo = info;
            // Clearing first keeps repeated binds from stacking duplicate attribute views.
            additionalInfosLayout.removeAllViews();

            // Each attribute adds a title row from its type, then one inflated row view per entry,
            // counted by getViewType.
            for (IPointDetailsAttribute pointAttr : attributes) {
                View titleContainer = View.inflate(getContext(), R.layout.point_details_attribute, null);

                TextView titleTextView = (TextView) titleContainer.findViewById(R.id.titleText);
                titleTextView.setText(getContext().getString(pointAttr.getAttributeType().titleResId));

                additionalInfosLayout.addView(titleContainer);

                for (int i = 0, count = pointAttr.getViewType(); i < count; i++) {
                    View pointAttrLayout = View.inflate(getContext(), pointAttr.getAttributeType().layoutResId, null);
                    View convertedView = pointAttr.createView(i, pointAttrLayout);
                    additionalInfosLayout.addView(convertedView);
                }
            }

            additionalInfosLayout.setVisibility(View.VISIBLE);
            noAdditionalInfoText.setVisibility(View.GONE);
        } else {
            noAdditionalInfoText.setVisibility(View.VISIBLE);
            additionalInfosLayout.setVisibility(View.GONE);
        }

        // Known car parks are shown directly. Otherwise a loading state appears and a request
        // keyed by the point is made, whose result comes back through resultCallback.
        if (carParks != null) {
            updateCarParks();
        } else {
            ParkingListViews.showLoading(parkingInArea);
            tutorialParkings.setVisibility(View.GONE);
            contextService.nearbyCarParksRequester.request(new NearbyCarParksRequester.CarParksKey(point, null), this.resultCallback);
        }

        // Lets the host lay out this page's header and scroll view at its list position.
        host.setupHeader(position, headerViews, scrollView);
    }

    /**
     * Binds the route status on both headers, and only once the service is ready. In restricted
     * contexts there is no route info, so progress indicators are hidden. In DEFAULT context a
     * route plan is requested from the cache, and the job's completion calls this method again
     * with the same ETA flag to show the new result.
     */
    private void updateHeaderImages(boolean allowCalculation) {
        if (getView() == null || contextService == null || !contextService.isReady()) {
            return;
        }

        if (this.searchContext != MapSearchContext.DEFAULT) {
            headerViews.collapsedHeader.hideProgressIndicators();
            headerViews.expandedHeader.hideProgressIndicators();
        } else {
            // ETA from the user's location is computed only when allowed and only for pages after
            // the first. For example, position 0 never computes it.
            final boolean calculateUserEta = allowCalculation && position > 0;

            RoutePlanCache cache = contextService.routePlanCache;
            SimpleJobListener refreshListener = new SimpleJobListener() {
                @Override
                public void onDone() {
                    updateHeaderImages(calculateUserEta);
                }
            };
            // The fragment keeps the listener referenced. The job gets it only through the weak
            // wrapper, with this page as the liveness check.
            pendingJob = refreshListener;
            RoutePlanCache.PlanResult result = cache.requestRoute(contextService, point, calculateUserEta, 2, contextService,
                    new WeakJobListener<RouteInfoResponse, RouteRequestJob>(refreshListener, this));

            Resources resources = DefaultPointListItemPageFragment.this.getResources();
            boolean noWaypoint = waypointIndex == null;
            // A long press on the primary action clears itself on both headers and rebinds without
            // ETA calculation.
            View.OnLongClickListener refreshOnLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    headerViews.collapsedHeader.clearPrimaryLongClick();
                    headerViews.expandedHeader.clearPrimaryLongClick();
                    updateHeaderImages(false);
                    return true;
                }
            };
            headerViews.collapsedHeader.bindPointStatus(result, resources, noWaypoint, refreshOnLongClick);
            headerViews.expandedHeader.bindPointStatus(result, resources, noWaypoint, refreshOnLongClick);
        }
    }


    /**
     * The primary header action depends on the search context. FAVORITES toggles the favorite,
     * ADD_POINT saves and reports the point, and SELECTION returns it. Any other context either
     * fills the waypoint slot or asks to add the point to the route.
     */
    public final void performMainAction() {
        switch (searchContext) {
            case FAVORITES:
                toggleFavorite();
                break;
            case ADD_POINT: {
                if (contextService != null) {
                    // Saves the point under the name from addedFavNameRes, records it as recent
                    // and hands the stored version to the listener.
                    FavoriteLocation updated = contextService.navigationService.settings.userLocations.add(point, contextService.getString(addedFavNameRes));
                    contextService.addRecent(updated);
                    listener.onPointAdded(updated);
                }
                break;
            }
            case SELECTION:
                listener.onSelected(point);
                break;
            default:
                if (waypointIndex != null) {
                    listener.onWaypointPicked(waypointIndex, point);
                } else {
                    PointListItem item = host.getPointItem(position);
                    // The segment flag is true when the host item is missing or has an empty note.
                    // For example, an item with note "5 min" gives false.
                    listener.onAddToRoute(point, item == null || Formatter.isEmpty((CharSequence) item.note));
                }
                break;
        }
    }

    /**
     * Refreshes both header titles from the point and bolds them (style 1) when the point has a
     * label. In FAVORITES the header primary action toggles the favorite, and in ADD_POINT it
     * shows favButtonTextRes. Other contexts use the separate favorite button in the button row.
     */
    private void updateFavoriteButton() {
        PointHeaderPanel headers = this.headerViews;
        String title = this.point.getText();
        headers.collapsedHeader.setTitle(title);
        headers.expandedHeader.setTitle(title);

        boolean isFavorite = point.label != null;

        int titleStyle = isFavorite ? 1 : 0;
        headers.collapsedHeader.setTitleTypefaceStyle(titleStyle);
        headers.expandedHeader.setTitleTypefaceStyle(titleStyle);

        final int icon = isFavorite ? R.drawable.favorite : R.drawable.favorite_add;
        final int text = isFavorite ? R.string.delete : R.string.add_to_favorites_details;

        if (searchContext == MapSearchContext.FAVORITES) {
            headers.setPrimaryAction(icon, text);
        } else if (searchContext == MapSearchContext.ADD_POINT) {
            headers.setPrimaryAction(R.drawable.add_to_route_poi_details, this.favButtonTextRes);
        } else {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            favoriteButton.setText(text);
            favoriteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            toggleFavorite();
                        }
                    }
            );
        }
    }

    private void toggleFavorite() {
        if (contextService != null) {
            // A labeled point is stored with a null label, which removes it from favorites, and
            // the page updates at once. An unlabeled point is recorded as recent and a name dialog
            // opens, whose result returns through onPointChanged.
            if (point.label != null) {
                onPointChanged(contextService.navigationService.settings.userLocations.add(point, null));
            } else {
                contextService.addRecent(point);
                EditPointNameDialog.newInstance(point).show(getChildFragmentManager(), "handleFavorite");
            }
        }
    }

    final void setLoading(boolean loading) {
        if (getView() != null) {
            // The "no additional info" text becomes invisible, not gone, while loading, so the
            // layout does not shift when the spinner hides.
            additionalInfoProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
            noAdditionalInfoText.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public final void onPointChanged(FavoriteLocation updated) {
        this.point = updated;
        updateFavoriteButton();
    }

    private void updateCarParks() {
        // A non-empty result shows the parking list and its tutorial. A null or empty one hides
        // both.
        if (carParks != null && !carParks.carParks.isEmpty()) {
            ParkingListViews.showParkings(parkingInArea, carParks, contextService, listener, Category.POINT_DETAILS);
            UserTutorialManager.show(tutorialParkings, UserTutorialManager.Type.PARKINGS_DETAILS);
        } else {
            parkingInArea.setVisibility(View.GONE);
            tutorialParkings.setVisibility(View.GONE);
        }
    }

    public final void setCarParks(final NearbyCarParks carParks) {
        // The result is kept even before the view or service exists, and bindPointViews shows it
        // later instead of requesting again.
        this.carParks = carParks;
        if (getView() != null && contextService != null) {
            updateCarParks();
        }
    }

    public final void onCarParksChanged(NearbyCarParks nearbyCarParks) {
        // A null result hides the section only if nothing was loaded before, so an earlier list
        // stays visible.
        if (nearbyCarParks != null) {
            setCarParks(nearbyCarParks);
        } else if (carParks == null) {
            parkingInArea.setVisibility(View.GONE);
            tutorialParkings.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean isAlive() {
        // Reports the page as alive only while it is added to an activity.
        return isAdded();
    }

    /**
     * Implemented by the hosting activity, which onCreate casts to this type. Each method carries
     * one user action out of the page.
     */
    public interface PointPageListener extends ParkingListViews.ParkingClickListener {
        void onShowDetails(FavoriteLocation location, PointsDetailsManager.PointsInfo pointsInfo);
        void onAddToRoute(FavoriteLocation point, boolean segment);
        void onWaypointPicked(Integer index, FavoriteLocation point);
        boolean isSelectable(FavoriteLocation point);
        void onShowDirection(FavoriteLocation point);
        void onSelected(FavoriteLocation point);
        void onAddNewPoi(FavoriteLocation point);
        void onPointAdded(FavoriteLocation point);
    }

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static class Extras {
        static final String SEARCH_CONTEXT = "extra.map_search_context";
        static final String POINT = "extra.location";
        static final String FAVORITE_BUTTON_TEXT = "extra.fav.button.text";
        static final String ADDED_FAVORITE_NAME = "extra.added.fav.name";
        static final String POSITION = "extra.position";
        static final String WAYPOINT_INDEX = "extra.waypoint_index";
    }

    /**
     * Keys for the saved instance state, written in onSaveInstanceState and read in onCreate and
     * onCreateView.
     */
    private static class StateIds {
        static final String POINT = "state.location";
        static final String DETAILS = "state.details";
        static final String CORRECTION_VISIBLE = "state.correction.visible";
        static final String CAR_PARKS = "state.car_parks";
    }

    /**
     * Each mode bundles the report view's enabled flag, visibility and label. UNAVAILABLE hides
     * the view, DISABLED shows it inactive while details load, and ADD_NEW relabels it for
     * proposing a new place.
     */
    private enum POIEditionMode {
        ENABLED(true, View.VISIBLE, R.string.report_poi_mistaken),
        DISABLED(false, View.VISIBLE, R.string.report_poi_mistaken),
        UNAVAILABLE(false, View.GONE, R.string.report_poi_mistaken),
        ADD_NEW(true, View.VISIBLE, R.string.add_poi);

        private final boolean enabled;
        private final int visibility;
        private final int textResId;

        POIEditionMode(boolean enabled, int visibility, int textResId) {
            this.enabled = enabled;
            this.visibility = visibility;
            this.textResId = textResId;
        }

        /**
         * Matches by enum name. A null or unknown name returns UNAVAILABLE instead of throwing,
         * unlike valueOf.
         */
        public static POIEditionMode parse(String name) {
            for (POIEditionMode mode : values()) {
                if (mode.name().equals(name)) {
                    return mode;
                }
            }
            return UNAVAILABLE;
        }
    }
}
