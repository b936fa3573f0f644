/*
 * Holds the url, filename and hash of one EULA document, read from and written to a bag under
 * those three key names. parseAll turns an array of bags into an array of these, one per bag in
 * the same order.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class EulaUrl implements PropertyBagProvider {

	public final String url;
	public final String filename;
	public final String hash;

	public EulaUrl(PropertyBag bag) {
		this.url = bag.getString("url");
		this.filename = bag.getString("filename");
		this.hash = bag.getString("hash");
	}

	public static EulaUrl[] parseAll(PropertyBag[] bags) {
		// A null input yields null rather than an empty array. A missing list therefore stays
		// apart from an empty one.
		if (bags == null) {
			return null;
		}

		EulaUrl[] result = new EulaUrl[bags.length];

		for (int i = 0; i < bags.length; i++) {
			result[i] = new EulaUrl(bags[i]);
		}

		return result;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		bag.putObject("url", this.url);
		bag.putObject("filename", this.filename);
		bag.putObject("hash", this.hash);

		return bag;
	}

	@Override
	public final String toString() {
		return "EULAUrl [url=" + url + ", filename=" + filename + ", hash=" + hash + "]";
	}
}
