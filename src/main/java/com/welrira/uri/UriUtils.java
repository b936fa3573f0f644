/*
 * Reads URIs given to the app. describeUri turns a geo URI into text, using its query or its own
 * coordinates. For any other URI it reads street and city from the content resolver. Either way,
 * line breaks become spaces and missing data gives an empty string. hasWelriraHost checks the
 * welrira scheme and host, and parseWelriraUri reads a welrira URI's query parameters into a
 * GeoUriTarget.
 */
package com.welrira.uri;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.utils.Formatter;

public final class UriUtils
{
	public static String describeUri(Context context, Uri uri)
	{
		String description;

		if (GeoUri.isGeoUri(uri))
		{
			// 52.701234,8.806544?q=52.71234,8.806544(label)
			// geo:52.701234,8.806544?z=6&q=52.71234,8.806544(label)
			// geo:0,0?q=street layfette london
			// geo:52.701234,8.806544?q=name

			GeoUri geoUri = new GeoUri(uri);
			// The body is split at the first comma and the first '?' into at most three parts.
			// Example: 52.7,8.8?z=6&q=a,b gives 52.7, 8.8 and z=6&q=a,b.
			String[] parts = geoUri.uri.getSchemeSpecificPart().split(",|\\?", 3);
			boolean coordinatesParsed = true;

			try
			{
				// A coordinate that Formatter.isEmpty accepts counts as 0 rather than as a
				// failure.
				geoUri.latitude = Formatter.isEmpty(parts[0]) ? 0 : Double.parseDouble(parts[0]);
				// A body with no comma throws an index exception here, which is handled like a
				// bad number.
				geoUri.longitude = Formatter.isEmpty(parts[1]) ? 0 : Double.parseDouble(parts[1]);
			}
			catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
			{
				geoUri.latitude = Double.NaN;
				geoUri.longitude = Double.NaN;
				coordinatesParsed = false;
			}

			// the query is only read when the coordinates could be parsed
			if (coordinatesParsed)
			{
				if (parts.length > 2)
				{
					// The query is taken from the encoded body after its first '?' and decoded as
					// a whole before splitting. With no '?', indexOf gives -1 and the whole body
					// is read; for example 1,2,3 yields one param with no '=', which is skipped.
					String encodedPart = geoUri.uri.getEncodedSchemeSpecificPart();
					String joined = Uri.decode(encodedPart.substring(encodedPart.indexOf('?') + 1));

					try
					{
						for (String param : joined.split("&"))
						{
							try
							{
								// A param without '=' has one part and is skipped. Only the text
								// before a second '=' is kept as the value, for example q=a=b
								// gives a.
								String[] pair = param.split("=");
								String key = pair[0];

								if (pair.length > 1)
								{
									String value = pair[1];

									if ("z".equals(key))
									{
										// A bad zoom throws inside the per-param try, so zoom
										// keeps its earlier value and the loop moves on.
										geoUri.zoom = Float.parseFloat(value);
									}
									else if ("q".equals(key))
									{
										geoUri.query = value;
									}
								}
							}
							catch (Exception e)
							{
								// continue
							}
						}
					}
					catch (Exception e)
					{
						// continue
					}
				}

				// With no query but valid coordinates, the coordinates become the text in the
				// default locale, for example 52.7 and 8.8 give 52.700000, 8.800000.
				if (Formatter.isBlank(geoUri.query) && !(Double.isNaN(geoUri.longitude) || Double.isNaN(geoUri.latitude)))
				{
					// generate a display waypoint name
					geoUri.query = String.format("%f, %f", geoUri.latitude, geoUri.longitude);
				}
			}

			// When the coordinates failed, query stays null here and the description is empty.
			if (geoUri.query != null)
			{
				description = geoUri.query;
			}
			else
			{
				description = "";
			}
		}
		else
		{
			// Other URIs are queried for the data4 and data7 columns, which are read as street and
			// city.
			Cursor cursor = context.getContentResolver().query(uri,
				new String[] {
					"data4",
					"data7", },
				null, null, null);

			// Only the first row is used. A null cursor or a cursor with no rows gives an empty
			// description.
			if (cursor != null && cursor.moveToFirst())
			{
				String street = cursor.getString(cursor.getColumnIndex("data4"));
				String city = cursor.getString(cursor.getColumnIndex("data7"));

				StringBuilder builder = new StringBuilder();
				// A null column value appends as the text null, since StringBuilder.append(String)
				// does so.
				builder.append(street).append(" ").append(city);
				description = builder.toString();
			}
			else
			{
				description = "";
			}

			if (cursor != null)
			{
				cursor.close();
			}
		}

		// Each CRLF, CR or LF becomes one space; CRLF is listed first so it turns into a single
		// space, not two.
		description = description.replaceAll("\r\n|\r|\n", " ");
		return description;
	}

	public static boolean hasWelriraHost(Uri uri, String host)
	{
		// uri may be null, but host must not be, because equals is called on it.
		return uri != null && "welrira".equals(uri.getScheme()) && host.equals(uri.getHost());
	}

	/**
	 * Reads z, q, lat, lon and type from a welrira URI; unknown keys and bad values are
	 * skipped.
	 */
	public static GeoUriTarget parseWelriraUri(Uri uri)
	{
		GeoUri geoUri = new GeoUri(uri);
		// The query is decoded as a whole before being split, as in describeUri.
		String encodedQuery = Uri.decode(geoUri.uri.getEncodedQuery());

		try
		{
			// Any exception while splitting the whole query is caught by the outer try, and the
			// fields keep the values set so far.
			for (String param : encodedQuery.split("&"))
			{
				try
				{
					String[] pair = param.split("=");
					String key = pair[0];

					if (pair.length > 1)
					{
						String value = pair[1];

						if ("z".equals(key))
						{
							geoUri.zoom = Float.parseFloat(value);
						}
						else if ("q".equals(key))
						{
							geoUri.query = value;
						}
						else if ("lat".equals(key))
						{
							try
							{
								// A bad lat or lon is ignored and keeps the earlier value, NaN if
								// none was read.
								geoUri.latitude = Double.parseDouble(value);
							}
							catch (NumberFormatException e)
							{
								// continue
							}
						}
						else if ("lon".equals(key))
						{
							try
							{
								geoUri.longitude = Double.parseDouble(value);
							}
							catch (NumberFormatException e)
							{
								// continue
							}
						}
						else if ("type".equals(key))
						{
							try
							{
								geoUri.type = Integer.parseInt(value);
							}
							catch (NumberFormatException e)
							{
								// A bad type resets to 1 rather than keeping an earlier type
								// value.
								geoUri.type = 1;
							}
						}
					}
				}
				catch (Exception e)
				{
					// continue
				}
			}
		}
		catch (Exception e)
		{
			// continue
		}

		// A location is built only when both lat and lon were read. Either one alone gives a null
		// location, and so a null waypoint.
		FixedPointLocation geoLocation = (Double.isNaN(geoUri.latitude) || Double.isNaN(geoUri.longitude)) ? null : new FixedPointLocation(geoUri.latitude, geoUri.longitude);
		return new GeoUriTarget(geoLocation, geoUri.zoom, geoUri.query, geoUri.type);
	}
}
