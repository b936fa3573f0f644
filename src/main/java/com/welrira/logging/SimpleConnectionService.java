/*
 * IntentService that turns each incoming intent into a form-encoded HTTP POST: the url extra is
 * the target and every other extra becomes a key=value field. Intents are handled one at a time on
 * the service's worker thread, so blocking network I/O is allowed here. The response body is read
 * fully and its br tags are turned into newlines, and I/O errors are only printed.
 */
package com.welrira.logging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.pellevio.io.IOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SimpleConnectionService extends IntentService {

    public SimpleConnectionService() {
        super("SimpleConnectionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras or a url the intent is ignored.
        String url = extras != null ? extras.getString("url") : null;
        if (url != null) {
            try {
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                if (extras != null) {
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                        if (!"url".equals(key)) {
                            // A non-String extra makes this cast throw ClassCastException, which
                            // the IOException handler does not catch.
                            params.add(new Pair<String, String>(key, (String) extras.get(key)));
                        }
                    }
                }

                StringBuilder builder = new StringBuilder();
                for (Pair<String, String> param : params) {
                    // Keys and values are URL-encoded and a trailing '&' is left; for example a=1
                    // and b=2 give "a=1&b=2&".
                    builder.append(URLEncoder.encode(param.first, "UTF-8")).append("=")
                            .append(URLEncoder.encode(String.valueOf(param.second), "UTF-8")).append("&");
                }
                // getBytes uses the platform charset, but URL-encoded text is plain ASCII, so the
                // bytes are the same under any ASCII-compatible charset.
                byte[] data = builder.toString().getBytes();

                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    // Declaring the exact length lets the body stream without buffering and sets
                    // Content-Length.
                    urlConnection.setFixedLengthStreamingMode(data.length);
                    OutputStream out = urlConnection.getOutputStream();
                    out.write(data);
                    out.flush();
                    out.close();

                    // Reading the input stream waits for the server's reply; for HTTP error
                    // statuses getInputStream throws an IOException.
                    byte[] bytes = IOUtil.readFully(urlConnection.getInputStream());
                    String responseContent = new String(bytes);
                    responseContent = responseContent.replaceAll("<br>", "\n");
                    responseContent = responseContent.replaceAll("<br \\>", "\n");
                } finally {
                    // Runs even when writing or reading fails, so the connection is always
                    // released.
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
