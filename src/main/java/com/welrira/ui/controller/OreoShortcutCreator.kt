/*
 * Creates a pinned shortcut through ShortcutManager on Android O and later, using the same launch
 * intent as the legacy path. The ShortcutInfo is built first and turned into a result intent. That
 * intent either goes back to the calling activity or becomes the callback of a pin request.
 */
package com.welrira.ui.controller

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.RequiresApi
import com.welrira.net.protocol.objects.FavoriteLocation

class OreoShortcutCreator(private val context: Context) : ShortcutCreator {

    @RequiresApi(api = Build.VERSION_CODES.O)
    override fun createShortcut(shortcutName: String, shortcutIcon: Bitmap, location: FavoriteLocation, routeKind: Int, activity:  Activity) {
        // The shortcut name is used as the ShortcutInfo id as well as both labels, so two
        // shortcuts with the same name share one id.
        val builder = ShortcutInfo.Builder(context, shortcutName)

        builder.setIntent(ShortcutCreator.ShortcutIntentFactory.createShortcutIntent(
                context.packageName, location, routeKind))
        builder.setIcon(Icon.createWithBitmap(shortcutIcon))
        builder.setShortLabel(shortcutName)
        builder.setLongLabel(shortcutName)

        val shortcutInfo = builder.build()
        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        val intent = shortcutManager.createShortcutResultIntent(shortcutInfo)
        // The result intent is wrapped as a broadcast PendingIntent, and its IntentSender is what
        // requestPinShortcut fires once the shortcut is pinned.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        // Answering the launcher's shortcut request, the shortcut is the result; otherwise this only
        // asks the launcher, which may show a confirmation or refuse; nothing here checks whether
        // pinning succeeded.
        if (activity.callingActivity != null) {
            activity.setResult(Activity.RESULT_OK, intent)
        } else {
            shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.intentSender)
        }
    }
}
