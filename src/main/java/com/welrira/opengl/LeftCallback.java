/*
 * Forwards group changes into the owning StateHolder's left slot.
 */
package com.welrira.opengl;

final class LeftCallback extends StateHolder.Callback {
    final StateHolder outer;

    LeftCallback(StateHolder outer) {
        outer.super();
        this.outer = outer;
    }

    @Override
    public final void onChange(RenderableGroup renderableGroup) {
        this.outer.setLeft(renderableGroup);
    }

    @Override
    public final void onEmpty() {
        StateHolder outer = this.outer;

        // Skipped when left is already empty, which avoids a needless release and reset.
        if (!outer.left.isEmpty()) {
            outer.setLeft(RenderableGroup.empty());
        }
    }
}
