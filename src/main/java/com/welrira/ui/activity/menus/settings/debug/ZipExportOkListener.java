/*
 * On OK, starts an AsyncTask that zips the app's data folder to the entered path under external
 * storage and reports through postToast. A failure clears the succeeded flag in the shared
 * ExportState, which onPostExecute checks before showing the success toast.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.EditText;

import com.welrira.data.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Zips the whole app data folder to the entered external path in the background; .zip files are
 * excluded.
 */
final class ZipExportOkListener implements DialogInterface.OnClickListener {
   final SettingsDebugActivity activity;
   final EditText pathText;
   /**
    * Its succeeded flag is read after the work and set to false here on any exception.
    */
   final SettingsDebugActivity.ExportState state;

   ZipExportOkListener(SettingsDebugActivity activity, EditText pathText, SettingsDebugActivity.ExportState state) {
      this.activity = activity;
      this.pathText = pathText;
      this.state = state;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      new AsyncTask<Void, Void, Void>() {
         private String path;

         @Override
         protected final Void doInBackground(Void... params) {
            return zipAppData();
         }

         @Override
         protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shows the success toast only if the background step did not set the failure flag.
            if (state.succeeded) {
               SettingsDebugActivity.postToast(activity, "Pakowanie i zapis zako\u0144czone sukcesem.");
            }
         }

         @Override
         protected final void onPreExecute() {
            super.onPreExecute();
            // The path is read here on the UI thread, before the background work starts.
            path = pathText.getText().toString();
         }

         // zips the app data folder, without earlier archives, to external storage
         private Void zipAppData() {
            try {
               // The path is appended to the storage root exactly as typed, so "/backup/data.zip"
               // yields <root>/backup/data.zip. Without a leading separator the path merges into
               // the root folder's name.
               File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
               Context context = activity;
               File dataDir = new File(context.getApplicationInfo().dataDir);
               String[] excluded = {".zip"};
               // Parent folders are created first, so that creating the file cannot fail because
               // of a missing folder.
               file.getParentFile().mkdirs();
               try {
                  // An existing file is kept; createNewFile then returns false, and the stream
                  // below truncates the file.
                  file.createNewFile();
               } catch (IOException e) {
                  throw e;
               }
               FileOutputStream stream;
               ZipOutputStream zipStream;
               try {
                  stream = new FileOutputStream(file.getAbsolutePath());
                  zipStream = new ZipOutputStream(stream);
               } catch (FileNotFoundException e) {
                  throw e;
               }
               try {
                  ZipUtils.zipFiles(zipStream, dataDir, null, excluded);
                  zipStream.flush();
                  stream.flush();
                  // Closing the zip stream writes the archive's central directory, which is why it
                  // closes before the raw file stream.
                  zipStream.close();
                  stream.close();
               } catch (Exception e) {
                  throw e;
               }
            } catch (Exception e) {
               // Every step's exception ends here; the rethrows above only route it to this
               // handler.
               state.succeeded = false;
               // Posted from the background thread, while the success toast is posted from
               // onPostExecute on the UI thread.
               SettingsDebugActivity.postToast(activity, "Wyst\u0105pi\u0142 problem z pakowaniem i zapisem.");
            }
            return null;
         }
      }.execute();
   }
}
