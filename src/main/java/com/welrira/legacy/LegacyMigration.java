/*
 * Steps for moving data out of legacy files: detect them, build a sync request, apply the
 * response, import settings, delete them.
 */
package com.welrira.legacy;

import com.welrira.net.protocol.errors.NavigationDataResponse;
import com.welrira.net.protocol.request.UserDataSyncRequest;

public interface LegacyMigration {
	
	boolean hasLegacyFiles();

	UserDataSyncRequest buildRequest();
	
	void handleResponse(NavigationDataResponse response);
	
	void importSettings();

	void deleteLegacyFiles();

}
