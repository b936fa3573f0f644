package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

/**
 * Asks for one page of the ranking.
 */
public final class RankingRequest extends Packet {

	public RankingRequest() {
		super(65569);
	}

	/**
	 * The label and the ranking nickname may be null.
	 */
	public RankingRequest(int startIndex, int endIndex, String label, String nickname) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putInt("start.idx", startIndex);
		bag.putInt("end.idx", endIndex);
		bag.putObject("label", label);
		bag.putObject("nickname", nickname);
	}

}
