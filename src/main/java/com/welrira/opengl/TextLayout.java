package com.welrira.opengl;

import com.welrira.datamodel.geometry.NamedItem;
import com.welrira.datamodel.GeoLocation;

/** Text label drawn at a geographic position. */
public class TextLayout extends GeoObjectLayer<NamedItem> {
    TextLayout(NamedItem item, GeoLocation location, TextMesh layout) {
        super(item, location, layout);
    }

    static TextMesh createLayout(NamedItem item, FontAtlas atlas, final StyleProvider provider) {
        // No interline and separator 0, so a name normally becomes a single run.
        return new TextMesh(item, atlas, 0f, (char) 0, provider);
    }

    @Override
    protected final int getLayer() {
        return 1;
    }

    /** @return the index of the presented item */
    public final int genBuffer() {
        return item.getIndex();
    }

    /** @return the name of the presented item */
    public final String getText() {
        return item.getName();
    }

    @Override
    protected final float scale(float length) {
        // The scale is one third of transform[3]; the length argument is ignored.
        return this.transform[3] / 3f;
    }
}
