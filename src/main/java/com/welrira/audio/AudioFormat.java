/*
 * Sample file formats; withExtension turns "turn" into "turn.mp3" for MP3.
 */
package com.welrira.audio;

public enum AudioFormat {
    AMR, WAV, MP3;

    public final String withExtension(String fileName) {
        return fileName + "." + name().toLowerCase();
    }
}
