/*
 * Wraps one favourite location in a ShareTextRequest for the ProtocolResponseJob base. The
 * location is not kept on the job, so only the reply carries the result.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.errors.ContentResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.request.ShareTextRequest;

/**
 * Sends a ShareTextRequest for one location and expects a ContentResponse.
 */
public final class SharePointJob extends ProtocolResponseJob<ContentResponse> {

    public SharePointJob(FavoriteLocation location) {
        super(new ShareTextRequest(location), ContentResponse.class);
    }
}
