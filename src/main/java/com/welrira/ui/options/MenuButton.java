/*
 * Fixed set of map menu entries, each pairing a Command with a label string resource and an icon
 * drawable resource, exposed through MapItem. The three values are set once per constant and never
 * change. The constructor takes command, label and icon in that order, which differs from the
 * field declaration order, so new constants must follow the constructor's order.
 */
package com.welrira.ui.options;

import com.welrira.Orange.R;
import com.welrira.ui.mapview.Command;
import com.welrira.ui.model.MapItem;

public enum MenuButton implements MapItem {

    SWITCH_NIGHT_MODE(Command.NIGHT_VISION, R.string.map_menu_day_night, R.drawable.map_menu_circle_button_day_night),
    CALL(Command.CALL_TO, R.string.help_s_phone_call, R.drawable.map_menu_circle_button_call),
    DISTRESS(Command.CALL_FOR_HELP, R.string.send_back_sos, R.drawable.map_menu_circle_button_send_back_sos),
    SWITCH_3D(Command.TOGGLE_3D_MODE, R.string.settings_menu_s_3d_2d_view, R.drawable.settings_menu_circle_button_s_3d_view),
    SHOW_ONROAD_WARNINGS(Command.SHOW_HIDE_ONROAD_WARNINGS, R.string.show_hide_onroad_warnings, R.drawable.circle_button_show_hide_onroad_warnings),
    AVOID_TRAFFIC_JAM(Command.AVOID_TRAFFIC_JAM, R.string.bypass_traffic_jam, R.drawable.map_menu_circle_button_traffic),
    REROUTE(Command.REROUTE, R.string.map_menu_rerouting, R.drawable.map_menu_circle_button_rerouting),
    SWITCH_WAYPOINT(Command.SWITCH_WAYPOINT, R.string.map_menu_switch_waypoint, R.drawable.map_menu_circle_button_switch_waypoint),
    SHOW_MANOEUVRES(Command.SHOW_MANOUVRES, R.string.manoeuvre_list, R.drawable.map_menu_circle_button_manoevure_list),
    SELECT_POI(Command.POI_FILTER, R.string.settings_menu_view_poi_cats_settings, R.drawable.map_menu_circle_button_poi_filter),
    SHOW_TRAFFIC_LEGEND(Command.SHOW_TRAFFIC_LEGEND, R.string.show_traffic_caption, R.drawable.map_menu_circle_button_traffic_caption),
    CALL_GDDKIA(Command.CALL_GDDKIA, R.string.call_gddkia, R.drawable.map_menu_circle_button_call_gddkia),
    TOGGLE_TRAFFIC(Command.TOGGLE_TRAFFIC, R.string.map_menu_show_traffic, R.drawable.map_menu_circle_button_toggle_traffic),
    /**
     * SEARCH and SEARCH_MAP share the same Command and icon and differ only in their label, so
     * code that tells them apart must compare the constants themselves, not the command or getId.
     */
    SEARCH(Command.SEARCH, R.string.search_along_trip, R.drawable.map_menu_circle_button_search),
    SEARCH_MAP(Command.SEARCH, R.string.search, R.drawable.map_menu_circle_button_search),
    SEND_ARRIVAL_SMS(Command.SEND_ARRIVAL_SMS, R.string.send_arrival_sms, R.drawable.map_menu_circle_button_arrival_time_sms),
    HUD(Command.HUD, R.string.hud, R.drawable.map_menu_circle_button_hud),
    SAVE_PARKING_LOCATION(Command.SAVE_PARKING_LOCATION, R.string.save_parking_location_label, R.drawable.map_menu_circle_button_save_parking_location);

    private final int labelResId;
    private final int iconResId;
    private final Command command;

    MenuButton(Command command, int labelResId, int iconResId) {
        this.labelResId = labelResId;
        this.iconResId = iconResId;
        this.command = command;
    }

    /**
     * Returns the icon drawable resource id, so constants sharing an icon, as SEARCH and
     * SEARCH_MAP do, return equal ids.
     */
    @Override
    public final int getId() {
        return iconResId;
    }

    /**
     * Returns the label string resource id as the priority value, so ordering by priority follows
     * resource id numbers, not declaration order.
     */
    @Override
    public final int getPriority() {
        return labelResId;
    }

    @Override
    public final Command getCommand() {
        return command;
    }
}
