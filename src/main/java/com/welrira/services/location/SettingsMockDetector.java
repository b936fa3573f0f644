/*
 * Tells whether mock locations appear to be in use. Below Android 6.0 it first reads the secure
 * allow-mock-location setting. If that gives no answer, it scans the points for a GPS_MOCK
 * provider. The result is null when neither source answers.
 */
package com.welrira.services.location;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.services.location.mock.MockDetector;

public final class SettingsMockDetector implements MockDetector {

    private final Context context;

    public SettingsMockDetector(Context context) {
        this.context = context;
    }

    @Override
    public final Boolean detectMock(LocationList points) {

        Boolean result = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ContentResolver contentResolver = context.getContentResolver();
            String settingValue = Settings.Secure.getString(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION);
            // Any stored value other than "0" is taken as mock locations allowed.
            if (settingValue != null) {
                result = !settingValue.equals("0");
            }
        }

        // Example: on API 23, points containing one GPS_MOCK record give TRUE and an empty list
        // gives FALSE; null points give null.
        if (result == null && points != null) {

            result = Boolean.FALSE;

            for (LocationInfo next : points) {
                if (LocationInfo.Provider.GPS_MOCK == next.provider) {
                    result = Boolean.TRUE;
                    break;
                }
            }
        }

        return result;
    }
}
