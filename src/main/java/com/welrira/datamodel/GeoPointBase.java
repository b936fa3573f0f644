/*
 * Base for points: static helpers fold raw degrees into latitude [-90, 90] and longitude [-180,
 * 180), and the display methods format whatever getLatitude and getLongitude return, as decimals
 * or as degrees-minutes-seconds; clone relies on each subclass's copy.
 */
package com.welrira.datamodel;

import java.util.Locale;

abstract class GeoPointBase implements GeoLocation {
    private static final String TAG = GeoPointBase.class.getSimpleName();

    @Override
    public Object clone() {
        return copy();
    }

    static double nanToZero(double d) {
        return Double.isNaN(d) ? 0.0 : d;
    }

    static double normalizeLongitude(double longitude) {
        // Java's remainder keeps the sign, so the shift back depends on it: 190 gives 370 % 360 =
        // 10, minus 180 = -170; -200 gives -20, plus 180 = 160. Infinite or NaN input ends as NaN.
        longitude = (longitude + 180.0) % 360.0;
        if (longitude < 0.0) {
            longitude += 180.0;
        } else {
            longitude -= 180.0;
        }
        return longitude;
    }

    protected static double normalizeLatitude(double latitude) {
        // Expects a value already in [-180, 180) and mirrors it across the nearer pole: 100
        // becomes 80, -120 becomes -60.
        if (latitude < -90.0) {
            latitude = -180.0 - latitude;
        } else if (90.0 <= latitude) {
            latitude = 180.0 - latitude;
        }
        return latitude;
    }

    protected static double wrapLongitude(double latitude, double longitude) {
        // A latitude past a pole puts the point on the opposite meridian, hence the half turn; a
        // NaN longitude ends as 0.
        if (latitude < -90.0 || 90.0 <= latitude)
            longitude += 180.0;
        return nanToZero(normalizeLongitude(longitude));
    }

    /**
     * Parts are truncated, not rounded, and a hemisphere letter replaces the sign: -12.5 gives
     * 12°30'00" S. Hundredths 5, 25 and 50 show as .05, .25 and .5, zero shows none, and an exact
     * zero gets no letter.
     */
    private static final String formatDms(double d, char positive, char negative) {
        final boolean neg = d < 0.0;
        final char ch = neg ? negative : positive;
        d = Math.abs(d);
        final int degrees = (int) d;
        final double ddd = (d -= degrees) * 60.0;
        final int minutes = (int) ddd;
        final double dddd = (ddd - minutes) * 60.0;
        final int seconds = (int) dddd;
        final int centiseconds = (int) ((dddd - seconds) * 100.0);
        final StringBuffer buffer = new StringBuffer();
        buffer.append(degrees).append('\u00b0');
        if (minutes < 10)
            buffer.append('0');
        buffer.append(minutes).append('\'');
        if (seconds < 10)
            buffer.append('0');
        buffer.append(seconds);
        if (centiseconds > 0) {
            buffer.append('.');
            if (centiseconds < 10)
                buffer.append('0').append(centiseconds);
            else if (centiseconds % 10 == 0)
                buffer.append(centiseconds / 10);
            else
                buffer.append(centiseconds);
        }
        buffer.append('"');
        if ((degrees != 0) | (minutes != 0) | (seconds != 0) | (centiseconds != 0))
            buffer.append(' ').append(ch);
        return buffer.toString();
    }

    @Override
    public String getText() {
        // Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "%.5f, %.5f", getLatitude(), getLongitude());
    }

    @Override
    public String getDescription() {
        return "(" + formatDms(getLatitude(), 'N', 'S') + ", " + formatDms(getLongitude(), 'E', 'W') + ")";
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public abstract GeoLocation copy();
}
