package com.welrira.opengl;

/**
 * Renders a group of shapes with the program taken from the context on attach.
 */
class BatchRenderer {
    BillboardProgram program;
    final RenderableGroup elements;

    BatchRenderer(final RenderableGroup group) {
        this.elements = group;
    }

    /**
     * Takes the program of the context and resets the elements.
     *
     * @param context RenderContext with Program
     */
    void attach(RenderContext context) {
        // Resets the elements each time it is attached, which happens when a loaded result is
        // posted.
        this.program = context.billboardProgram;
        this.elements.resetAll();
    }

    /**
     * Passes the time and the uniform state to the elements and sorts them.
     */
    void update(double currentTime, UniformState colorUniforms) {
        this.elements.update(currentTime, colorUniforms);
    }

    /**
     * @param type    Class of renderable object
     * @param visitor method to be provided to elements
     * @param <T>     RenderableElement implementation
     */
    <T extends BufferedShape> void forEachOf(Class<T> type, ElementVisitor<T> visitor) {
        this.elements.forEachOf(type, visitor);
    }

    /**
     * Releases all elements.
     */
    void release() {
        this.elements.releaseAll();
    }
}
