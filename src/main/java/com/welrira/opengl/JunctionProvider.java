/*
 * Specializes RouteRenderer to junctions by reporting JunctionRenderable as its element class.
 */
package com.welrira.opengl;

public final class JunctionProvider extends RouteRenderer<JunctionRenderable> {

    JunctionProvider() {
    }


    @Override
    protected final Class<JunctionRenderable> getElementClass() {
        return JunctionRenderable.class;
    }
}
