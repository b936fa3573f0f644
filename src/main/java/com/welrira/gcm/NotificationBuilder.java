/*
 * Turns a ServerNotification into a posted Android notification and marks it displayed in the
 * shared NotificationState. The action type picks an activity intent, which is not launched
 * directly. It travels as the forward extra of a click broadcast to GcmActionReceiver, paired with
 * a delete broadcast, so both clicks and dismissals reach GcmService as reports. Icons come from
 * named drawables and from the app's icon sets, falling back to built-in resources with a log
 * entry. Lights, vibration and default sound are applied when the server sends them. An unknown
 * action type posts nothing.
 */
package com.welrira.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ConfirmDialog;
import com.welrira.net.protocol.objects.LightSettings;
import com.welrira.net.protocol.objects.ServerNotification;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.core.NavigationService;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.activity.menus.settings.preference.SettingsPreferenceActivity;
import com.welrira.ui.graphics.icons.IconRenderer;
import com.welrira.ui.graphics.icons.IconSet;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;

import org.microemu.android.MicroEmulator;

final class NotificationBuilder {

    private final Service service;
    private final NotificationState state;
    private final ContextServiceProvider contextServiceProvider;

    NotificationBuilder(Service service, NotificationState state, ContextServiceProvider contextServiceProvider) {
        this.service = service;
        this.state = state;
        this.contextServiceProvider = contextServiceProvider;
    }

