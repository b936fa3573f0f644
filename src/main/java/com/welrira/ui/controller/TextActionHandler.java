/*
 * Route action subtype whose implementations receive text input through handleText.
 */
package com.welrira.ui.controller;

import com.welrira.services.routeactions.RouteAction;

public abstract class TextActionHandler extends RouteAction {
	public abstract void handleText(final String text);
}
