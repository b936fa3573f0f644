/*
 * Posts two coordinates and a uid to the server's trip_desc endpoint and turns the JSON reply into
 * a WidgetRouteInfo. call() delegates to fetchTripDescription, so an executor can run an instance
 * as a Callable. A non-200 status, a network error or an unexpected JSON shape all yield null
 * rather than an exception. The result has timestamp 0 until updateTimestamp is called on it.
 */
package com.welrira.widget;

import android.content.Context;

import com.welrira.AppConstants;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripDescriptionFetcher implements Callable {
    private static final String logTag = TripDescriptionFetcher.class.getSimpleName();

    private final Context context;
    private final String uid;
    private final GeoLocation from;
    private final GeoLocation to;

    @Override
    public Object call() {
        return this.fetchTripDescription();
    }

    public TripDescriptionFetcher(Context context, GeoLocation loc0, GeoLocation loc1, String uuid) {
        super();
        // Both locations are required, while context and uid are stored unchecked.
        if(loc0 == null || loc1 == null) {
            throw new NullPointerException();
        }

        this.context = context;
        this.from = loc0;
        this.to = loc1;
        this.uid = uuid;
    }

    public final FixedPointLocation getToPoint() {
        return FixedPointLocation.fromLocation(this.to);
    }

    public final WidgetRouteInfo fetchTripDescription() {
        Object[] requestArgs = new Object[3];
        requestArgs[0] = this.from;
        requestArgs[1] = this.to;
        requestArgs[2] = this.uid;

        // Each pair is sent longitude first, joined by %2C (the URL-encoded comma), with six
        // decimals from %f. For example, lon 13.4 and lat 52.5 give
        // coordinates=13.400000%2C52.500000.
        try {
            // null locale keeps '.' as the decimal separator
            String params = String.format((Locale) null, "coordinates=%f%%2C%f&coordinates=%f%%2C%f&uid=%s",
                    this.from.getLongitude(), this.from.getLatitude(), this.to.getLongitude(),
                    this.to.getLatitude(), URLEncoder.encode(this.uid, "UTF-8"));
            // The body is sent as UTF-8 bytes to match the form-urlencoded content type set below.
            byte[] paramsData = params.getBytes("UTF-8");
            URL url = new URL(AppConstants.webAddress(this.context, AppConstants.SERVER_URL + "trip_desc"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Connecting may take up to 30 s and each read up to 60 s before the resulting
            // exception ends in null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            // setDoOutput must precede getOutputStream so the connection accepts a request body.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            byte[] buffer = paramsData;
            os.write(buffer, 0, paramsData.length);
            os.flush();
            os.close();
            int responseCode = connection.getResponseCode();
            if(responseCode != 200) {
                Object[] failureArgs = new Object[1];
                failureArgs[0] = Integer.valueOf(responseCode);

                return null;
            }

            // The reply is decoded with the charset named in Content-Type, or UTF-8 if none is
            // named.
            String charset = TripDescriptionFetcher.parseCharset(connection.getContentType());
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] data = new byte[128];
            while(true) {
                int count = is.read(data);
                if(count == (-1)) {
                    break;
                }
                o.write(data, 0, count);
            }
            is.close();

            String finalResult = new String(o.toByteArray(), charset);
            JSONArray jsonArray = new JSONArray(finalResult);
            // The reply must be a JSON array whose first element holds a metadata object with
            // string fields DURATION and TRIP_DESC. Any missing piece throws, and the method
            // returns null.
            JSONObject mainObject = jsonArray.getJSONObject(0);
            JSONObject metaDataObject = mainObject.getJSONObject("metadata");
            WidgetRouteInfo fetchedInfo = new WidgetRouteInfo(metaDataObject.getString("DURATION"),
                    metaDataObject.getString("TRIP_DESC"));
            Object[] infoArgs = new Object[4];
            infoArgs[0] = this.from;
            infoArgs[1] = this.to;
            infoArgs[2] = fetchedInfo.getTravelTime();
            infoArgs[3] = fetchedInfo.getDescription();
            return fetchedInfo;
        }
        catch(Exception exc) {
            return null;
        }
    }

    /**
     * Returns the charset parameter's value, so 'application/json; charset=ISO-8859-1' gives
     * ISO-8859-1. The name match is case-sensitive and quotes are kept, and a null header or no
     * match gives UTF-8.
     */
    private static String parseCharset(String contentHeader) {
        if(contentHeader != null) {
            String[] sections = contentHeader.split(";");
            for(String section : sections) {
                String[] parts = section.trim().split("=");
                if(parts.length == 2 && "charset".equals(parts[0])) {
                    return parts[1];
                }
            }
        }

        return "UTF-8";
    }
}
