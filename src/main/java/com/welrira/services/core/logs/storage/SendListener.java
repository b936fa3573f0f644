package com.welrira.services.core.logs.storage;

/**
 * Receives the result of a background database task.
 */
interface SendListener {

  /**
   * On success all put logs should be removed from buffer.
   * @param success
   */
  void onSendComplete(boolean success);
}
