package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Message2;

public final class PromptAnswerRequest extends Message2 {

	public PromptAnswerRequest() {
		super(65560);
	}

	/**
	 * Either id may be null.
	 */
	public PromptAnswerRequest(String promptId, String answerId) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("prompt.id", promptId);
		bag.putObject("answer.id", answerId);
	}
	
}
