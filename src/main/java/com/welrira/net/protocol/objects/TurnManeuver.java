/*
 * Holds one turn instruction read from a property bag: a turn code, an optional roundabout
 * descent, a name and an optional uncertain flag. toBag writes the same keys back and skips
 * descent and uncertain when they are null. toString turns the code into a label.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

/**
 * Turn maneuver. A non-null descent marks a roundabout exit in toString.
 */
public final class TurnManeuver implements Maneuver {
	/**
	 * Turn code. toString recognises -1 through 8, 10 and 11.
	 */
	public final byte turn;
	public final Byte descent;
	public final String name;
	/**
	 * Stored and written back by toBag, but never shown by toString.
	 */
	final private Boolean uncertain;

	public TurnManeuver(PropertyBag obj) {
		this.turn = obj.getByte("turn");
		this.descent = obj.getByte("descent");
		this.name = obj.getString("name");
		this.uncertain = obj.getBoolean("uncertain");
	}
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putByte("turn", this.turn);
		if (this.descent != null) {
			bag.putByte("descent", this.descent);
		}
		bag.putObject("name", this.name);
		if (this.uncertain != null) {
			bag.putBoolean("uncertain", this.uncertain);
		}
		return bag;
	}

	@Override
	public final String toString() {
		String maneuver;
		// Code 9 is not listed and falls to the default text, as does any other unknown code.
		switch(this.turn) {
			case -1:
				maneuver = "PASS_JUNCTION";
				break;
			case 0:
				maneuver = "GO_STRAIGHT";
				break;
			case 1:
				maneuver = "TURN_SLIGHTLY_LEFT";
				break;
			case 2:
				maneuver = "TURN_SLIGHTLY_RIGHT";
				break;
			case 3:
				maneuver = "TURN_LEFT";
				break;
			case 4:
				maneuver = "TURN_RIGHT";
				break;
			case 5:
				maneuver = "TURN_SHARPLY_LEFT";
				break;
			case 6:
				maneuver = "TURN_SHARPLY_RIGHT";
				break;
			case 7:
				maneuver = "TURN_BACK";
				break;
			case 8:
				maneuver = "ROUNDABOUT_ENTER";
				break;
			case 10:
				maneuver = "HOLD_LEFT_LANE";
				break;
			case 11:
				maneuver = "HOLD_RIGHT_LANE";
				break;
			default:
				// An unknown code returns here, so its descent is never printed.
				return "Unknown NavigationCue turn";
		}
		
		// Example: turn 3 with descent 2 gives "ROUNDABOUT MANEUVER [TURN_LEFT - descent 2]". Turn
		// 3 with no descent gives "MANEUVER [TURN_LEFT]".
		return (descent != null) ? ("ROUNDABOUT MANEUVER [" + maneuver + " - descent " + descent + "]") : ("MANEUVER [" + maneuver + "]");
	}
}
