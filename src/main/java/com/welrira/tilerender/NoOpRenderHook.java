/*
 * Marker implementation with no members, for slots that need one.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Marker;

public final class NoOpRenderHook implements Marker
{
}
