/*
 * Concrete DebugLog subclass with no members, taking all its behaviour through BaseLog.
 */
package com.welrira.logging;

final class FullLogDelegate extends BaseLog {

}
