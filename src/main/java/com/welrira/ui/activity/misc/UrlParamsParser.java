/*
 * Turns the query part of a URI string into a Bundle of decoded string values keyed by parameter
 * name.
 */
package com.welrira.ui.activity.misc;

import android.os.Bundle;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlParamsParser {
	private static final String logTag = UrlParamsParser.class.getName();

	public static Bundle parseUrlParams(String params) {
		Bundle out = new Bundle();
		try {
			URI uri = new URI(params);
			List<NameValuePair> list = URLEncodedUtils.parse(uri, "UTF-8");
			// A repeated name keeps only its last value, since putString overwrites. Example:
			// ?a=1&a=2 gives a = "2".
			for (NameValuePair pair : list) {
				// Values are already decoded by the parsing step.
				out.putString(pair.getName(), pair.getValue());
			}
		} catch (URISyntaxException e) {
			// malformed URL: the parameters parsed so far are returned
		} catch (NullPointerException e) {
			// A null input lands here, because the URI constructor throws on null, and an empty
			// Bundle is returned.
			ClientEventLogger.getInstance().logWithThrowable(LogCategory.SYSTEM, logTag, e, "Exception during parse url: %s ", params);
		}
		return out;
	}
}
