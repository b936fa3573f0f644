/*
 * Mutable parse state for a URI. latitude and longitude start as NaN to mark them unset, and zoom
 * and type start at 1. UriUtils fills these fields in.
 */
package com.welrira.uri;

import android.net.Uri;

public final class GeoUri
{
	double latitude;
	double longitude;
	float zoom;
	int type;
	Uri uri;
	String query;

	public GeoUri(Uri uri)
	{
		this.latitude = Double.NaN;
		this.longitude = Double.NaN;
		this.zoom = 1.0f;
		this.type = 1;

		this.uri = uri;
	}
	
	public static boolean isGeoUri(Uri uri)
	{
		return uri != null && "geo".equals(uri.getScheme());
	}
}
