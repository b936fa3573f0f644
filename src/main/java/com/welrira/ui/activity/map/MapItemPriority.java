/*
 * Empty final class with no members.
 */
package com.welrira.ui.activity.map;

public final class MapItemPriority {
}
