/*
 * Implements Tag by keeping a SurfaceViewHolder and a Predicate given at construction; it declares
 * no methods of its own.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Predicate;
import com.welrira.j.contracts.SurfaceViewHolder;
import com.welrira.j.contracts.Tag;

public final class TileSession implements Tag {
    private final SurfaceViewHolder tileLoader;
    private final Predicate colorSettings;

    public TileSession(SurfaceViewHolder tileLoader, Predicate colorSettings) {
        this.tileLoader = tileLoader;
        this.colorSettings = colorSettings;
    }
}
