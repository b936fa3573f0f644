/*
 * A checkbox whose label can hold an HTML-style anchor. setText(String) removes the tags of the
 * last anchor and keeps its text as a clickable span. A tap on the span opens the href with an
 * ACTION_VIEW intent, and LinkMovementMethod routes the tap to the span. The tap also sets
 * suppressCheck, so the next setChecked call is dropped and the box keeps its state.
 */
package com.welrira.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

public class LinkifiedCheckbox extends AppCompatCheckBox {
    /**
     * Raised by the link's click handler and read by setChecked.
     */
    boolean suppressCheck = false;

    public LinkifiedCheckbox(Context context) {
        super(context);
        initLinkStyle();
    }

    public LinkifiedCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLinkStyle();
    }

    public LinkifiedCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLinkStyle();
    }

    private void initLinkStyle() {
        setLinksClickable(true);
        setLinkTextColor(getResources().getColor(R.color.navi_default));
    }

    /**
     * When Formatter.isNotBlank rejects the string, the current text is left as it is. Only the
     * last anchor, found with lastIndexOf, becomes a link; earlier anchors stay as literal markup.
     */
    public void setText(final String string) {
        if (Formatter.isNotBlank(string)) {
            setMovementMethod(LinkMovementMethod.getInstance());

            int firstAnchorIndex = string.lastIndexOf("<a href=\"");
            int lastAnchorIndex = string.lastIndexOf("</a>") + "</a>".length();

            // lastIndexOf returns -1 when there is no closing tag, so the sum becomes 3; "> 3"
            // therefore means a closing tag was found.
            if (firstAnchorIndex >= 0 && lastAnchorIndex > 3) {
                String anchor = string.substring(firstAnchorIndex, lastAnchorIndex);
                // The pattern becomes <a href=".*">|</a>. For <a href="U">terms</a>, linkText is
                // terms and the url line below yields U.
                String linkText = anchor.replaceAll(String.format("%s.*\\\">|%s", "<a href=\"", "</a>"), "");
                final String url = anchor.replaceAll("<a href=\"|\\\">.*", "");
                final String result = string.replace(anchor, linkText);
                SpannableStringBuilder spanTxt = new SpannableStringBuilder(result);
                // The span covers the first occurrence of linkText in result.
                spanTxt.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // a click on the link must not toggle the checkbox
                        suppressCheck = true;
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                    }
                }, result.indexOf(linkText), result.indexOf(linkText) + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spanTxt);
            } else {
                super.setText(string);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setChecked(boolean t) {
        // The flag is cleared whether or not the change was applied, so one link click skips
        // exactly one check change.
        if (!suppressCheck) {
            super.setChecked(t);
        }
        suppressCheck = false;
    }
}
