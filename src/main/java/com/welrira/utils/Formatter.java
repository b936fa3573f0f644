/*
 * Static text helpers for the UI: byte sizes, currency, distances, durations, clock times and
 * dates, plus string checks and HTML conversion. Distance methods compare the input against
 * kilometre thresholds and multiply it by 1000 before labelling it with R.string.metres_short.
 * Duration methods take seconds and round them to the nearest minute. The Spannable variants join
 * number and unit with a hair space (U+200A) and shrink the unit part to half size with
 * RelativeSizeSpan(0.5f). Unit labels and the decimal separator come from Android string
 * resources.
 */
package com.welrira.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.welrira.Orange.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Formatter {

    public static final String lineSeparator;
    static {
        // System.lineSeparator() exists only from API 19 (KITKAT), so older devices read the same
        // value from the "line.separator" property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lineSeparator = System.lineSeparator();
        } else {
            lineSeparator = System.getProperty("line.separator");
        }
    }

    /**
     * Values below 1000, including negatives, print as-is, for example 999 gives "999B". Larger
     * values are shifted right by 10 bits until they drop below 1000 or six steps have passed, and
     * delta keeps the last 10-bit remainder. For example, 1536 gives size 1 and delta 512. Because
     * size < 100, d = 100 and fraction = 512*100>>10 = 50, so the output is "1" + bName + "50KB".
     */
    public static StringBuilder appendByteSize(StringBuilder b, long size, String bName) {
        if (size < 1000) {
            b.append(size);
        } else {
            int i = 0;
            long delta;
            do {
                delta = size & 0x3FF;
                size >>= 10;
                i++;
            } while (size >= 1000 && i < 6);
            b.append(size);
            if (size < 1000) {
                b.append(bName);
                long d = size < 100 ? 100 : 10;
                long fraction = delta * d >> 10;
                // With two fraction digits, a value under 10 needs a leading zero. For example,
                // delta 52 gives fraction 5, which is written as "05".
                if (d == 100 && fraction < 10) {
                    b.append('0');
                }
                b.append(fraction);
            }
            // i counts the shifts, so 1 selects K and 6 selects E.
            b.append("KMGTPE".charAt(i - 1));
        }
        b.append('B');
        return b;
    }

    public static String formatLocalized(Context context, String format, Object... args) {
        Locale locale;
        // Uses the primary locale of the resource configuration. Android N and later expose a
        // locale list, while older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }
        return String.format(locale, format, args);
    }

    public static String formatCurrency(float value, Resources r) {
        return formatCurrency(value, r, false);
    }

    @SuppressLint("DefaultLocale")
    public static String formatCurrency(float value, Resources r, boolean thinSpace) {
        // Always prints two decimals using the default locale's separator. thinSpace picks U+200A
        // over a normal space before the R.string.pln label.
        return String.format("%.02f", value) + (thinSpace ? '\u200A' : ' ') + r.getString(R.string.pln);
    }

    public static String formatDistance(double distance, Resources r) {
        return formatDistance(distance, r, 3f);
    }

    /**
     * NaN or negative input gives "". Below preferredKm, metres are rounded to 10 under 500, to 50
     * under 1000, and to 100 otherwise. For example, 0.737 gives 737, then 737+25 = 762, then
     * 762-12 = 750, so the output is "750 m". At or above preferredKm, kilometres are truncated,
     * so 5.9 gives "5 km".
     */
    public static String formatDistance(double distance, Resources r, float preferredKm) {
        String result = "";
        if (!Double.isNaN(distance) && !(distance < 0)) {
            int millimetres = (int)(distance * 1000);
            if(distance < preferredKm) {
                int rounding;
                if(millimetres < 500) rounding = 10;
                else if(millimetres < 1000) rounding = 50;
                else rounding = 100;
                millimetres += rounding / 2;
                millimetres -= millimetres % rounding;
                result = millimetres + " " + r.getString(R.string.metres_short);
            } else {
                int kilometres = (int) distance;

                result = kilometres + " "
                        + r.getString(R.string.kilometres_short);
            }
        }
        return result;
    }

    public static String formatDistanceUnit (double distance, Resources r) {
        String result = "";
        if (!Double.isNaN(distance) && !(distance < 0)) {
            double millimetres = distance * 1000;

            // RoundingUtils decides both the rounded value and whether it is shown in metres or
            // kilometres. Any other unit leaves the result "".
            double roundedLength = RoundingUtils.roundDistance(millimetres);
            RoundingUtils.TripLengthUnit lengthIn = RoundingUtils.tripLengthUnitFor(millimetres);

            if (lengthIn.equals(RoundingUtils.TripLengthUnit.METRE)) {
                result = ((int)roundedLength) + "\u200A" + r.getString(R.string.metres_short);
            } else if (lengthIn.equals(RoundingUtils.TripLengthUnit.KILOMETRE)) {
                double roundedLengthInK = roundedLength/1000;
                // The test is modulo 10, so 20 km takes the "#" pattern with two hair spaces. 12
                // km takes "#.#", which DecimalFormat still prints without a decimal as "12".
                String unitString = (roundedLengthInK % 10 != 0) ? "#.#" + "\u200A" + r.getString(R.string.kilometres_short) : "#" + "\u200A\u200A" + r.getString(R.string.kilometres_short);
                DecimalFormat formatKilometres = new DecimalFormat(unitString);
                result = formatKilometres.format(roundedLengthInK);
            }
        }
        return result;
    }

    /**
     * Never returns null: NaN, negative input or an unhandled unit gives an empty SpannableString.
     * The half-size span starts at the hair space, so only the number stays full size.
     */
    public static SpannableString formatDistanceSpanned(double distance, Resources r) {
        SpannableString result = null;
        if (!Double.isNaN(distance) && !(distance < 0)) {
            double millimetres = distance * 1000;

            double roundedLength = RoundingUtils.roundDistance(millimetres);
            RoundingUtils.TripLengthUnit lengthIn = RoundingUtils.tripLengthUnitFor(millimetres);

            if (lengthIn.equals(RoundingUtils.TripLengthUnit.METRE)) {
                String meters = String.valueOf(((int)roundedLength));
                result = new SpannableString(meters + "\u200A" + r.getString(R.string.metres_short));
                result.setSpan(new RelativeSizeSpan(0.5f), meters.length(), result.length(), 0);
            } else if (lengthIn.equals(RoundingUtils.TripLengthUnit.KILOMETRE)) {
                double roundedLengthInK = roundedLength/1000;
                // Kilometres are rounded to a whole number here, so 12.5 shows as "13".
                String kilometres = String.valueOf(Math.round(roundedLengthInK));
                result = new SpannableString(kilometres + "\u200A" + r.getString(R.string.kilometres_short));
                result.setSpan(new RelativeSizeSpan(0.5f), kilometres.length(), result.length(), 0);
            } else {
                result = new SpannableString("");
            }
        } else {
            result = new SpannableString("");
        }
        return result;
    }

    public static String formatDistanceDecimal(double distance, Resources r) {
        String result = "";
        if (!Double.isNaN(distance) && !(distance < 0)) {
            // Adding 0.5 before the cast rounds to the nearest whole unit for non-negative input.
            int millimetres = (int)(distance * 1000 + 0.5);
            if (millimetres < 1000) {
                result = millimetres + " " + r.getString(R.string.metres_short).trim();
            } else {
                int kilometres = millimetres / 1000;
                int hundreds = millimetres % 1000;
                // Under 10 km one decimal is kept. For example, 2460 gives (460+50)/100 = 5, so
                // the output is "2" + separator + "5 km". For 2960, the rounding gives 10, which
                // carries into kilometres and shows "3 km". From 10 km up only whole kilometres
                // are shown, so 12600 gives 13.
                if (kilometres < 10) {
                    hundreds = (hundreds + 50) / 100;
                    if (hundreds == 10) {
                        ++kilometres;
                        hundreds = 0;
                    }
                } else {
                    hundreds = 0;
                    kilometres = (millimetres + 500) / 1000;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(kilometres);
                if (hundreds > 0) {
                    while (hundreds % 10 == 0) {
                        hundreds /= 10;
                    }
                    sb.append(r.getString(R.string.decimal_separator)).append(hundreds);
                }
                result = sb.append(' ')
                        .append(r.getString(R.string.kilometres_short)).toString();
            }
        }
        return result;
    }

    /**
     * Picks the unit by size. For example, 850 gives "850ms", 1500 gives "1.5s", and 125000 gives
     * "2min 5.0s", because seconds are formatted as a double.
     */
    public static String formatDuration(long milliseconds) {
        if (milliseconds < 1000) {
            return milliseconds + "ms";
        } else if (milliseconds < 60000) {
            return milliseconds / 1000.0 + "s";
        } else {
            return milliseconds / 60000 + "min "
                    + (milliseconds % 60000) / 1000.0 + "s";
        }
    }

    /**
     * Produces zero-padded "HH:mm". Hours are not wrapped at 24, so 1500 minutes gives "25:00".
     */
    private static StringBuilder appendHoursMinutes(int minutes) {
        StringBuilder sb = new StringBuilder();
        return appendTwoDigits(appendTwoDigits(sb, minutes / 60).append(':'), minutes % 60);
    }

    public static String formatClockRounded(int seconds) {
        // Adding 30 before dividing rounds to the nearest minute. For example, 89 s gives "00:01"
        // and 90 s gives "00:02".
        return appendHoursMinutes((seconds + 30) / 60).toString();
    }

    public static String formatHhMmSs(int allSeconds) {
        // For example, 3725 s gives 62 minutes, which is "01:02", followed by ":05".
        return appendTwoDigits(appendHoursMinutes(allSeconds / 60).append(':'), allSeconds % 60).toString();
    }

    public static String formatDuration(long seconds, Resources r) {
        return formatDuration(seconds, r, false, false);
    }

    public static String formatDuration(long seconds, Resources res, boolean specialForOneMin, boolean compactA) {
        // Rounds to the nearest minute. Integer division truncates toward zero, so -100 s gives
        // -70/60 = -1, and the sign is then written separately.
        int all_minutes = (int)((seconds + 30) / 60);
        int mins;
        int hours;
        StringBuilder sb = new StringBuilder();
        if(all_minutes < 0) {
            sb.append('-');
            all_minutes = -all_minutes;
        }
        char space = compactA ? '\u200A' : ' ';
        hours = all_minutes / 60;
        mins = all_minutes % 60;
        // An hour part is shown only when non-zero, and a minute part only when there are no hours
        // or the minutes are non-zero. For example, 5430 s gives 91 minutes, shown as "1 h 31
        // min", while 3600 s gives "1 h". compactA changes only the space between number and unit.
        if(hours > 0) {
            sb.append(hours).append(space)
            .append(res.getString(R.string.hours_short));
        }
        if(hours == 0 || mins > 0) {
            if(hours > 0) {
                sb.append(' ');
            }
            sb.append(mins).append(space) 
            .append(res.getString(R.string.minutes_short));
        }
        // Input rounding to zero minutes, such as 20 s, would show "0 min". specialForOneMin
        // replaces that with "1 min".
        return (specialForOneMin && mins == 0 && hours == 0) ? "1" + space + res.getString(R.string.minutes_short) : sb.toString();
    }

    public static SpannableString formatDurationSpanned(long seconds, Resources res) {
        int all_minutes = (int)((seconds + 30) / 60);
        int mins;
        int hours;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if(all_minutes < 0) {
            sb.append('-');
            all_minutes = -all_minutes;
        }
        hours = all_minutes / 60;
        mins = all_minutes % 60;
        if(hours > 0) {
            sb.append(String.valueOf(hours));
            int end = sb.length();
            sb.append('\u200A').append(res.getString(R.string.hours_short));
            if(mins > 0) {
                sb.append(' ');
            }
            // The span covers the hair space, the hour label and the space before the minutes, so
            // only the digits stay full size.
            sb
                .setSpan(new RelativeSizeSpan(0.5f), end, sb.length(), 0); 
        }
        if(hours == 0 || mins > 0) {
            sb.append(String.valueOf(mins));
            int end = sb.length();
            sb
                .append('\u200A').append(res.getString(R.string.minutes_short));
            sb
                .setSpan(new RelativeSizeSpan(0.5f), end, sb.length(), 0); 
        }
        return SpannableString.valueOf(sb);
    }

    public static String formatTimeOfDay(long timestamp) {
        java.text.DateFormat format = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        return format.format(new Date(timestamp));
    }

    public static String formatTime(long timestamp, boolean time24) {
        // The 24-hour branch uses a fixed "kk:mm" pattern, while the other branch uses the
        // locale's short time style.
        return time24 ? DateFormat.format("kk:mm", new Date(timestamp)).toString() : formatTimeOfDay(timestamp);
    }
    public static SpannableString formatTimeSpanned(long timestamp, boolean time24) {
        SpannableString result = null;
        if(time24) {
            result = new SpannableString(DateFormat.format("kk:mm", new Date(timestamp)).toString());
        } else {
            // Spaces become hair spaces, and the last three characters are halved. For a time like
            // "9:41 PM", that is the hair space plus "PM". Strings of two characters or fewer get
            // no span.
            result = new SpannableString (formatTimeOfDay(timestamp).replace(' ', '\u200A'));
            int length = result.length();
            if(length > 2) {
                result.setSpan(
                        new RelativeSizeSpan(0.5f), length - 3, length, 0);
            }
        }
        return result;
    }

    public static String formatDateTime(Date timestamp) {
        java.text.DateFormat format = SimpleDateFormat.getDateTimeInstance(
                SimpleDateFormat.MEDIUM,
                SimpleDateFormat.SHORT);
        return format.format(timestamp);
    }

    public static String formatDateOrTime(Date timestamp, boolean localeLongDate) {
        if (localeLongDate) {
            // The long-date form appends a fixed "kk:mm" time to the locale's medium date. The
            // other form uses the locale's medium date and short time together.
            return SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM)
                    .format(timestamp) + " " + DateFormat.format("kk:mm", timestamp).toString();
        } else {
            return formatDateTime(timestamp);
        }
    }

    private static StringBuilder appendTwoDigits(StringBuilder sb, int n) {
        // Pads only values 0..9. Negative values and values of 10 or more are appended unchanged.
        return ((n >= 0 && n < 10) ? sb.append('0') : sb).append(n);
    }

    public static boolean isValidEmail(String email) {
        if (email == null || email.equals(""))
            return false;

        int apos = email.indexOf('@');
        if (apos == -1 || apos == 0)
            return false;
        int dpos = email.lastIndexOf('.');
        if (dpos == -1 || dpos < apos)
            return false;
        if (email.length() > apos + 1) {
            if (email.charAt(apos + 1) == '.')
                return false;
            if (email.charAt(apos - 1) == '.')
                return false;
        }

        return true;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        // trim() strips all characters up to U+0020, so a string of only spaces or tabs counts as
        // blank.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    public static boolean hasDigitsOfLength(String text, int length) {
        if (text == null || text.length() != length)
            return false;

        // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
        for (int i = 0; i < length; i++)
            if (!Character.isDigit(text.charAt(i)))
                return false;

        return true;
    }

    public static String nullToEmpty(String str) {
        return str != null ? str : "";
    }

    /**
     * <pre>
     * Formatter.insertBeforeLastSegment("hostname.domain.com", "mobile") = "hostname.domain.mobile.com"
     * </pre>
     */
    public static String insertBeforeLastSegment(String host, String text) {
        // The dot is escaped because split takes a regex. A host with no dot gives text + "." +
        // host, for example "mobile.localhost".
        String[] tmp = host.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < tmp.length; x++)
            if (x < tmp.length - 1)
                sb.append(tmp[x]).append(".");
            else
                sb.append(text).append(".").append(tmp[tmp.length - 1]);
        return sb.toString();
    }

    public static String formatThousands(Integer value) {
        StringBuilder result = new StringBuilder();
        String str = Integer.toString(value);
        int l = str.length();
        // A space follows every digit whose count of remaining digits is a multiple of 3,
        // including the last one. For example, 1234567 gives "1 234 567 " with a trailing space.
        for (int i = 1; i <= l; i++) {
            result.append(str.charAt(i - 1));
            if ((l - i) % 3 == 0)
                result.append(' ');
        }
        return result.toString();
    }

    public static String stripHtml(String str) {
        // Null or blank input is returned unchanged. Otherwise the HTML is parsed and only its
        // plain text is kept, using legacy mode on Android N and later.
        return !isBlank(str) ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY).toString()
            : Html.fromHtml(str).toString()
        ) : str;
    }

    public static Spanned fromHtml(String str) {
        // Null or blank input becomes a SpannableString of nullToEmpty(str), so this never returns
        // null.
        return isBlank(str) ? new SpannableString(nullToEmpty(str)) :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(str);
    }

    public static SpannableString formatSpeedKmh(int kmh, Resources resources) {
        StringBuilder sb = new StringBuilder("");
        sb.append(Integer.toString(kmh));
        // The +1 skips the hair space, so the half-size, normal-weight spans cover only the unit
        // label. For example, for 50 the span starts at index 3.
        int start = sb.length() + 1;
        sb.append("\u200A").append(resources.getString(R.string.km_per_h_short));
        SpannableString sb1 = new SpannableString(sb.toString());
        sb1.setSpan(new RelativeSizeSpan(0.5f), start, sb1.length(), 0);
        sb1.setSpan(new StyleSpan(Typeface.NORMAL), start, sb1.length(), 0);
        return sb1;
    }

    public static SpannableString formatSpeedKmhMultiline(int kmh, Resources resources) {
        StringBuilder sb = new StringBuilder("");
        sb.append(Integer.toString(kmh)).append('\n');
        // The span starts right after the newline, so the unit on the second line is shrunk and
        // the speed is not.
        int start = sb.length();
        sb.append(resources.getString(R.string.km_per_h_short));
        SpannableString sb1 = new SpannableString(sb.toString());
        sb1.setSpan(new RelativeSizeSpan(0.5f), start, sb1.length(), 0);
        sb1.setSpan(new StyleSpan(Typeface.NORMAL), start, sb1.length(), 0);
        return sb1;
    }
}
