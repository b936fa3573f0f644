/*
 * Builds the list of server addresses from the comma-separated setting, or from
 * AppInfo.getDeviceId() when the setting is blank, then filters the entries through UrlFilter.
 */
package com.welrira.services.core;

import com.welrira.Flavor;
import com.welrira.services.core.providers.AppInfo;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;
import com.welrira.utils.StringUtils;
import com.welrira.utils.UrlFilter;

public final class ServerListProvider implements NamesProvider {

	private final DefaultSettingsStore settings;
	private final RegistrationStore registration;
	private final AppInfo defaults;
	private final EventLogger logger;
	private final RoamingListener connectivity;

	public ServerListProvider(final DefaultSettingsStore settings,
							  final AppInfo defaults,
							  final RoamingListener connectivity,
							  final RegistrationStore registration,
							  final EventLogger logger) {
		this.settings = settings;
		this.defaults = defaults;
		this.connectivity = connectivity;
		this.registration = registration;
		this.logger = logger;
	}

	@Override
    public final String[] getNames() {
        String out = this.settings.getString(RegistryKeys.SERVERS_LIST_KEY);
        if (Formatter.isBlank(out)) {
            out = this.defaults.getDeviceId();
        }
        String[] filterOutSocketUrls = StringUtils.split(out, ',');
        // Socket URLs are dropped only when the ORANGE flavor flag is set and the device is
        // roaming while logged in; outside that flavor they are always kept.
        boolean includeSockets = Flavor.ORANGE.orange ? !this.connectivity.isRoaming() || !this.registration.isOnline() : true;
        // The same decision is passed twice: selectUrls receives whether to include sockets, and
        // filterOutSocketUrls receives whether to drop them.
        return UrlFilter.filterOutSocketUrls(UrlFilter.selectUrls(filterOutSocketUrls, includeSockets, false, this.logger), !includeSockets);
	}
}
