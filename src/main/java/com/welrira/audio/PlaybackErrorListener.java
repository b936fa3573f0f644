package com.welrira.audio;

import android.media.MediaPlayer;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final SoundPlayerThread owner;
    final SoundClip clip;

    PlaybackErrorListener(SoundPlayerThread owner, SoundClip clip) {
        this.owner = owner;
        this.clip = clip;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // stopPlayer gives up focus and schedules the release and the end callback.
        this.owner.stopPlayer(player);
        this.clip.close();
        this.owner.playNext();
        // Returning true marks the error as handled, so completion is not called.
        return true;
    }

}
