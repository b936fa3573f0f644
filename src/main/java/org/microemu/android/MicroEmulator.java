package org.microemu.android;

import com.welrira.ui.activity.core.MainEntryActivity;

/**
 * The app's launcher activity. It keeps the name the app's launcher has always had, so the widget,
 * notifications and Bluetooth autostart start the app through it: the launch flow, the
 * registration check and then the main menu, all from MainEntryActivity.
 */
public class MicroEmulator extends MainEntryActivity {
}
