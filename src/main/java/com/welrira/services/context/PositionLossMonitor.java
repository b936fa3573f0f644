/*
 * Watches position fixes and raises a "poor GPS quality" notification when they stop arriving. A
 * fix from a GPS-class provider clears any recorded loss and stamps the fix time. onReset, while
 * the registry reports online, records the first loss time together with a snapshot of screen,
 * foreground and GPS-provider state. A single-thread scheduler runs ShowNotificationTask every 3
 * seconds; it calls isTimeoutOccurred and shares notificationShown, notificationLock and
 * snapshotData with this class across threads. Broadcasts from the notification carry a
 * per-instance random token; they clear notificationShown, and a tap also opens TelematicsActivity
 * with the cause extras.
 */
package com.welrira.services.context;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.WindowManager;

import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.core.StateProbe;
import com.welrira.services.location.LocationUpdateListener;
import com.welrira.ui.activity.core.TelematicsActivity;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PositionLossMonitor implements LocationUpdateListener {
   static final String TAG = PositionLossMonitor.class.getSimpleName();
   static final String EXTRA_TOKEN = "extra.token";
   /**
    * Random per instance, so the receiver ignores any intent with these actions that lacks this
    * exact token, including ones posted by another monitor instance.
    */
   final String broadcastToken = UUID.randomUUID().toString();
   /**
    * Set by the notification task when it posts; cleared only by the hide or tap broadcast.
    * Volatile because the receiver, the executor thread and location callbacks all touch it.
    */
   volatile boolean notificationShown;
   /**
    * Set together with notificationShown when posting, but cleared only by a GPS-class fix, so a
    * hidden notification is not reposted until position has come back once.
    */
   volatile boolean notificationLock;
   final Context appContext;
   final StateProbe registry;
   final BroadcastReceiver telematicsReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
         DebugLog.isEnabled();
         // Both the token and a non-null intent are required before either action is handled.
         if(intent != null && PositionLossMonitor.this.broadcastToken.equals(intent.getStringExtra(EXTRA_TOKEN))) {
            if("telematics.hiden".equals(intent.getAction())) {
               PositionLossMonitor.this.notificationShown = false;
            }

            if("telematics.touched".equals(intent.getAction())) {
               PositionLossMonitor.this.notificationShown = false;
               // FLAG_ACTIVITY_NEW_TASK is needed when starting from a receiver
               Bundle extras = intent.getExtras();
               // Extras cannot be null here because the token extra matched; removing it leaves
               // only the "extra.cause" bundle for the activity.
               extras.remove(EXTRA_TOKEN);
               context.startActivity((new Intent(context, TelematicsActivity.class)).putExtras(extras).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
         }

      }
   };
   /**
    * elapsedRealtime of the last GPS-class fix; 0 until the first one, which disables the
    * five-minute update timeout.
    */
   private long positionUpdateTimestamp;
   /**
    * 0 means no loss is pending; guarded by this monitor's lock together with snapshotData.
    */
   private long positionLossTimestamp;
   /**
    * State captured when the loss was recorded; null when no loss is pending.
    */
   StateSnapshot snapshotData;
   final ScheduledExecutorService executor;

   PositionLossMonitor(Context context, StateProbe registry) {
      this.executor = Executors.newSingleThreadScheduledExecutor();
      this.appContext = context;
      this.registry = registry;
      IntentFilter filter = new IntentFilter();
      filter.addAction("telematics.hiden");
      filter.addAction("telematics.touched");
      this.appContext.registerReceiver(this.telematicsReceiver, filter);
      // Initial delay 0 and a 3-second period; the task runs for the life of the executor.
      this.executor.scheduleAtFixedRate(new ShowNotificationTask(this), 0L, 3L, TimeUnit.SECONDS);
   }

   @Override
   public final void onLocationUpdate(boolean send_now, LocationInfo location, float distance_to_road) {
      DebugLog.isEnabled();
      // Fixes from any other provider leave the loss state untouched, so the timeouts can still
      // fire while those arrive.
      switch(location.provider) {
         case GPS:
         case GPS_MOCK:
         case GPS_UNKNOWN:
         case ENFORCED_FUSED:
            synchronized(this) {
               this.positionLossTimestamp = 0L;
               this.snapshotData = null;
               this.positionUpdateTimestamp = SystemClock.elapsedRealtime();
               // Re-arms the notification for the next loss.
               this.notificationLock = false;
            }
            break;
         default:
            break;
      }

   }

   @Override
   public final void onReset() {
      // While offline no loss is recorded.
      if(this.registry.isOnline()) {
         // Captured outside the lock so system-service calls are not made while holding it; the
         // result is dropped if a loss is already recorded.
         StateSnapshot snapshot = this.captureSnapshot();
         synchronized(this) {
            // Only the first loss after a fix is recorded, so repeated resets keep the earlier
            // time and the 30-second timeout counts from it.
            if(this.positionLossTimestamp == 0L) {
               this.positionLossTimestamp = SystemClock.elapsedRealtime();
               this.snapshotData = snapshot;
               String message1 = String.format("positionLost(): positionLossTimestamp: %s, snapshotData: %s", new Object[]{Long.valueOf(this.positionLossTimestamp), this.snapshotData});
               ClientEventLogger.getInstance().log(LogCategory.GPS, TAG, message1);
            }
         }
      }

   }

   /**
    * Id 7 is the same id ShowNotificationTask posts with.
    */
   final void cancelNotification() {
      ((NotificationManager)this.appContext.getSystemService("notification")).cancel(7);
   }

   final PositionLossMonitor.StateSnapshot captureSnapshot() {
      PositionLossMonitor.StateSnapshot snapshot = new PositionLossMonitor.StateSnapshot();
      PowerManager pm = (PowerManager)this.appContext.getSystemService("power");
      boolean screenOn;
      // On API 20 and later screen state comes from the default display's state; older versions
      // ask PowerManager.isScreenOn.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
         Boolean displayOn;
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            displayOn = null;
         } else {
            int state = ((WindowManager)this.appContext.getSystemService("window")).getDefaultDisplay().getState();
            DebugLog.isEnabled();
            // 2 = Display.STATE_ON
            displayOn = Boolean.valueOf(state == 2);
         }

         screenOn = displayOn.booleanValue();
      } else {
         screenOn = pm.isScreenOn();
      }

      snapshot.screenOn = screenOn;
      ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
      // Fills importance for this app's own process.
      ActivityManager.getMyMemoryState(processInfo);
      int importance = processInfo.importance;
      DebugLog.isEnabled();
      // Lower values are more important, so this means foreground only.
      snapshot.foreground = processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
      LocationManager locationManager = (LocationManager)this.appContext.getSystemService("location");
      // Records whether the GPS provider is enabled in settings, not whether a fix exists.
      snapshot.gpsEnabled = Boolean.valueOf(locationManager.isProviderEnabled("gps"));
      return snapshot;
   }

   static void logEntry() {
      DebugLog.isEnabled();
   }

   /**
    * Loss recorded at 100000 ms and now 131000 ms gives 31000 > 30000, so true; a fix at 100000 ms
    * and now 400001 ms gives 300001 > 300000, so true even without any loss recorded. Both tests
    * are strict and skipped while their timestamp is 0.
    */
   final boolean isTimeoutOccurred() {
      synchronized(this) {
         long timeSinceLastPositionLoss = SystemClock.elapsedRealtime() - this.positionLossTimestamp;
         long timeSinceLastPositionUpdate = SystemClock.elapsedRealtime() - this.positionUpdateTimestamp;
         boolean lossTimeoutOccurred = this.positionLossTimestamp != 0L && timeSinceLastPositionLoss > 30000L;
         boolean updateTimeoutOccurred = this.positionUpdateTimestamp != 0L && timeSinceLastPositionUpdate > 300000L;
         String message1 = String.format("doesTimeoutOccurred(): positionLossTimestamp: %s, timeSinceLastPositionLoss: %s, positionUpdateTimestamp: %s, timeSinceLastPositionUpdate: %s", new Object[]{Long.valueOf(this.positionLossTimestamp), Long.valueOf(timeSinceLastPositionLoss), Long.valueOf(this.positionUpdateTimestamp), Long.valueOf(timeSinceLastPositionUpdate)});
         ClientEventLogger.getInstance().log(LogCategory.GPS, TAG, message1);
         boolean result = lossTimeoutOccurred || updateTimeoutOccurred;
         return result;
      }
   }

   /**
    * Inner class whose fields are filled only by captureSnapshot; toString is used in the GPS log
    * messages.
    */
   final class StateSnapshot {
      boolean screenOn;
      boolean gpsEnabled;
      boolean foreground;

      @Override
      public final String toString() {
         return String.format("[Snapshot screenOn=%s, gps=%s, foreground=%s]", new Object[]{Boolean.valueOf(this.screenOn), Boolean.valueOf(this.gpsEnabled), Boolean.valueOf(this.foreground)});
      }
   }
}
