/*
 * Pages through one or two planner settings variants that differ only in whether toll roads are
 * avoided, and writes the chosen variant back to the planner. Page 0 takes the toll setting from
 * the first build, and later refreshes keep it. bindPlanner must run before buildItems, which
 * reads the planner. Page changes made in code set skipNextSelection, so the selection callback
 * they cause writes no settings.
 */
package com.welrira.ui.controller;

import android.support.v4.app.FragmentManager;

import com.welrira.model.planner.PlannerModel;
import com.welrira.ui.activity.menus.fragments.PlannerSettingsFragment;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.view.DynamicViewPager;

public final class RouteSettingsPagerAdapter extends ViewPagerController {
	private PlannerModel planner;

	private Boolean routeFlag = null;

	/**
	 * Set only by selectPage and cleared by the next handlePageSelected, whether or not that call
	 * was skipped.
	 */
	private boolean skipNextSelection = false;

	@Override
	protected final void handlePageSelected(int position) {
		if (!skipNextSelection) {
			switch (position) {
				case 0:
					planner.setMultiRouteSettings(ownSettings());
					break;
				case 1:
					planner.setMultiRouteSettings(otherSettings());
					break;
			}
		}
		skipNextSelection = false;
	}

	public RouteSettingsPagerAdapter(FragmentManager fm, DynamicViewPager dvp) {
		super(fm, dvp);
	}

	public final void bindPlanner(PlannerModel planner) {
		this.planner = planner;
		refresh();
		// If the planner's current toll setting matches page 0's flag, page 0 is shown; otherwise
		// page 1 is. For example, a flag of true with toll now false selects page 1.
		if (this.routeFlag == planner.multiRouteSettings.carSettings.toll) {
			if (viewPager.getCurrentItem() != 0) selectPage(0);
		} else {
			if (viewPager.getCurrentItem() != 1) selectPage(1);
		}
	}

	private MultiRouteSettings ownSettings() {
		return MultiRouteSettings.withTollRoadsAvoided(planner.multiRouteSettings, this.routeFlag);
	}

	private MultiRouteSettings otherSettings() {
		return MultiRouteSettings.withTollRoadsAvoided(planner.multiRouteSettings, !routeFlag);
	}

	private void selectPage(int position) {
		skipNextSelection = true;
		viewPager.setCurrentItem(position);
	}

	@Override
	protected final void buildItems() {
		if (routeFlag == null) {
			this.routeFlag = planner.multiRouteSettings.carSettings.toll;
		}
		addItem(PlannerSettingsFragment.newInstance(ownSettings(), planner.routeProfile));
		// The second page is added only when getMultiRouteCount returns exactly 1.
		switch (planner.getMultiRouteCount()) {
			case 1:
				addItem(PlannerSettingsFragment.newInstance(otherSettings(), planner.routeProfile));
		}
	}

}
