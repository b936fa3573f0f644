/*
 * Callbacks for connect, progress count, error, and timeout with elapsed value.
 */
package com.welrira.net.protocol;

public interface ConnectionListener {
    void onConnected();

    void onProgress(long progress);

    void onError(Exception e);

    void onTimeout(long elapsed);
}
