/*
 * Pairs a place descriptor with its details hash in one PlaceDescriptorEntry, wraps that entry in
 * a PlaceDetailsRequest, and expects a PlaceDetailsResponse. Neither argument is kept on the job.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PlaceDescriptorEntry;
import com.welrira.net.protocol.request.PlaceDetailsRequest;
import com.welrira.net.protocol.errors.PlaceDetailsResponse;

public final class PlaceDetailsJob extends ProtocolResponseJob<PlaceDetailsResponse> {
    
    public PlaceDetailsJob(PlaceDescriptor placeDescriptor, ContentHash detailsHash) {
        super(new PlaceDetailsRequest(new PlaceDescriptorEntry(placeDescriptor, detailsHash)), PlaceDetailsResponse.class);
    }
}
