/*
 * Reads a prompt answer's id, label, type and optional action from a PropertyBag and writes them
 * back. All fields are public and can be reassigned after construction.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PromptAnswer implements PropertyBagProvider {
	public String identifier;
	public String label;
	public int type;
	
	public enum PromptAction {
		SHOW_PROFILE, ENABLE_MY_CT
	}
	
	public PromptAction action;
	
	public PromptAnswer(PropertyBag bag) {
		identifier = bag.getString("id");
		label = bag.getString("label");
		type = bag.getInt("type");
		
		String rawAction = bag.getString("action");
		// A stored action that names no PromptAction constant makes valueOf throw
		// IllegalArgumentException, so construction fails. An absent action simply stays null.
		action = rawAction == null ? null : PromptAction.valueOf(rawAction);
	}
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("id", identifier);
		bag.putObject("label", label);
		bag.putInt("type", type);
		
		// A null action is left out, so reading the bag back yields null again.
		if (action != null) {
			bag.putObject("action", action.name());
		}
		
		return bag;
	}
}
