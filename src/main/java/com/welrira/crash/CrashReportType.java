/*
 * The three ways a caught crash can be presented to the user.
 */
package com.welrira.crash;

/**
 * How a reported crash is shown: a dialog offering to send it, a toast, or nothing at all.
 */
public enum CrashReportType {
    DIALOG,
    TOAST,
    SILENT
}
