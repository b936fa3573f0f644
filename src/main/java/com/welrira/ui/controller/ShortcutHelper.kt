/*
 * Picks a shortcut creator once, from the running SDK level, and forwards each create request to
 * it.
 */
package com.welrira.ui.controller

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import com.welrira.net.protocol.objects.FavoriteLocation

class ShortcutHelper(private val context: Context) {

    private var shortcutCreator: ShortcutCreator

    init {
        // Devices on Android O or later use the ShortcutManager path; older ones fall back to the
        // install broadcast.
        shortcutCreator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OreoShortcutCreator(context)
        } else {
            LegacyShortcutCreator(context)
        }
    }

    fun onCreateShortcutClicked(activity: Activity, shortcutName: String, shortcutIcon: Bitmap, location: FavoriteLocation, routeKind: Int) {
        shortcutCreator.createShortcut(shortcutName, shortcutIcon, location, routeKind, activity)
    }

}
