/*
 * Base for background database tasks: doInBackground opens a fresh LogDatabase and runs the
 * subclass's process on the given items, then onPostExecute hands the Boolean result to the
 * listener.
 */
package com.welrira.services.core.logs.storage;

import android.content.Context;
import android.os.AsyncTask;

abstract class AsyncLogTask<T> extends AsyncTask<T, Void, Boolean> {

  protected final Context context;
  protected final Object lock;
  protected final SendListener listener;

  abstract protected Boolean process(LogDatabase database, T[] logs);

  public AsyncLogTask(Context context, Object lock, SendListener listener) {
    this.context = context;
    this.lock = lock;
    this.listener = listener;
  }

  @Override
  protected Boolean doInBackground(T[] params) {
    LogDatabase database = new LogDatabase(context);
    return process(database, params);
  }

  @Override
  protected void onPostExecute(Boolean res) {
    super.onPostExecute(res);
    // A null result is reported as failure.
    this.listener.onSendComplete(res != null && res);
  }
}
