/*
 * Collects what happened to a server notification (shown, clicked, dismissed, its id) together
 * with a log, and packs it into a NotificationReportRequest. GcmNotificationHandler and
 * NotificationBuilder write the fields directly.
 */
package com.welrira.gcm;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.NotificationReportRequest;

public final class NotificationState {
    boolean displayed;
    boolean forwarded;
    boolean cancelled;
    /**
     * Zero until set; -1 when a handled intent carried no id.
     */
    long notificationId;
    private StringBuilder log = new StringBuilder();


    public final NotificationReportRequest createRequest(String userId, ClientConfig clientConfig) {
        return new NotificationReportRequest(userId, clientConfig, notificationId,
                displayed, forwarded, cancelled, log.toString());
    }

    /**
     * Entries are joined with "; ": appending "a" then "b" gives "a; b".
     */
    public final void appendLog(String msg) {
        if (log.length() > 0) {
            log.append("; ");
        }
        log.append(msg);
    }
}
