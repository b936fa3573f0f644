/*
 * Abstract layer between DebugLog and its concrete log classes that adds no members of its own.
 */
package com.welrira.logging;

abstract class BaseLog extends DebugLog {

}
