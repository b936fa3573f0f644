/*
 * A question with an id, text, answer options and a priority, converted between property bag and
 * object with matching keys; answers are parsed one bag per PromptAnswer in list order.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class Prompt implements PropertyBag.PropertyBagProvider {
	public String id;
	
	public String text;
	
	public PromptAnswer[] answers;
	
	public byte priority;
	
	
	public Prompt(PropertyBag bag) {
		this.id = bag.getString("id");
		this.text = bag.getString("text");
		this.answers = parseAnswers(bag.getBags("answers"));
		this.priority = bag.getByte("priority");
	}


	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		
		bag.putObject("id", this.id);
		
		bag.putObject("text", this.text);
		
		bag.putBags("answers", this.answers);
		
		bag.putByte("priority", this.priority);
		
		return bag;
	}


	/**
	 * Keeps input order; an empty list gives an empty array, while a null list throws because its
	 * length is read.
	 */
	private static PromptAnswer[] parseAnswers(PropertyBag[] bags) {
		final PromptAnswer[] answers = new PromptAnswer[bags.length];
		
		for(int i = 0; i < answers.length; i++) {
			answers[i] = new PromptAnswer(bags[i]);
		}
		
		return answers;
	}
	
}
