/*
 * Stores the details of one crash in a private "crashlog.storage" preferences file and later posts
 * them as a URL-encoded form. saveCrash writes the fields; sendReport reads the same keys back,
 * drops blank ones, adds an id and POSTs them; clearStorage empties the file. Each save overwrites
 * earlier values under the same keys, so only the latest crash is held.
 */
package com.welrira.services.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.welrira.logging.DebugLog;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.utils.Formatter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CrashReporter {
    private final Context context;

    public CrashReporter(Context context) {
        this.context = context;
    }

    public final Boolean sendReport(String url, String endHttpEntity) {
        return postReport(url, endHttpEntity, getPreferences());
    }

    /**
     * Any throwable, such as a malformed URL, an I/O failure or a timeout, yields false instead of
     * propagating; true needs an HTTP 200 response.
     */
    private static Boolean postReport(String url, String endHttpEntity, SharedPreferences sp) {
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(buildParams(sp, endHttpEntity), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            Header contentType = entity.getContentType();
            conn.setRequestMethod("POST");
            // The header comes from the form entity, so the request advertises the URL-encoded
            // form type with the UTF-8 charset passed above.
            conn.setRequestProperty(contentType.getName(), contentType.getValue());
            // Connecting may take up to 30 seconds and reading the response up to 60 seconds.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // The encoded body is copied in 128-byte chunks until read returns -1.
            byte[] buffer = new byte[128];
            InputStream in = entity.getContent();
            while (true) {
                int n = in.read(buffer);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            in.close();
            out.flush();
            out.close();
            return Boolean.valueOf(conn.getResponseCode() == 200);
        } catch (Throwable th) {
        }
        return Boolean.valueOf(false);
    }

    private static List<NameValuePair> buildParams(SharedPreferences sp, String endHttpEntity) {
        List<NameValuePair> params = new ArrayList();
        // These keys must match those written by saveCrash; "should.ask" is stored but not among
        // the sent fields.
        for (String key : Arrays.asList(new String[]{"thread", "message", "stacktrace", "time", "revision", "brand", "dev_brand", "dev_model", "job_name", "platform_details", "last_log", "count"})) {
            addParam(params, key, sp.getString(key, null));
        }
        // The caller's identifier goes out as "id" and, like the other fields, is skipped when
        // blank.
        addParam(params, "id", endHttpEntity);
        return params;
    }

    private static void addParam(List<NameValuePair> params, String key, String value) {
        // Values that fail isNotBlank, including null for keys never saved, are left out of the
        // form.
        if (Formatter.isNotBlank(value)) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    public final SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("crashlog.storage", Context.MODE_PRIVATE);
    }

    public final void clearStorage() {
        // commit writes synchronously, so the file is empty when this returns.
        getPreferences().edit().clear().commit();
    }

    @SuppressLint({"SimpleDateFormat"})
    public final void saveCrash(Thread thread, Throwable throwable, Date date, String platformDetails, String jobName, String brand, String revision, boolean shouldAsk, int count) {
        DebugLog.isEnabled();
        // The time uses the dd/MM/yyyy HH:mm:ss pattern in the default time zone, the count is
        // stored as a string because the sender reads every field with getString, last_log is a
        // full export of the client log store, and commit makes the values durable before the
        // method returns.
        getPreferences().edit().putString("thread", thread.getName()).putString("message", throwable.getMessage()).putString("stacktrace", Log.getStackTraceString(throwable)).putString("time", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date)).putString("revision", revision).putString("brand", brand).putString("dev_brand", Build.BRAND).putString("dev_model", Build.MODEL).putString("platform_details", platformDetails).putString("job_name", jobName).putString("last_log", ClientEventLogger.getInstance().logStore.exportAll()).putBoolean("should.ask", shouldAsk).putString("count", String.valueOf(count)).commit();
    }
}
