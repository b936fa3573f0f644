/*
 * Builds a displayable Description from a PlaceInfo. Opening hours become the title and htmlInfo
 * the url. Each active element is sorted by its type code into phone, email, link or other text,
 * and every entry becomes a URLSpan on its own line. With parking attributes a ServerDescription
 * is used, whose overrides let the parking opening hours and email replace what the builder
 * passes. Null input returns null, and empty groups leave their fields unset so hasContent can
 * test for null.
 */
package com.welrira.ui.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.URLSpan;

import com.welrira.net.protocol.objects.ObjectAttribute;
import com.welrira.net.protocol.objects.ParkingAttributes;
import com.welrira.net.protocol.objects.PlaceInfo;
import com.welrira.util.PhoneNumberValidator;
import com.welrira.utils.Formatter;

public final class PoiDescriptions {

    public static Description build(PlaceInfo placeInfo) {
        Description result = null;
        if (placeInfo != null) {
            String openingHours = placeInfo != null ? placeInfo.hours : null;
            String htmlTitle = placeInfo != null ? placeInfo.htmlInfo : null;
            // Elements are copied into a new array before iteration.
            ObjectAttribute[] array = null;
            if (placeInfo != null && placeInfo.activeElements != null) {
                array = new ObjectAttribute[placeInfo.activeElements.length];
                System.arraycopy(placeInfo.activeElements, 0, array, 0, array.length);
            }

            if (placeInfo.parkingAttributes != null) {
                result = new ServerDescription(placeInfo.parkingAttributes);
            } else {
                result = new Description();
            }

            SpannableStringBuilder phone = new SpannableStringBuilder();
            SpannableStringBuilder email = new SpannableStringBuilder();
            SpannableStringBuilder other = new SpannableStringBuilder();
            SpannableStringBuilder url = new SpannableStringBuilder();
            // Called after the instance is chosen, so ServerDescription's setTitle override can
            // replace the hours.
            result.setTitle(openingHours);
            result.url = htmlTitle;

            if (array != null) {
                for (ObjectAttribute item : array) {
                    if (item != null) {
                        switch (item.type) {
                            case 0:
                                // Phone numbers are normalized first; a blank result is dropped by
                                // appendIfValid.
                                appendIfValid(PhoneNumberValidator.normalizePhone(item.value), phone);
                                break;
                            case 1:
                                appendIfValid(item.value, email);
                                break;
                            case 2:
                                // Type 2 shows the label as text and links to the value; both must
                                // be non-blank. Type codes outside 0 to 3 are skipped.
                                appendLink(item.label, item.value, url);
                                break;
                            case 3:
                                appendIfValid(item.value, other);
                                break;
                        }
                    }
                }
            }

            if (phone.length() > 0) {
                result.setPrimarySpans(phone);
            }

            if (email.length() > 0) {
                result.setSecondarySpans(email);
            }

            if (other.length() > 0) {
                // Only called when other text exists, so a ServerDescription's email override only
                // takes effect in that case.
                result.setTertiarySpans(other);
            }

            if (url.length() > 0) {
                result.linkSpans = url;
            }
        }
        return result;
    }

    private static void appendIfValid(String value, SpannableStringBuilder result) {
        if (Formatter.isNotBlank(value)) {
            // Text and link target are the same string.
            appendLink(value, value, result);
        }
    }

    private static void appendLink(String title, String value, SpannableStringBuilder result) {
        if (Formatter.isNotBlank(title) && Formatter.isNotBlank(value)) {
            // Entries are newline-separated with no leading newline. For example, two phones give
            // "p1\np2", with spans over [0, len(p1)) and [len(p1)+1, end).
            if (result.length() > 0) {
                result.append('\n');
            }
            int start = result.length();
            result.append(title);
            int end = result.length();
            // EXCLUSIVE_EXCLUSIVE keeps later appended text out of this entry's span.
            result.setSpan(new URLSpan(value), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static class Description {
        protected SpannableStringBuilder primarySpans;
        protected SpannableStringBuilder secondarySpans;
        protected SpannableStringBuilder tertiarySpans;
        public SpannableStringBuilder linkSpans;
        public String url;
        public String title;

        public void setTitle(String v) {
            title = v;
        }

        public final Spanned getTitleText() {
            // A null or empty title gives null instead of an empty span.
            return Formatter.isNotEmpty(title) ? new SpannedString(title) : null;
        }

        public final void setPrimarySpans(SpannableStringBuilder spans) {
            primarySpans = spans;
        }

        public final void setSecondarySpans(SpannableStringBuilder spans) {
            secondarySpans = spans;
        }

        public void setTertiarySpans(SpannableStringBuilder spans) {
            tertiarySpans = spans;
        }

        public final SpannableStringBuilder getPrimarySpans() {
            return primarySpans;
        }

        public final SpannableStringBuilder getSecondarySpans() {
            return secondarySpans;
        }

        public final SpannableStringBuilder getTertiarySpans() {
            return tertiarySpans;
        }

        public boolean hasContent() {
            // url and linkSpans are not counted as content.
            return Formatter.isNotEmpty(title) || primarySpans != null || secondarySpans != null || tertiarySpans != null;
        }
    }

    public static final class ServerDescription extends Description {
        public final ParkingAttributes source;

        public ServerDescription(ParkingAttributes parkingAttributes) {
            source = parkingAttributes;
        }

        @Override
        public final void setTitle(String v) {
            // A non-null parking opening-hours value overrides the hours passed by the builder.
            super.setTitle(source.openingHours != null ? source.openingHours : v);
        }

        @Override
        public final void setTertiarySpans(SpannableStringBuilder v) {
            // A non-null parking email replaces the collected other text as plain text, without a
            // URLSpan.
            super.setTertiarySpans(source.email != null ? new SpannableStringBuilder(source.email) : v);
        }

        @Override
        public final boolean hasContent() {
            // Unlike the base class, the title alone does not count as content here.
            return primarySpans != null || secondarySpans != null || tertiarySpans != null;
        }
    }
}
