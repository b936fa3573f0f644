/*
 * Callback pair with one method for each incoming server object: a popup prompt and a route
 * declaration.
 */
package com.welrira.services.messages;

import com.welrira.net.protocol.objects.Prompt;
import com.welrira.net.protocol.objects.WebplannerRouteDeclaration;

public interface MessageListener {

	public void onPopupMessageReceived(Prompt prompt);

	public void onRouteDeclarationReceived(WebplannerRouteDeclaration routeDeclaration);
}
