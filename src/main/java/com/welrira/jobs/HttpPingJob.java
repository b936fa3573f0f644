/*
 * Issues one HTTP GET to the given URL with the Apache client, following redirects, and discards
 * the response. perform ignores the RemoteConnection it receives and returns null; an IOException
 * is caught, so the job still returns null when the request fails.
 */
package com.welrira.jobs;

import java.io.IOException;

import com.welrira.services.remote.RemoteConnection;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class HttpPingJob extends NetworkJob {

    private final String url;

    @Override
    protected final Object perform(RemoteConnection connection) {
        return this.fetch();
    }

    public HttpPingJob(String url) {
        this.url = url;
    }

    private Void fetch() {
        try {
            HttpGet get = new HttpGet(this.url);
            // Redirect handling is set on this request's parameters only.
            HttpParams params = new BasicHttpParams().setParameter("http.protocol.handle-redirects", true);
            get.setParams(params);
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.execute(get);

        } catch (IOException e) {
            this.getClass().getSimpleName();
        }
        return null;
    }
}
