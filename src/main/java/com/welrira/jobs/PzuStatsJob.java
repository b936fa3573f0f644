/*
 * Builds the stats request from a barcode, an image hash and a boxed default response passed as
 * given, and expects the matching stats response.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.request.PzuStatsRequest;
import com.welrira.net.protocol.errors.PzuStatsResponse;

public final class PzuStatsJob extends ProtocolResponseJob<PzuStatsResponse> {

    public PzuStatsJob(String barcode, ContentHash image, Integer defaultResponse) {
        super(new PzuStatsRequest(barcode, image, defaultResponse), PzuStatsResponse.class);
    }
}
