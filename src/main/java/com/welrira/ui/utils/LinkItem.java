/*
 * Binds one link row. The text becomes a single clickable span, and the row itself gets a click
 * listener; both pass the stored url to the same StringCallback. getType tells the list which row
 * layout this item needs, and bind fills a view of that layout.
 */
package com.welrira.ui.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the text as one clickable span, and the whole row also reports the url to the listener.
 */
public final class LinkItem implements AgreementView {
  final String url;
  private final String text;
  final StringCallback listener;

  /**
   * Created once per item and reused on every bind, so binding again sets the same listener object
   * on the row.
   */
  private final View.OnClickListener clickListener =
    new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        listener.accept(url);
      }
    };

  public LinkItem(final String url, final String text, @NotNull final StringCallback listener) {
    this.url = url;
    this.text = text;
    this.listener = listener;
  }

  @Override
  public final AgreementsViewType getType() {
    return AgreementsViewType.URL;
  }

  @Override
  public final void bind(final View root) {
    // bind expects root to contain a TextView with id text; if the id is missing, the lookup
    // returns null and setText fails.
    final Spannable string = new SpannableStringBuilder(text);
    // The span covers the whole text, from 0 to its length.
    string.setSpan(new ClickableSpan() {
      @Override
      public final void onClick(final View widget) {
        listener.accept(url);
      }
    }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ((TextView) root.findViewById(R.id.text)).setText(string);
    // The row and the span both call the listener, so a tap may reach it through either path.
    root.setOnClickListener(clickListener);
  }
}
