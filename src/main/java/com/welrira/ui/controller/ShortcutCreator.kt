/*
 * Defines the common entry point for both shortcut creators, and the factory that builds the
 * intent a shortcut launches.
 */
package com.welrira.ui.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.welrira.net.protocol.objects.FavoriteLocation
import com.welrira.utils.CompressedStorage

interface ShortcutCreator {
    fun createShortcut(shortcutName: String, shortcutIcon: Bitmap, location: FavoriteLocation, routeKind: Int, activity: Activity)

    object ShortcutIntentFactory {

        fun createShortcutIntent(packageName: String, location: FavoriteLocation, routeKind: Int): Intent {
            // The action is the package name plus the legacy suffix. The route kind and the
            // location, encoded by CompressedStorage, are carried as extras.
            return Intent(packageName + LegacyShortcutCreator.getShortcutSuffix()).addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra("shortcut.routeKind", routeKind)
                    .putExtra("shortcut.favoriteLocation", CompressedStorage.encodeStorage(location))
        }

    }

}
