package com.welrira;

/**
 * Empty placeholder listed among the AppComponent modules.
 */
public abstract class ApplicationBase {
}
