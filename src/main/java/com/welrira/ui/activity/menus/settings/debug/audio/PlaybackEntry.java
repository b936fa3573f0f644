/*
 * Holds one queued prompt sequence for the debug sound list, with its pause options and its
 * failed, started and finished flags. State changes are made visible by posting
 * notifyDataSetChanged on the adapter through the given handler.
 */
package com.welrira.ui.activity.menus.settings.debug.audio;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.welrira.audio.PromptSequence;

public final class PlaybackEntry {

  final PromptSequence sequence;
  final BaseAdapter adapter;
  private final Handler handler;

  boolean failed;
  boolean started;
  boolean finished;
  boolean prePause;
  boolean postPause;

  public PlaybackEntry(PromptSequence sequence, BaseAdapter adapter, Handler handler,
                       boolean prePause, boolean postPause) {
    this.sequence = sequence;
    this.adapter = adapter;
    this.handler = handler;
    this.prePause = prePause;
    this.postPause = postPause;
  }

  /**
   * Posting lets playback callbacks request a repaint from any thread, while the adapter call
   * itself runs on the handler's looper.
   */
  final void notifyAdapterChanged() {
    handler.post(new Runnable() {
      @Override
      public final void run() {
        adapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Returns this, so that a failed entry can be marked and added to the adapter in one call.
   */
  public final PlaybackEntry markFailed() {
    failed = true;
    notifyAdapterChanged();
    return this;
  }

  // ArrayAdapter uses toString as initial text
  @Override
  public final String toString() {
    return (prePause ? "pause " : "") + sequence.toString() + (postPause ? " pause" : "");
  }

}
