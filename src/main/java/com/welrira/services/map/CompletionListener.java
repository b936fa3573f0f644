package com.welrira.services.map;

/**
 * Adds a notification that loading has finished.
 */
public interface CompletionListener extends MapChunkListener {
    /**
     * Informuje o zakończeniu dzialań
     */
    public void onComplete();
}
