package com.welrira.tilerender;

import com.welrira.j.contracts.Predicate;
import com.welrira.j.contracts.SurfaceHolder2;
import com.welrira.j.contracts.Tag;

/**
 * Only stores its two collaborators; it exposes no behaviour of its own.
 */
public final class TileSession implements Tag {
    private final SurfaceHolder2 tileLoader;
    private final Predicate colorSettings;

    public TileSession(SurfaceHolder2 tileLoader, Predicate colorSettings) {
        this.tileLoader = tileLoader;
        this.colorSettings = colorSettings;
    }
}
