/*
 * Checks off the UI thread whether an object equals one of an ExtraItemArrayAdapter's regular
 * items, then hands the answer to a ResultCallback back on the UI thread.
 */
package com.welrira.view;

import android.os.AsyncTask;

final class ContainsCheckTask extends AsyncTask<Object,Void,Boolean> {
    final ExtraItemArrayAdapter.ResultCallback callback;
    final ExtraItemArrayAdapter adapter;

    ContainsCheckTask(ExtraItemArrayAdapter adapter, ExtraItemArrayAdapter.ResultCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Object[] objects) {
        // Only the first argument is checked, and null gives false without scanning.
        Object object = objects[0];

        if (object != null) {
            int count = adapter.getBaseCount();
            for (int i = 0; i < count; ++i)
                if (object.equals(adapter.getItem(i))) return true;
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        callback.onResult(result);
    }
}
