/*
 * Logging contract taking a tag, a message and any number of extra arguments.
 */
package com.welrira.light.daynightdetector

interface DayNightLogger {
	fun log(tag: String, message: String, vararg arguments: Any?)
}
