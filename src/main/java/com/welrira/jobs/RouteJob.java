package com.welrira.jobs;

import com.welrira.net.protocol.objects.ImageRef;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PlaceDescriptorEntry;
import com.welrira.net.protocol.request.DescriptionRequest;
import com.welrira.net.protocol.errors.DetailsRequest;

public final class RouteJob extends ProtocolResponseJob<DetailsRequest> {
    
    public RouteJob(PlaceDescriptor placeDescriptor, ImageRef imageRef) {
        super(new DescriptionRequest(new PlaceDescriptorEntry(placeDescriptor, imageRef)), DetailsRequest.class);
    }
}
