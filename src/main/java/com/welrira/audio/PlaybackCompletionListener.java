/*
 * Completion hook for one clip: stops the player, which schedules its release and end callback,
 * closes the clip's file stream, then posts the next clip.
 */
package com.welrira.audio;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayerThread owner;
    final SoundClip clip;

    PlaybackCompletionListener(SoundPlayerThread owner, SoundClip clip) {
        this.owner = owner;
        this.clip = clip;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.owner.stopPlayer(mp);
        this.clip.close();
        this.owner.playNext();
    }
}
