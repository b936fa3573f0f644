/*
 * Renders PlaybackEntry rows for the debug sound list. ArrayAdapter fills the text view from each
 * entry's toString, and getView then colours the row and ticks the started and finished boxes from
 * the entry's flags.
 */
package com.welrira.ui.activity.menus.settings.debug.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.welrira.Orange.R;

public final class SoundEntryAdapter extends ArrayAdapter<PlaybackEntry> {
  public SoundEntryAdapter(@NonNull Context context) {
    super(context, R.layout.debug_audio_entry, com.facebook.R.id.text);
  }

  @NonNull
  @Override
  public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    CheckBox startedCheckBox = (CheckBox) view.findViewById(R.id.entryStarted);
    CheckBox finishedCheckBox = (CheckBox) view.findViewById(R.id.entryFinished);
    PlaybackEntry entry = getItem(position);
    // Both branches set the colour, so a recycled row that showed a failed entry turns back to
    // opaque white.
    view.setBackgroundColor(entry.failed ? 0xffff0000 : 0xffffffff);
    startedCheckBox.setChecked(entry.started);
    finishedCheckBox.setChecked(entry.finished);
    return view;
  }
}
