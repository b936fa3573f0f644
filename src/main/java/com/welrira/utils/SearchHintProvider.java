/*
 * Builds the search hint text, moving to the next example query on each call and shrinking the
 * text by a factor tied to screen width; returns null when there is no example text.
 */
package com.welrira.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.welrira.Orange.R;
import com.welrira.services.core.CompactMapService;

public class SearchHintProvider {
  private final Resources resources;
  private final float scaleFactor;
  private int exampleIndex;

  public SearchHintProvider(Context context) {
    this.resources = context.getResources();
    float preferedWidth = this.resources.getDimension(R.dimen.prefered_screen_width);
    float currentWidth = (float)this.resources.getDisplayMetrics().widthPixels;
    // The width ratio is capped at 1, multiplied by 0.83 and floored at 0.68, so the factor lies
    // in [0.68, 0.83]; e.g. 720 px against 1080 gives 0.55, which is raised to 0.68.
    this.scaleFactor = Math.max(0.68F, Math.min(currentWidth / preferedWidth, 1.0F) * 0.83F);
    // Seeds the rotation from the clock, within 0 to 999, so the starting example varies.
    this.exampleIndex = (int)(System.currentTimeMillis() % 1000L);
  }

  public final CharSequence buildHintText(CompactMapService service) {
    String[] configured = service.storage.getDictionary().examples;
    String[] examples = configured;
    if(configured == null || configured.length == 0) {
      // split drops empty pieces, so blank lines in the resource produce no empty examples.
      examples = StringUtils.split(this.resources.getString(R.string.free_search_help_example), '\n');
    }

    int count = examples.length;
    String text;
    if(count == 0) {
      text = "";
    } else {
      this.exampleIndex = (this.exampleIndex + 1) % count;
      text = this.resources.getString(R.string.for_example) + " " + examples[this.exampleIndex];
    }

    SpannableString hint = null;
    if(!Formatter.isBlank((CharSequence)text)) {
      hint = new SpannableString(text);
      hint.setSpan(new RelativeSizeSpan(this.scaleFactor), 0, text.length(), 17);
    }

    return hint;
  }
}
