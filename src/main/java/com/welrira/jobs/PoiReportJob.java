/*
 * Reports a place against a POI target through PoiReportRequest and expects a PoiReportResponse.
 * Both constructors are private, so instances come only from create, which checks the target's
 * runtime type. Java picks an overload from the declared type, so without the cast a
 * ParkingDescriptor held as a PoiDescriptor would reach the general constructor.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ParkingDescriptor;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PoiDescriptor;
import com.welrira.net.protocol.request.PoiReportRequest;
import com.welrira.net.protocol.errors.PoiReportResponse;

public final class PoiReportJob extends ProtocolResponseJob<PoiReportResponse> {
    
    private PoiReportJob(PlaceDescriptor from, PoiDescriptor to) {
        super(new PoiReportRequest(from, to), PoiReportResponse.class);
    }

    private PoiReportJob(PlaceDescriptor from, ParkingDescriptor to) {
        super(new PoiReportRequest(from, to), PoiReportResponse.class);
    }
    
    public static PoiReportJob create(PlaceDescriptor from, PoiDescriptor to) {
        // Parking targets go to the ParkingDescriptor constructor, so the request is built from
        // the more specific type.
        if (to instanceof ParkingDescriptor) {
            return new PoiReportJob(from, (ParkingDescriptor)to);
        }
        return new PoiReportJob(from, to);
    }
}
