package com.welrira.jobs;

import com.welrira.net.protocol.objects.ImageRef;
import com.welrira.net.protocol.request.BarCodeRequest;
import com.welrira.net.protocol.errors.ViewPagesRequest;

public final class MapObjectJob extends ProtocolResponseJob<ViewPagesRequest> {

    public MapObjectJob(String barcode, ImageRef image, Integer defaultResponse) {
        super(new BarCodeRequest(barcode, image, defaultResponse), ViewPagesRequest.class);
    }
}