    final void showNotification(ServerNotification notification) {

        final NotificationCompat.Builder builder = NaviNotificationCompat.createChannel(service,
                NaviNotificationCompat.NaviNotificationChannel.ONLINE_NOTIFICATION_CHANNEL);
        // Set first, so the report carries this id even when nothing is posted.
        state.notificationId = notification.id;
        builder.setContentTitle(notification.title);
        builder.setContentText(notification.message);
        builder.setAutoCancel(true);

        final String statusIconName = notification.notIcon;
        if (statusIconName != null) {
            // getIdentifier returns 0 when no drawable has that name, which sends the > 0 test to
            // the default icon and accent color.
            int statusIconId = service.getResources().getIdentifier(statusIconName.trim(), "drawable", service.getPackageName());
            if (statusIconId > 0) {
                builder.setSmallIcon(statusIconId);
            } else {
                state.appendLog("Status icon not found: " + statusIconName);
                builder.setSmallIcon(R.drawable.notify);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(service.getResources().getColor(R.color.navi_accented));
                }
            }
        } else {
            // With no icon name the log entry ends in the text "null".
            state.appendLog("Status icon not found: " + statusIconName);
            builder.setSmallIcon(R.drawable.notify);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(service.getResources().getColor(R.color.navi_accented));
            }
        }

        final String ticker = notification.ticker;
        if (ticker != null) {
            builder.setTicker(ticker);
        }

        final Integer actionTypeValue = notification.action;
        final String actionParameters = notification.uri;
        final String message = notification.popup;
        final long id = notification.id;
        // Resolved for every notification but used only by action type 7; a blank or unknown key
        // gives MAIN.
        final com.welrira.gcm.GcmSettingsScreen screen = GcmSettingsScreen.fromKey(notification.actionParameters);
        final ConfirmDialog confirmDialog = notification.settingsPrompt;

        boolean intentAccepted;
        Intent intent = null;
        // A null action type still posts the notification, with a click broadcast that carries no
        // forward intent.
        if (actionTypeValue != null) {
            intentAccepted = true;
            int actionType = actionTypeValue;

            switch (actionType) {
                case 2:
                    intent = new Intent(service, IntentsHandlerActivity.class).setAction("action.buy");
                    break;

                case 1:
                    // The server URI is opened by whichever app handles ACTION_VIEW for it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionParameters));
                    break;

                // Types -1 and 0 both open MicroEmulator.
                case -1:
                case 0:
                    intent = new Intent(service, MicroEmulator.class);
                    break;

                // Types 4 and 7 both pass the popup text under extra.popup.message.
                case 4:
                    intent = new Intent(service, IntentsHandlerActivity.class)
                            .setAction("action.popup")
                            .putExtra("extra.popup.message", message);
                    break;
                case 3:
                    intent = new Intent(service, IntentsHandlerActivity.class)
                            .setAction("action.show")
                            .putExtra("extra.uri", actionParameters);
                    break;
                case 5:
                    intent = new Intent(service, IntentsHandlerActivity.class)
                            .setAction("action.stats");

                    if (Formatter.isNotEmpty(actionParameters)) {
                        // The URI goes in as a parsed Uri here, while type 3 passes the raw string
                        // under the same extra key.
                        intent.putExtra("extra.uri", Uri.parse(actionParameters));
                    }

                    break;
                case 7:
                    // Route types and warnings are read only when the provider, its ContextService
                    // and the navigation service all exist; otherwise createIntent gets nulls.
                    NavigationService ns = null;
                    if (contextServiceProvider != null && contextServiceProvider.getContextService() != null) {
                        ns = contextServiceProvider.getContextService().navigationService;
                    }

                    CompactMapService compactMapService = null;
                    if (ns != null) {
                        compactMapService = ns.settings.remoteData;
                    }
                    intent = new Intent(service, IntentsHandlerActivity.class)
                            .setAction("action.show.settings");
                    // The ready-made settings intent is nested as an extra of the
                    // IntentsHandlerActivity intent.
                    intent.putExtra("extra.settings.screen",
                            SettingsPreferenceActivity.createIntent(
                                    service,
                                    screen,
                                    compactMapService != null ? compactMapService.storage.getRouteTypes() : null,
                                    compactMapService != null ? compactMapService.storage.getWarnings() : null));
                    intent.putExtra("extra.popup.message", message);
                    break;
                case 8:
                    // The ConfirmDialog is wrapped through DataChunkParcelable so it can travel as
                    // an intent extra.
                    intent = new Intent(service, IntentsHandlerActivity.class)
                            .setAction("action.settings.change")
                            .putExtra("extra.setting.prompt", DataChunkParcelable.fromBuilder(confirmDialog));
                    break;
                default:
                    // An unknown type leaves intentAccepted false, so no notification is built or
                    // posted.
                    intentAccepted = false;
            }
        } else {
            intentAccepted = true;
        }

        if (intentAccepted) {

            // GcmActionReceiver starts the forward intent on click and then reports the click to
            // GcmService.
            Intent contentIntent = new Intent(service.getPackageName() + ".gcm.ON_NOTIFY_CLICKED");
            if (intent != null) {
                // NEW_TASK is needed because GcmActionReceiver starts the activity from a receiver
                // context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent.putExtra("forward", intent);
            }

            Intent deleteIntent = new Intent(service.getPackageName() + ".gcm.ON_NOTIFY_CANCELLED");
            contentIntent.putExtra("extra.id", id);
            deleteIntent.putExtra("extra.id", id);

            // The explicit component makes only GcmActionReceiver receive both broadcasts.
            ComponentName name = new ComponentName(service, GcmActionReceiver.class);
            contentIntent.setComponent(name);
            deleteIntent.setComponent(name);

            // Both pending intents use request code 0 but different actions, so they stay
            // distinct. FLAG_CANCEL_CURRENT replaces earlier ones, so the extras match the latest
            // notification.
            builder.setContentIntent(PendingIntent.getBroadcast(service, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            builder.setDeleteIntent(PendingIntent.getBroadcast(service, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            final String iconSetName = notification.iconStore;
            final Integer iconNumber = notification.icon;
            boolean iconReady = false;
            // Example: an iconStore name and icon 12 give the bitmap at the index where that set
            // holds icon number 12; if indexOf returns -1 the app icon is used.
            if (iconSetName != null && iconNumber != null) {
                IconSet iconSet = null;
                if (contextServiceProvider != null) {
                    iconSet = contextServiceProvider.getContextService().drawableFactory.iconsFor(IconStoreKind.fromFileName(iconSetName));
                }

                if (iconSet != null) {
                    int iconIndex = iconSet.indexOf(iconNumber);
                    if (iconIndex != -1) {
                        final Bitmap bitmap = IconRenderer.renderIcon(iconSet, iconIndex);
                        if (bitmap != null) {
                            builder.setLargeIcon(bitmap);
                            iconReady = true;
                        }
                    }
                }
            }

            if (!iconReady) {
                builder.setLargeIcon(BitmapFactory.decodeResource(
                        service.getResources(), R.drawable.icon));
                // Also logged when the server sent no icon, giving "null/null".
                state.appendLog("Icon not found: " + iconSetName + "/" + iconNumber);
            }

            LightSettings lightSettings = notification.light;
            // Lights and vibration are applied only when the server supplies them, both on the
            // online-notification channel.
            if (lightSettings != null) {
                NaviNotificationCompat.applyLights(service, builder, lightSettings,
                        NaviNotificationCompat.NaviNotificationChannel.ONLINE_NOTIFICATION_CHANNEL);
            }

            long[] vibrationPattern = notification.getVibrate();
            if (vibrationPattern != null) {
                NaviNotificationCompat.applyVibration(service, builder, vibrationPattern,
                        NaviNotificationCompat.NaviNotificationChannel.ONLINE_NOTIFICATION_CHANNEL);
            }

            // A null sound counts as false.
            boolean playSound = notification.sound != null ? notification.sound : false;
            if(playSound) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }

            // Set before posting, so the report says displayed even if the NotificationManager is
            // unavailable.
            state.displayed = true;
            final NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if(nm != null) {
                // Fixed id 4, so each new server notification replaces the one shown before.
                nm.notify(4, builder.build());
            }
        }

    }
}
