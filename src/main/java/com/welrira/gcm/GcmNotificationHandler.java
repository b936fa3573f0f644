/*
 * Dispatches the intents GcmService receives. A push with a server message stores it, may show a
 * fixed notification, and stops the service at once. Other pushes hand a ServerNotification to
 * NotificationBuilder; it arrives inline, as JSON, or from a fetch job. NOTIFICATION_HANDLED
 * intents record whether a shown notification was clicked or dismissed. Except for the
 * server-message path and an unrecognised non-null action, which does nothing, every branch ends
 * in requestClientState. That method sends the shared NotificationState in a
 * NotificationReportJob, and either job outcome calls finish, which stops the service through
 * ServiceControl.
 */
package com.welrira.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NotificationFetchJob;
import com.welrira.jobs.NotificationReportJob;
import com.welrira.model.storage.StorageReader;
import com.welrira.net.protocol.errors.NotificationResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.ServerMessage;
import com.welrira.net.protocol.objects.ServerNotification;
import com.welrira.net.protocol.request.NotificationReportRequest;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.CompressedStorage;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;

/**
 * Handles GCM notifications.
 */
class GcmNotificationHandler {

    static final String TAG = GcmNotificationHandler.class.getSimpleName();

    private final Service androidService;
    private final ServiceControl serviceControl;
    /**
     * Shared with notifier and never reset, so flags and log entries build up over every intent
     * this handler instance processes.
     */
    final NotificationState state = new NotificationState();
    final NotificationBuilder notifier;

    GcmNotificationHandler(Service androidService, ServiceControl gcmService) {
        this.serviceControl = gcmService;
        this.notifier = new NotificationBuilder(androidService, state, gcmService);
        this.androidService = androidService;
    }

