/*
 * Maps a route cue to the vector icon key for its maneuver. The last segment shows the destination
 * icon. Turn maneuvers are picked by turn code, using the R_ icon family when descent is present
 * and the plain family otherwise. Waypoints show the straight icon, and anything else yields null.
 */
package com.welrira.ui;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.CueData;
import com.welrira.net.protocol.objects.TurnManeuver;
import com.welrira.net.protocol.objects.RouteCue;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.navigator.RouteSegment;

/**
 * Ta klasa wybiera dla próbki podpowiedzi asystenta jedną ikonę manewru.
 * Ikony są zdefiniowane na sztywno w aplikacji.
 */
public final class ManeuverIcons {
	public static final DrawableKey iconForNavigator(RouteSegment ahead) {
		final boolean lastSegment = ahead.isLastSegment();
		
		return iconForInstruction(ahead.segmentInfo, lastSegment);
	}

	public static final DrawableKey iconForInstruction(final RouteCue instruction, final boolean lastSegment) {
		// Checked before the cue data is read, so the destination icon is returned whatever the
		// cue's data holds.
		if (lastSegment)
			return DrawableKey.forVector(R.string.svg_m_DESTINATION);

		final CueData data = instruction.data;
		
		if (data instanceof TurnManeuver) {
			final TurnManeuver cue = (TurnManeuver) instruction.data;
			final Byte descent = cue.descent;
			final byte turn = cue.turn;
			
			// With a non-null descent, -1 means destination and codes 0 to 7 select the R_ icons.
			// Other codes fall through to the plain switch below. Example: descent 2 with turn 10
			// yields KEEP_LEFT.
			if (descent != null) {
				if (descent == -1)
					return DrawableKey.forVector(R.string.svg_m_DESTINATION);
				
				switch(turn) {
					case 0: return DrawableKey.forVector(R.string.svg_m_R_STRAIGHT); 
					case 1: return DrawableKey.forVector(R.string.svg_m_R_HALF_LEFT); 
					case 2: return DrawableKey.forVector(R.string.svg_m_R_HALF_RIGHT); 
					case 3: return DrawableKey.forVector(R.string.svg_m_R_LEFT); 
					case 4: return DrawableKey.forVector(R.string.svg_m_R_RIGHT); 
					case 5: return DrawableKey.forVector(R.string.svg_m_R_SHARP_LEFT); 
					case 6: return DrawableKey.forVector(R.string.svg_m_R_SHARP_RIGHT); 
					case 7: return DrawableKey.forVector(R.string.svg_m_R_U_TURN); 
				}
			}
			
			switch(turn) {
				case 0: return DrawableKey.forVector(R.string.svg_m_STRAIGHT); 
				case 1: return DrawableKey.forVector(R.string.svg_m_HALF_LEFT); 
				case 2: return DrawableKey.forVector(R.string.svg_m_HALF_RIGHT); 
				case 3: return DrawableKey.forVector(R.string.svg_m_LEFT); 
				case 4: return DrawableKey.forVector(R.string.svg_m_RIGHT); 
				case 5: return DrawableKey.forVector(R.string.svg_m_SHARP_LEFT); 
				case 6: return DrawableKey.forVector(R.string.svg_m_SHARP_RIGHT); 
				case 7: return DrawableKey.forVector(R.string.svg_m_U_TURN); 
				case 10: return DrawableKey.forVector(R.string.svg_m_KEEP_LEFT); 
				case 11: return DrawableKey.forVector(R.string.svg_m_KEEP_RIGHT); 
			}
		} else if (data instanceof Waypoint) {
			return DrawableKey.forVector(R.string.svg_m_STRAIGHT);
		}
		
		// Reached for turn codes with no icon, such as 8 or 9, and for cue data of any other type,
		// so callers must handle null.
		return null;
	}
}
