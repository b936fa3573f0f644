/*
 * Keeps the current, left and right renderable groups plus a combined group of current followed by
 * left. The two callbacks write into the left and right slots.
 */
package com.welrira.opengl;

final class StateHolder {
    final Callback leftCallback = new LeftCallback(this);
    final Callback rightCallback = new RightCallback(this);
    private RenderableGroup current = RenderableGroup.empty();
    RenderableGroup left = RenderableGroup.empty();
    RenderableGroup combined = RenderableGroup.empty();
    RenderableGroup right = RenderableGroup.empty();
    boolean enabled = true;

    abstract class Callback {
        final StateHolder owner = StateHolder.this;

        abstract void onChange(RenderableGroup renderableGroup);

        abstract void onEmpty();
    }

    final void setCurrent(RenderableGroup renderableGroup) {
        this.current = renderableGroup;
        // Rebuilt on every change to either part so that combined stays current; the right group
        // is never part of it.
        this.combined = RenderableGroup.concat(renderableGroup, this.left);
    }

    final void setLeft(RenderableGroup layer) {
        this.enabled = false;
        // The outgoing group's buffers are released before the incoming group's are created, and
        // enabled is cleared on each swap.
        this.left.releaseAll();
        layer.resetAll();

        RenderableGroup current = this.current;
        this.left = layer;
        this.combined = RenderableGroup.concat(current, layer);
    }

    final void setRight(RenderableGroup renderableGroup) {
        this.enabled = false;
        this.right.releaseAll();
        renderableGroup.resetAll();

        this.right = renderableGroup;
    }
}
