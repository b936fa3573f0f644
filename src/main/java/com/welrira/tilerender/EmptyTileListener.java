/*
 * Implements the Stub contract without adding any members or behaviour.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Stub;

public final class EmptyTileListener implements Stub {
}
