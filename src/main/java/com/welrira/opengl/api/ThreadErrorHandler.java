/*
 * Callback that reports an Exception together with a Thread.
 */
package com.welrira.opengl.api;

public interface ThreadErrorHandler {
    void onError(Thread source, Exception problem);
}
