/*
 * Turns an entry's name into glyph runs at the entry's level, using the attached atlas, after
 * adjusting separators in landscape.
 */
package com.welrira.opengl;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.MarkerProvider;

import java.util.List;

final class HazeTextProvider implements MarkerProvider {
	
    private Resources resources;
    private FontAtlas viewport;
    
    public HazeTextProvider(Resources resources) {
        this.resources = resources;
    }
    
	@Override
    public final void attach(FontAtlas viewport) {
        this.viewport = viewport;
    }
    
    @Override
    public final List<GlyphRun> getIcons(HazeEntry entry) {
        String name = entry.getName();        
        boolean isLandscape = this.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Every "|" becomes a bullet, then the first bullet turns back, so "a | b | c" becomes "a
        // | b • c". A bullet already before the first "|" would be the one restored.
        if (isLandscape)
        	name = name.replace('|', (char) 0x2022).replaceFirst("\u2022", "|");
        return MultilinePrimitives.createRuns(name, viewport, entry.getLevel());
    }
}
