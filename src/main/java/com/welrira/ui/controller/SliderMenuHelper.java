/*
 * Builds and runs the slide-out drawer menu for a BaseActivity. create wires the views, then
 * rebuildMenu fills the item list by build flavour and app variant, sets the adapter and hooks a
 * drawer toggle onto the search toolbar. Item clicks go to the activity as a
 * SliderMenuActionListener and then close the drawer. Status packets arriving through onStatus are
 * stored and shown in the drawer header whenever the drawer is open or opens. The server-messages
 * item is a count item that reports back through setNotified to swap the toolbar indicator.
 */
package com.welrira.ui.controller;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.AppConfig;
import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.net.protocol.objects.SystemStatus;
import com.welrira.net.protocol.objects.SystemStatusRef;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.services.remote.PacketListener;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.menus.adapters.SliderMenuAdapter;
import com.welrira.utils.Formatter;
import com.welrira.view.SliderMenuCountItem;
import com.welrira.view.SliderMenuItem;

import java.util.ArrayList;
import java.util.List;

public final class SliderMenuHelper implements PacketListener, SliderMenuNotifier {
	/**
	 * Volatile, so a status stored by onStatus is visible to whichever thread later runs
	 * updateOnlineStatus; it stays null until the first status arrives.
	 */
	private volatile SystemStatus onlineUsers;
	/**
	 * Variant recorded by the last rebuild done through updateForAppVariant. create does not set
	 * it, so the first call that sees a non-null variant rebuilds once more.
	 */
	private volatile String appVariant;

	protected SliderMenuAction.SliderMenuActionListener menuExecutor;

	protected final BaseActivity activity;
	protected final DrawerLayout drawerLayout;
	protected final ListView sliderMenuList;
	public ActionBarDrawerToggle drawerToggle;
	protected final Toolbar searchToolbar;
	/**
	 * Set by each rebuildMenu; showServerMessages dereferences it, so create must have run first.
	 */
	private SliderMenuCountItem serverMessagesItem;

	protected final List<SliderMenuItem> items = new ArrayList<SliderMenuItem>();

