/*
 * Downloads the config text with an HTTP GET and accepts it only if it is non-blank and starts
 * with an opening brace.
 */
package com.welrira.roamingprotector.light.config;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.utils.Formatter;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ConfigFetcher {

    /**
     * Returns null on an IOException or a rejected body, so a body such as "[]" or an HTML error
     * page yields null.
     */
    public static String fetch(String url) {
        HttpGet get = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        InputStream content;
        try {
            content = client.execute(get).getEntity().getContent();
            String string = readAll(content);
            content.close();
            // only a non-blank JSON object is accepted
            if (Formatter.isNotBlank((CharSequence) string) && string.startsWith("{")) {
                return string;
            }
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return null;
    }

    @NonNull
    private static String readAll(InputStream content) throws IOException {
        byte[] buffer = new byte[1024];
        StringBuilder builder = new StringBuilder();
        while (true) {
            int readBytes = content.read(buffer);
            // read returns -1 at the end of the stream; a zero count also ends the loop.
            if (readBytes <= 0) break;
            // Each chunk is decoded on its own with the platform default charset.
            builder.append(new String(buffer, 0, readBytes));
        }
        return builder.toString();
    }

}
