/*
 * Builds a shortcut-install broadcast for launchers that predate the pinning API, wrapping the
 * intent from ShortcutIntentFactory with a name and a bitmap icon. Depending on how the activity
 * was started, it either sends that request itself or returns it as the activity result.
 */
package com.welrira.ui.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.welrira.net.protocol.objects.FavoriteLocation

@Suppress("DEPRECATION")
class LegacyShortcutCreator(private val context: Context) : ShortcutCreator {

    companion object {
        private var installAction = "com.android.launcher.action.INSTALL_SHORTCUT"
        private var shortcutSuffix = ".Shortcut"

        /**
         * ShortcutIntentFactory reads this suffix for the launch action of every shortcut intent,
         * so both creators depend on it.
         */
        fun getShortcutSuffix(): String = shortcutSuffix
    }

    override fun createShortcut(shortcutName: String, shortcutIcon: Bitmap, location: FavoriteLocation, routeKind: Int, activity: Activity) {
        val intent = ShortcutCreator.ShortcutIntentFactory.createShortcutIntent(context.packageName,
                location, routeKind)
        val intentInstall = Intent(installAction)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutIcon)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)

        // An activity started with a param.destination extra broadcasts the install itself;
        // otherwise the caller receives the install intent as its result.
        if(activity.intent.hasExtra("param.destination")){
            context.sendBroadcast(intentInstall)
        } else {
            activity.setResult(Activity.RESULT_OK, intentInstall)
        }

    }

}
