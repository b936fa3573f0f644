/*
 * Lists the side menu entries. Each entry pairs a string resource for its label with an optional
 * icon resource. A listener interface lets callers react to a chosen entry.
 */
package com.welrira.ui.controller;

import com.welrira.Orange.R;

public enum SliderMenuAction {
	MAIN_MENU_MY_ACCOUNT(R.string.account_header, R.drawable.menu_account),
	MAIN_MENU_STATISTICS(R.string.menu_points_rank, R.drawable.menu_points),
	MAIN_MENU_VARIANT_STATS_LINK(R.string.variant_logo_safe_driving_stats_link, R.drawable.menu_variant_stats_link_cb),
	MAIN_MENU_VARIANT_STATS_AS(R.string.variant_logo_safe_driving_stats_as, R.drawable.menu_variant_stats_as),
	MAIN_MENU_VARIANT_STATS_PZU(R.string.variant_logo_safe_driving_stats_pzu, R.drawable.menu_variant_stats_pzu),
	MAIN_MENU_BUY_SERVICES(R.string.slider_menu_shop, R.drawable.menu_ne_shop),
	MAIN_MENU_MANAGE_VOICES(R.string.settings_menu_sound_voices_settings,
			R.drawable.menu_voices),
	MAIN_MENU_TRAFFIC_INFO(R.string.settings_menu_traffic_info,
			R.drawable.traffic_inf),
	MAIN_MENU_SETTINGS(R.string.settings, R.drawable.menu_settings),
	MAIN_MENU_HELP(R.string.help, R.drawable.menu_help_icon),
	MAIN_MENU_ABOUT(R.string.about_app, R.drawable.app_info),
	/**
	 * Built with the no-argument constructor, so its label is the what's-new dialog title and its
	 * iconId is null.
	 */
	MAIN_MENU_WHATS_NEW,
	MAIN_MENU_RATE_APP(R.string.rate_app, R.drawable.menu_app_rate),
	MAIN_MENU_SERVER_MESSAGES(R.string.message_menu_title,
			R.drawable.navi_message),
	MAIN_MENU_VARIANT_STATS_LINK_CASHBACK(R.string.variant_safe_drivint_stats_link_cb, R.drawable.menu_variant_stats_link_cb),
	
	;

	public final int stringId;
	/**
	 * Integer rather than int because one entry carries no icon, so readers must allow for null.
	 */
	public final Integer iconId;

	/**
	 * Only MAIN_MENU_WHATS_NEW uses this constructor.
	 */
	SliderMenuAction() {
		this(R.string.whats_new_dialog_title, null);
	}

	private SliderMenuAction(int stringId, Integer iconId) {
		this.stringId = stringId;
		this.iconId = iconId;
	}

	public static interface SliderMenuActionListener {
		void onAction(SliderMenuAction action);
	}

}
