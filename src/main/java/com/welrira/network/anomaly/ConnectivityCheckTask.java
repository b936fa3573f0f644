/*
 * AsyncTask that checks for a connected active network on a background thread, then opens an HTTP
 * connection to the URL it was given, with a connect timeout, and passes the response code to the
 * listener.
 */
package com.welrira.network.anomaly;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;
import java.net.URL;

final class ConnectivityCheckTask extends AsyncTask<Void, Void, Void> {

	private final HttpStatusListener listener;

	private final ConnectivityManager connectivityManager;

	private final String url;

	private final int timeoutMillis;

	ConnectivityCheckTask(@NonNull final HttpStatusListener listener, @NonNull final ConnectivityManager connectivityManager, @NonNull final String url) {
		this.listener = listener;
		this.connectivityManager = connectivityManager;
		this.url = url;
		// The timeout is 3000 ms and is applied only to establishing the connection.
		this.timeoutMillis = 3000;
	}

	@Override protected Void doInBackground(Void... params) {
		final NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
		// With no active network, or one that is not connected, the check ends silently and the
		// listener is not called.
		if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
			return null;
		}
		try {
			final URL url = new URL(this.url);
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(this.timeoutMillis);
			connection.connect();
			final int responseCode = connection.getResponseCode();
			// The listener runs on the background thread, because it is called from doInBackground
			// and not from onPostExecute.
			this.listener.onStatusCode(responseCode);
			connection.disconnect();
		} catch (final Exception e) {
			// do nothing, we're interested only in successful responses
		}
		return null;
	}

}
