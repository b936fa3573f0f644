/*
 * Hooks into session state that the login uses. They report whether credentials exist, build the
 * registration request, and receive login success, login error numbers and error causes with token
 * sets.
 */
package com.welrira.services.remote;

import com.welrira.net.protocol.errors.LoginResponse;
import com.welrira.net.protocol.objects.SsoTokens;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

public interface ServerCallbacks {
	boolean isAuthorized();
	void onServerEvent(NotificationMessages messages);
	void onErrorResponse(Integer errorCause, SsoTokens tokens);
	DeviceRegistrationRequest createRequest();
	void onAuthorized(long millis, LoginResponse response);
	/**
	 * The server refused the login with this error number.
	 */
	void onLoginError(int errno);
	void onMessage(JobExecutor jobExecutor);
}
