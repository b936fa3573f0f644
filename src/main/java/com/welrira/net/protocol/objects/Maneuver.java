/*
 * A CueData subtype with no members of its own.
 */
package com.welrira.net.protocol.objects;

public interface Maneuver extends CueData {
}
