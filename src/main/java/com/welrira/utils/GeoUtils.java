/*
 * Static helpers for coordinate math and formatting, plus a small in-place int sort. Decimal
 * degrees are split into degrees, minutes, seconds and hundredths, or written as
 * hemisphere-prefixed D°MM'SS.hh" text through appendCoordinate and appendTwoDigits; dmsToDegrees
 * goes the other way. projectPointOnSegment finds the closest point on a segment. The class also
 * serves as a Comparator instance, and stringComparator orders strings.
 */
package com.welrira.utils;

import com.pellevio.util.Comparator;

public final class GeoUtils implements Comparator {

    /**
     * Orders strings by String.compareTo; both arguments must be Strings, or the casts throw
     * ClassCastException.
     */
    public static final Comparator stringComparator = new Comparator() {
        @Override
        public boolean compareLessThanOrEqual(Object a, Object b) {
            return ((String) a).compareTo((String) b) <= 0;
        }
    };

    @Override
    public boolean compareLessThanOrEqual(Object a, Object b) {
        // The result depends only on whether a is active; b is never read, and a must be a
        // Checkable.
        return ((Checkable) a).isActive();
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07" and 42 stays "42"; negative values get no
     * padding.
     */
    private static StringBuffer appendTwoDigits(StringBuffer sb, int n) {
        if (n >= 0 && n < 10) {
            sb.append('0');
        }
        return sb.append(n);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        // True for the same reference, including both null; otherwise defers to a.equals(b) when a
        // is not null.
        return a == b || (a != null && a.equals(b));
    }

    public static void projectPointOnSegment(double[] pointOut, double pX, double pY, double v1X, double v1Y, double v2X, double v2Y) {
        double vX = v2X - v1X;
        double vY = v2Y - v1Y;
        // A zero-length segment has no direction, so the result is its single endpoint; this also
        // avoids dividing by zero below.
        if (vX == 0.0 && vY == 0.0) {
            pointOut[0] = v1X;
            pointOut[1] = v1Y;
        } else {
            // t is the dot product of (p - v1) with the segment vector; clamping at 0 maps points
            // before v1 onto v1.
            final double t = Math.max((pX - v1X) * vX + (pY - v1Y) * vY, 0);
            // Taking the larger of squared length and t keeps t / tSquareLength within 0..1, so
            // points beyond v2 land on v2. Example: v1=(0,0), v2=(10,0), p=(15,3) gives t=150,
            // squared length 100, divisor 150, result (10,0).
            final double tSquareLength = Math.max(vX * vX + vY * vY, t);
            pointOut[0] = vX * t / tSquareLength + v1X;
            pointOut[1] = vY * t / tSquareLength + v1Y;
        }
    }

    // Splits decimal degrees into degrees, minutes, seconds and hundredths of a second.
    public static void splitToDegreesMinutesSeconds(double decimal, short[] dst, int dstIndex) {
        // Scales to hundredths of a second (360000 per degree) and adds half a unit away from zero
        // so the int cast rounds instead of truncating. Example: 1.5 becomes 540000.5, cast to
        // 540000.
        decimal = 0.5F * (decimal < 0 ? -1 : 1) + 100D * 60D * 60D * decimal;

        int n = (int) decimal;

        // Writes hundredths at dstIndex+3, seconds at +2, minutes at +1 and degrees at +0, so dst
        // needs four slots from dstIndex. For 540000: 0, 0, 30, 1. Negative input gives negative
        // or zero parts, since Java division truncates toward zero: -1.5 gives -1, -30, 0, 0.
        int seconds = n / 100;
        dst[dstIndex + 3] = (short) (n % 100);

        int minutes = seconds / 60;
        dst[dstIndex + 2] = (short) (seconds % 60);

        int degrees = minutes / 60;
        dst[dstIndex + 1] = (short) (minutes % 60);

        dst[dstIndex + 0] = (short) degrees;
    }

    public static double dmsToDegrees(final int degrees, final int minutes, final int seconds) {
        // Example: 10, 30, 0 gives 10 + (30 + 0/60)/60 = 10.5; the double literals keep every
        // division in floating point.
        return degrees + (minutes + (seconds + (0d)) / (60d)) / (60d);
    }

    /**
     * Writes the hemisphere letter, then the magnitude as D°MM'SS.hh". Example: longitude -1.5
     * becomes W1°30'00.00".
     */
    private static StringBuffer appendCoordinate(StringBuffer buffer, double coord, char positiveSymbol, char negativeSymbol) {
        // Zero gets no hemisphere letter.
        if (coord > 0) {
            buffer.append(positiveSymbol);
        } else if (coord < 0) {
            buffer.append(negativeSymbol);
        }
        // Rounds the magnitude to hundredths of a second; the sign is already carried by the
        // letter.
        coord = Math.abs((int) (0.5 + 60 * 60 * 100 * Math.abs(coord)));
        int i = (int) coord / (60 * 60 * 100);
        // Whole degrees are written without padding, unlike minutes and seconds.
        buffer.append(i);
        buffer.append('°');
        coord = coord % (60 * 60 * 100);
        appendTwoDigits(buffer, (int) coord / (60 * 100));
        buffer.append('\'');
        coord = coord % (60 * 100);
        appendTwoDigits(buffer, (int) coord / 100);
        buffer.append('.');
        appendTwoDigits(buffer, (int) coord % 100);
        buffer.append('"');

        return buffer;
    }

    public static StringBuffer formatLongitude(StringBuffer buffer, double longitude) {
        return GeoUtils.appendCoordinate(buffer, longitude, 'E', 'W');
    }

    public static StringBuffer formatLatitude(StringBuffer buffer, double latitude) {
        return GeoUtils.appendCoordinate(buffer, latitude, 'N', 'S');
    }

    public static void sortInts(int[] ints) {
        int length = ints.length;
        // An empty array is skipped because quickSort reads list[0] before any bounds check.
        if (length > 0) {
            quickSort(ints, 0, length - 1);
        }
    }

    /**
     * Hoare-style partition around the middle element with inclusive bounds; the left part is
     * sorted by recursion and the right part by looping with left = l, so only one side recurses.
     */
    private static void quickSort(int[] list, int left, int right) {
        do {
            int pivot = list[(left + right) / 2];
            int l = left;
            int r = right;
            do {
                while (list[l] < pivot) {
                    ++l;
                }
                while (list[r] > pivot) {
                    --r;
                }
                // Elements equal to the pivot are swapped too, which stops both scans at pivot
                // values and keeps l and r inside the range.
                if (l <= r) {
                    int temp = list[l];
                    list[l] = list[r];
                    list[r] = temp;
                    ++l;
                    --r;
                }
            } while (l <= r);
            if (left < r) {
                quickSort(list, left, r);
            }
            if (l < right) {
                left = l;
            } else {
                return;
            }
        } while (true);
    }

}
