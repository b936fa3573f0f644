/*
 * Forwards group changes into the owning StateHolder's right slot.
 */
package com.welrira.opengl;

final class RightCallback extends StateHolder.Callback {
    final StateHolder outer;

    RightCallback(StateHolder outer) {
        outer.super();
        this.outer = outer;
    }

    @Override
    public final void onChange(RenderableGroup renderableGroup) {
        this.outer.setRight(renderableGroup);
    }

    @Override
    public final void onEmpty() {
        StateHolder outer = this.outer;

        // Skipped when right is already empty, which avoids releasing and resetting the shared
        // empty group.
        if (!outer.right.isEmpty()) {
            outer.setRight(RenderableGroup.empty());
        }
    }
}