	/**
	 * Private, so callers go through create, which runs rebuildMenu. The activity must implement
	 * SliderMenuActionListener, or construction fails with IllegalArgumentException.
	 */
	private SliderMenuHelper(final BaseActivity activity) {
		this.activity = activity;
		if (activity instanceof SliderMenuAction.SliderMenuActionListener) {
			this.menuExecutor = (SliderMenuAction.SliderMenuActionListener)activity;
		} else {
			throw new IllegalArgumentException("Actvity using SliderMenuHelper must implement SliderMenuAction.Executor interface");
		}
		this.searchToolbar = (Toolbar)activity.findViewById(R.id.search_toolbar);
		this.searchToolbar.setVisibility(View.VISIBLE);
		this.activity.findViewById(R.id.hide_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideMenu();
			}
		});

		this.sliderMenuList = (ListView)this.activity.findViewById(R.id.slider_menu);
		this.drawerLayout = (DrawerLayout) this.activity.findViewById(R.id.drawer);
	}

	public void updateForAppVariant() {
		String hashNoForVariant = activity.getAppVariant();
		boolean updateMenu = false;

		// Rebuilds whenever the variant differs from the last one, including a change to null.
		// Cached "a" with current null rebuilds, cached null with current "b" rebuilds, and both
		// null does nothing.
		if (hashNoForVariant == null && appVariant == null) {
			// no op
		} else if (hashNoForVariant == null && appVariant != null) {
			updateMenu = true;
		} else if (hashNoForVariant != null) {
			updateMenu = !hashNoForVariant.equals(appVariant);
		}
		if (updateMenu) {
			appVariant = hashNoForVariant;

			// update menu
			rebuildMenu();
		}
	}

	protected final void hideMenu() {
		this.closeMenuIfOpen();
	}

	private void rebuildMenu() {
		this.activity.setTitle(null);
		if(this.searchToolbar != null) {
			this.activity.setSupportActionBar(this.searchToolbar);
		}
		// The list is cleared and refilled in place; the order of the adds below is the order
		// shown in the drawer.
		this.items.clear();
		this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_MY_ACCOUNT));
		if (Flavor.GOOGLE.orange || Flavor.PLAY.orange) {
			this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_STATISTICS));
		}
		if (Flavor.GOOGLE.orange) {
			// The promo item appears only when the current variant key maps to a PromoVariant.
			PromoVariant pv = PromoVariant.fromKey(this.activity.getAppVariant());
			if (pv != null) {
				this.items.add(new SliderMenuItem(this.activity, pv.menuAction));
			}
		}
		this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_BUY_SERVICES));
		this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_MANAGE_VOICES));

		// Built with this helper as its notifier, so unread counts can change the toolbar
		// indicator through setNotified.
		serverMessagesItem = new SliderMenuCountItem(this.activity, this, SliderMenuAction.MAIN_MENU_SERVER_MESSAGES);
		this.items.add(serverMessagesItem);

		if (Flavor.GOOGLE.orange || Flavor.GETNE.orange) {
			this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_TRAFFIC_INFO));
		}
		this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_SETTINGS));
		this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_ABOUT));
		if(AppConfig.rateApp) {
			this.items.add(new SliderMenuItem(this.activity, SliderMenuAction.MAIN_MENU_RATE_APP));
		}



		final SliderMenuAdapter adapter = new SliderMenuAdapter(this.activity, this.items);
		this.sliderMenuList.setAdapter(adapter);
		this.sliderMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the item through the adapter by position, and closes the drawer after
				// the action runs.
				menuExecutor.onAction(adapter.getItem(position).action);
				drawerLayout.closeDrawers();
			}
		});
		if(this.drawerLayout != null) {
			final BaseActivity host = this.activity;
			// Without a drawer layout no toggle is made, which leaves drawerToggle null and turns
			// setNotified into a no-op.
			drawerToggle = new ActionBarDrawerToggle(this.activity, this.drawerLayout, this.searchToolbar, R.string.no_data, R.string.no_data) {
				@Override
				public void onDrawerClosed(View view) {
					host.invalidateOptionsMenu();
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					host.invalidateOptionsMenu();
					// Refreshing on open shows any status that arrived while the drawer was
					// closed, because onStatus only updates an open drawer.
					updateOnlineStatus();
				}
			};
			this.drawerToggle.setDrawerIndicatorEnabled(false);
			// The toolbar is made a square of navi_layout_size_medium on each side, with its
			// padding removed.
			searchToolbar.getLayoutParams().height = searchToolbar.getContext().getResources().getDimensionPixelSize(R.dimen.navi_layout_size_medium);
			searchToolbar.setPadding(0, 0, 0, 0);
			searchToolbar.getLayoutParams().width = searchToolbar.getContext().getResources().getDimensionPixelSize(R.dimen.navi_layout_size_medium);
			drawerToggle.setHomeAsUpIndicator(R.drawable.navi_slider_menu_selector);
			drawerLayout.setDrawerShadow(R.drawable.slider_shadow, GravityCompat.START);
			activity.findViewById(R.id.slider_menu_layout).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes every touch on the drawer panel, so touches do not fall through to
					// the views beneath it.
					return true;
				}
			});
			drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (drawerLayout.isDrawerOpen(activity.findViewById(R.id.slider_menu_layout))) {
						drawerLayout.closeDrawers();
					} else {
						drawerLayout.openDrawer(activity.findViewById(R.id.slider_menu_layout));
					}
				}
			});
			this.drawerLayout.setDrawerListener(drawerToggle);
		}
	}

	protected final void updateOnlineStatus() {
		TextView usersView = (TextView) this.activity.findViewById(R.id.users_logged_in);
		// With a status, the count goes through Formatter.formatThousands and the online string is
		// appended. warningCounts entries 0, 1 and 6 fill the three count views, so the array
		// needs at least seven entries.
		if (this.onlineUsers != null) {
			usersView.setText(Formatter.formatThousands(this.onlineUsers.onlineUsers) +
				this.activity.getResources().getString(R.string.online));
			usersView.setVisibility(View.VISIBLE);
			this.activity.findViewById(R.id.online_users_progress).setVisibility(View.GONE);
			((TextView) this.activity.findViewById(R.id.fotoradars_count)).setText(Integer.toString(this.onlineUsers.warningCounts[0]));
			((TextView) this.activity.findViewById(R.id.controls_count)).setText(Integer.toString(this.onlineUsers.warningCounts[1]));
			((TextView) this.activity.findViewById(R.id.road_works_count)).setText(Integer.toString(this.onlineUsers.warningCounts[6]));
			this.activity.findViewById(R.id.warnings_count_panel).setVisibility(View.VISIBLE);
		} else if (!Formatter.isNotEmpty(usersView.getText())) {
			// Reached only when there is no status and the users text is still empty. Text from an
			// earlier status otherwise stays on screen. The panel is made INVISIBLE, not GONE, so
			// it keeps its space.
			this.activity.findViewById(R.id.online_users_progress).setVisibility(View.VISIBLE);
			usersView.setVisibility(View.GONE);
			this.activity.findViewById(R.id.warnings_count_panel).setVisibility(View.INVISIBLE);
		}
	}

	public static SliderMenuHelper create(final BaseActivity activity) {
		SliderMenuHelper menuHelper = new SliderMenuHelper(activity);
		menuHelper.rebuildMenu();
		return menuHelper;
	}

	public final boolean closeMenuIfOpen() {
		if(this.drawerLayout.isDrawerOpen(this.activity.findViewById(R.id.slider_menu_layout))) {
			this.drawerLayout.closeDrawers();
			return true;
		} else {
			return false;
		}
	}

	public final void toggleMenu() {
		if(this.drawerLayout.isDrawerOpen(this.activity.findViewById(R.id.slider_menu_layout))) {
			this.drawerLayout.closeDrawers();
		} else {
			this.drawerLayout.openDrawer(this.activity.findViewById(R.id.slider_menu_layout));
		}
	}

	@Override
	public void onStatus(final SystemStatusRef p) {
		// Stores the status first, then refreshes only if the drawer is open. The refresh is
		// posted to the drawer layout, so the view update runs on the UI thread.
		this.onlineUsers = (SystemStatus)p.obj;
		if(this.drawerLayout.isDrawerOpen(this.activity.findViewById(R.id.slider_menu_layout))) {
			this.drawerLayout.post(new Runnable() {
				@Override
				public void run() {
					updateOnlineStatus();
				}
			});
		}
	}

	public void showServerMessages() {
		NotificationMessages serverMessagesManager = activity.getServerMessagesManager();
		// With no messages manager, nothing is registered and the badge keeps its last count.
		if (serverMessagesManager != null) {
			// Registers the count item as the badge listener, then seeds it with the current
			// unread count.
			serverMessagesManager.badgeListener = serverMessagesItem;
			serverMessagesItem.onCountChanged(serverMessagesManager.countUnread());
		}
	}

	@Override
	public void setNotified(boolean toNotify) {
		if (drawerToggle != null) {
			drawerToggle.setHomeAsUpIndicator(toNotify ? R.drawable.navi_slider_menu_notify_selector : R.drawable.navi_slider_menu_selector);
		}
	}

	public void setToolbarVisibility(int visibility) {
		this.searchToolbar.setVisibility(visibility);
	}
}
