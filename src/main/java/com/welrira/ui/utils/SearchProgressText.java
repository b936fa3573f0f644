/*
 * Composes the message shown while a search runs, made from a base string, the quoted query and an
 * optional location label.
 */
package com.welrira.ui.utils;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.search.results.Shortcut;
import com.welrira.utils.Formatter;
import com.welrira.utils.freesearch.QueryParams;

public final class SearchProgressText {
  /**
   * The query and the label are each added only when not blank, and an ellipsis always ends the
   * text. For example, query cafe with label Paris gives the base text, then 'cafe', then the
   * category suffix and Paris, then "…".
   */
  public static String buildProgressText(Resources resources, QueryParams qp) {
    StringBuilder sb = new StringBuilder(resources.getString(R.string.search_progress_information_with_query));

    String query = qp.query;
    if (Formatter.isNotBlank(query)) {
      sb.append(' ').append('\'').append(query).append('\'');
    }

    Shortcut location = qp.location;
    if (location != null) {
      String label = location.label;
      if (Formatter.isNotBlank(label)) {
        sb.append(' ')
          .append(resources.getString(R.string.search_progress_information_with_query_category_suffix))
          .append(' ')
          .append(label);
      }
    }

    return sb.append('…').toString();
  }
}
