/*
 * Two constructors build a PushTokenRequest with or without a token type, both expecting a
 * PushTokenResponse. Neither value is stored on the job, and the one-argument form leaves the
 * token type to the request's own constructor.
 */
package com.welrira.jobs.gcm;

import com.welrira.jobs.ProtocolResponseJob;
import com.welrira.net.protocol.errors.PushTokenResponse;
import com.welrira.net.protocol.request.PushTokenRequest;

/**
 * Sends a registration ID to the server and expects a PushTokenResponse back.
 */
public final class PushTokenJob extends ProtocolResponseJob<PushTokenResponse> {

  /**
   * tokenType is passed along as given, and may be null since it is boxed.
   */
  public PushTokenJob(final String regId, final Integer tokenType) {
    super(new PushTokenRequest(regId, tokenType), PushTokenResponse.class);
  }

  public PushTokenJob(final String regId) {
    super(new PushTokenRequest(regId), PushTokenResponse.class);
  }

}
