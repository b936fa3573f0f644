package com.welrira.logging;

/**
 * Found by name through reflection in DebugLog, so renaming or moving it silently selects NoOpLog.
 */
class c extends DebugLog {

    private final DebugLog delegate = new FullLogDelegate();

}
