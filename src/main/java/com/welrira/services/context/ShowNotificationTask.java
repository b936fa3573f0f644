/*
 * Decides on each 3-second tick whether to post the poor-GPS notification and builds it. It posts
 * only when the registry is online, the process is at least visible, neither monitor flag is set
 * and isTimeoutOccurred is true. The notification's extras describe the state at loss time when a
 * snapshot exists, else the current state, and its delete and content intents return to the
 * monitor's receiver with the token. Posting sets both flags, so another notification needs a hide
 * or tap broadcast and then a GPS-class fix.
 */
package com.welrira.services.context;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.logging.DebugLog;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.notifications.NaviNotificationCompat;

final class ShowNotificationTask implements Runnable {
   private final PositionLossMonitor monitor;

   @Override
   public final void run() {
      PositionLossMonitor obj = this.monitor;
      // Evaluated on every tick before the other checks, so its log line is written every 3
      // seconds.
      boolean timeoutOccurred = obj.isTimeoutOccurred();
      ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
      ActivityManager.getMyMemoryState(info);
      int importance = info.importance;
      PositionLossMonitor.logEntry();
      // Visible as well as foreground processes count as running; this is looser than the
      // snapshot's foreground test.
      boolean applicationRunning = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
      boolean isRegistered = obj.registry.isOnline();
      String message = String.format("shouldShowNotification(): applicationRunning: %s, registered: %s, notificationShown: %s, notificationLock: %s", new Object[]{Boolean.valueOf(applicationRunning), Boolean.valueOf(isRegistered), Boolean.valueOf(obj.notificationShown), Boolean.valueOf(obj.notificationLock)});
      ClientEventLogger.getInstance().log(LogCategory.GPS, PositionLossMonitor.TAG, message);
      // Example: online, visible, not shown, not locked and a loss recorded 31 s ago gives true;
      // any one condition failing skips the tick.
      boolean shouldShowNotification = isRegistered && applicationRunning && !obj.notificationShown && !obj.notificationLock && timeoutOccurred;
      if(shouldShowNotification) {
         PositionLossMonitor.StateSnapshot currentSnapshot = obj.captureSnapshot();
         String message1 = String.format("onTick(): currentSnapshot: %s, snapshotData: %s", new Object[]{currentSnapshot, obj.snapshotData != null?obj.snapshotData:"null"});
         ClientEventLogger.getInstance().log(LogCategory.GPS, PositionLossMonitor.TAG, message1);
         // prefer the state captured at the moment the position was lost
         PositionLossMonitor.StateSnapshot snapshot;
         // snapshotData is null when only the five-minute update timeout fired with no recorded
         // loss, so the current state is used.
         if(obj.snapshotData != null) {
            snapshot = obj.snapshotData;
         } else {
            snapshot = currentSnapshot;
         }

         DebugLog.isEnabled();
         Bundle extras = new Bundle();
         // This bundle travels as "extra.cause" in the tap intent, and the receiver passes it on
         // to the activity.
         extras.putBoolean("screen.on", snapshot.screenOn);
         extras.putBoolean("gps.on", snapshot.gpsEnabled);
         extras.putBoolean("foreground", snapshot.foreground);
         // Both intents carry the token so the monitor's receiver accepts them; FLAG_CANCEL_CURRENT
         // drops the previous pending intent, so the cause extras are replaced each time the
         // notification is posted.
         NotificationCompat.Builder nb = NaviNotificationCompat.createChannel(obj.appContext, NaviNotificationCompat.NaviNotificationChannel.MAIN_CHANNEL).setSmallIcon(R.drawable.important_notify).setContentTitle(obj.appContext.getString(R.string.name)).setContentText(obj.appContext.getString(R.string.poor_gps_quality)).setLights(16711680, 1000, 1000).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_SOUND).setDeleteIntent(PendingIntent.getBroadcast(obj.appContext, 0, (new Intent("telematics.hiden")).putExtra(PositionLossMonitor.EXTRA_TOKEN, obj.broadcastToken), PendingIntent.FLAG_CANCEL_CURRENT)).setContentIntent(PendingIntent.getBroadcast(obj.appContext, 0, (new Intent("telematics.touched")).putExtra("extra.cause", extras).putExtra(PositionLossMonitor.EXTRA_TOKEN, obj.broadcastToken), PendingIntent.FLAG_CANCEL_CURRENT));
         // setColor is applied only on Lollipop and later.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setColor(obj.appContext.getResources().getColor(R.color.navi_accented));
         }

         NotificationManager notificationManager = (NotificationManager)obj.appContext.getSystemService("notification");
         // Both flags are set before posting; the executor has one thread, so no other tick runs
         // between the check and these writes.
         obj.notificationShown = true;
         obj.notificationLock = true;
         // Reusing id 7 replaces any earlier notification and lets cancelNotification remove it.
         notificationManager.notify(7, nb.build());
      }
   }

   ShowNotificationTask(PositionLossMonitor monitor) {
      this.monitor = monitor;
   }
}
