/*
 * Helpers that build dialog content views and put text into a TextView with working links. They
 * use HTML links when the text contains them and otherwise fall back to automatic web and email
 * detection.
 */
package com.welrira.ui.activity.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;

@SuppressLint("InflateParams")
public final class DialogViews {

    /**
     * Inflates the plain linkified layout with no parent; a non-null dismissListener is attached
     * to the message text, so tapping the text runs it.
     */
    public static View createLinkifiedView(Activity activity, CharSequence message, View.OnClickListener dismissListener) {
        final View content= activity.getLayoutInflater().inflate(R.layout.linkified_dialog_content, null);
        TextView v = (TextView) content.findViewById(R.id.dialog_message);
        DialogViews.setLinkifiedText(v, message);
        if (dismissListener != null) {
            v.setOnClickListener(dismissListener);
        }

        return content;
    }

    public static ListView createListView(Context context, String[] labels) {
        final ListView lv = new ListView(context);
        lv.setTag(context.getResources().getString(R.string.navi_dialog_builder_place_for_view_tag));
        // Each label fills the menu_item text view of one listview_item_menu row.
        final ArrayAdapter<String> aa = new ArrayAdapter<>(context, R.layout.listview_item_menu, R.id.menu_item, labels);
        lv.setAdapter(aa);
        return lv;
    }

    /**
     * The text must be non-null. If the parsed HTML holds clickable spans, such as anchor tags, it
     * is shown with LinkMovementMethod so the links respond to taps. Otherwise the styled HTML is
     * shown, or the raw text when no markup produced spans, and Linkify then marks web addresses
     * and emails.
     */
    public static void setLinkifiedText(TextView v, CharSequence text) {
        final Spanned html = Html.fromHtml(text.toString().trim());
        final int htmlLength = html.length();

        final ClickableSpan[] pSpans = html.getSpans(0, htmlLength, ClickableSpan.class);
        if (pSpans.length != 0) {
            v.setText(html);
            v.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            final int spanCount = html.getSpans(0, htmlLength, Object.class).length;
            v.setText(spanCount != 0 ? html : text);
            Linkify.addLinks(v, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        }
    }


}
