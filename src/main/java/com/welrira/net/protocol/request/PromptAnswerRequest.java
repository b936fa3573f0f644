/*
 * Packet of type 65560 that carries a prompt id and an answer id, both as strings.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class PromptAnswerRequest extends Packet {

	public PromptAnswerRequest() {
		super(65560);
	}

	public PromptAnswerRequest(String promptId, String answerId) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("prompt.id", promptId);
		bag.putObject("answer.id", answerId);
	}
	
}
