/*
 * A named stop with a long time value, read from and written to a property bag under "name" and
 * "time".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PublicTransportStop implements PropertyBagProvider {

	public final String name;
	public final long time;
	
    public PublicTransportStop(PropertyBag bag) {
		this.name = bag.getString("name");
		this.time = bag.getLong("time");
	}

	@Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("name", name);
        bag.putLong("time", time);
        return bag;
    }
    
    /**
     * Builds the text with a StringBuffer, so a null name prints as "null".
     */
    @Override
	public String toString() {
		return new StringBuffer().append("PublicTransportStop [name=").append(name).append(", time=").append(time).append("]").toString();
	}
	
}
