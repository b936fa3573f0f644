/*
 * Packet of type 65617 that carries a message id and an answer id. Both are Long values written as
 * given, including null.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class MessageAnswerRequest extends Packet {

	public MessageAnswerRequest() {
		super(65617);
	}

	public MessageAnswerRequest(Long naviMessageId, Long answerId) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("navi.message.id", naviMessageId);
		bag.putObject("answer.id", answerId);
	}
	
}
