/*
 * Gives callers that must pass a Stoppable one whose update hook does no work.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Stoppable;

/**
 * Does nothing on update; used where a Stoppable hook is required.
 */
public final class NoOpStoppable implements Stoppable {
    @Override
    public void update() {}
}