    /**
     * Needs serviceControl.getContextService() to be set beforehand, since most branches read the
     * job executor or settings from it.
     */
    final void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            state.appendLog("UnknownAction");
            requestClientState();
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if (intent.hasExtra("key.navi.message")) {
                // The extra is a compressed storage string; when fromStorage yields null nothing
                // is stored or shown, but the service still stops below.
                final ServerMessage message = ServerMessage.fromStorage(CompressedStorage.decodeStorage(intent.getStringExtra("key.navi.message")));
                if (message != null) {
                    NotificationMessages notificationMessages = serviceControl.getContextService().navigationService.settings.serverMessages;
                    notificationMessages.addMessages(Collections.singletonList(message));

                    final Long id = message.id;
                    // Boolean.parseBoolean gives false for a missing extra or any text other than
                    // "true" (case ignored), in which case the message is only stored.
                    final boolean notify = Boolean.parseBoolean(intent.getStringExtra("key.show.notification"));

                    if (notify) {
                        // The notification has a fixed title and text; the message itself is
                        // opened by id through the launch intent.
                        NotificationCompat.Builder builder = NaviNotificationCompat.createChannel(androidService,
                                NaviNotificationCompat.NaviNotificationChannel.ONLINE_NOTIFICATION_CHANNEL);
                        builder.setContentTitle(androidService.getString(R.string.new_navi_message));
                        builder.setTicker(androidService.getString(R.string.new_navi_message));
                        builder.setContentText(androidService.getString(R.string.click_to_read));
                        builder.setSmallIcon(R.drawable.notify);
                        builder.setLargeIcon(BitmapFactory.decodeResource(androidService.getResources(), R.drawable.icon));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setColor(androidService.getResources().getColor(R.color.navi_accented));
                        }

                        Intent launchIntent = new Intent(androidService, IntentsHandlerActivity.class)
                                .setAction("action.show.navi.message")
                                .putExtra("extra.message.id", id);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending
                        // intent for this action, so its extra holds the newest message id.
                        builder.setContentIntent(PendingIntent.getActivity(androidService, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                        builder.setAutoCancel(true);

                        Notification notification = builder.build();
                        // The NotificationManager is taken from the message store's context rather
                        // than from the service.
                        final NotificationManager nm = (NotificationManager) notificationMessages.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nm != null) {
                            // The previous message notification is removed before the new one is
                            // posted under the same id 5.
                            nm.cancel(5);
                            nm.notify(5, notification);
                        }
                        // Saves the id of the message last notified in the default settings.
                        new DefaultSettingsStore(notificationMessages.context).putLong(RegistryKeys.NOTIFIED_MESSAGE_ID, id.longValue());
                    }
                }
                // This branch stops the service directly, without sending a report.
                finish();
            } else if (intent.hasExtra("notify.def")) {
                ServerNotification notification = ServerNotification.fromStorage(CompressedStorage.decodeStorage(intent.getStringExtra("notify.def")));
                if (notification != null) {
                    notifier.showNotification(notification);
                }
                // Reported even when decoding gave null, so the server still gets the state and
                // the service stops.
                requestClientState();
            } else if (intent.hasExtra("notify.json")) {
                final String data = intent.getStringExtra("notify.json");
                final StorageReader dataStorage = new StorageReader(new StringReader(data));
                try {
                    final ServerNotification notification = ServerNotification.fromStorage(dataStorage.read());
                    if (notification != null) {
                        notifier.showNotification(notification);
                    }
                } catch (final IOException e) {
                    // The raw JSON goes into the log, which reaches the server with the report.
                    state.appendLog("Notification parsing failed " + data);
                } finally {
                    // Placed in finally so that a parse failure still reports and stops the
                    // service.
                    requestClientState();
                }
            } else {
                String collapseKey = intent.getStringExtra("collapse_key");
                if ("new_notify".equals(collapseKey)) {

                    // For a new_notify push the notification is fetched by a job. Both callbacks
                    // end in requestClientState, so the service stays alive until the fetch
                    // completes.
                    serviceControl.getContextService().jobExecutor.execute(new JobCallback() {
                        @Override
                        public final void onSuccess(CancelableJob job, Object result) {
                            // Relies on NotificationFetchJob delivering a NotificationResponse as
                            // its result.
                            final NotificationResponse response = (NotificationResponse) result;
                            ServerNotification notification = response.getNot();
                            if (notification != null) {
                                notifier.showNotification(notification);
                            }
                            requestClientState();
                        }

                        @Override
                        public final void onError(CancelableJob job, JobException error) {
                            state.appendLog("Notification failed");
                            requestClientState();
                        }
                    }, new NotificationFetchJob());
                } else {
                    // A push with no known extra and another collapse key is only reported.
                    requestClientState();
                }
            }
        } else if ((androidService.getPackageName() + ".gcm.NOTIFICATION_HANDLED").equals(action)) {
            // GcmActionReceiver sets log to "forward" or "cancelled"; any other value sets both
            // flags to false.
            String log = intent.getStringExtra("log");
            boolean forwarded = "forward".equals(log);
            boolean cancelled = "cancelled".equals(log);
            long id = intent.getLongExtra("extra.id", -1);

            // These flags are overwritten on each handled intent, while displayed is only ever set
            // to true, by NotificationBuilder.
            state.cancelled = cancelled;
            state.forwarded = forwarded;
            state.notificationId = id;
            requestClientState();
        }
    }

    /**
     * Sends the accumulated state to the server. The service stops when the job succeeds and also
     * when it fails, so callers rely on this call to end the service.
     */
    void requestClientState() {
        ClientConfig clientConfig= serviceControl.getContextService().getClientConfig();

        // The registration secret is sent as the user id.
        String userId = serviceControl.getContextService().registrationStore.secret;

        NotificationReportRequest request = state.createRequest(userId, clientConfig);
        JobExecutor jobExecutor = serviceControl.getContextService().jobExecutor;
        jobExecutor.execute(new JobCallback() {
            @Override
            public void onSuccess(CancelableJob job, Object result) {
                finish();
            }

            @Override
            public void onError(CancelableJob job, JobException error) {
                finish();
            }
        }, new NotificationReportJob(request));

    }

    private void finish() {
        serviceControl.stop();
    }

    /**
     * Implemented by GcmService: it supplies the ContextService used for jobs and settings, and
     * stop ends the service.
     */
    public interface ServiceControl extends ContextServiceProvider {

        void stop();
    }


}
