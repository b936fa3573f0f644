/*
 * Holds two package-private ids that Wp7Attributes.toBag copies into a nested bag.
 */
package com.welrira.net.protocol.objects;

public final class Wp8Attributes {
	String idDev2; 
	String idUser2; 

	@Override
	public String toString() {
	  return "WP8Attributes [idDev2=" + idDev2 + ", idUser2=" + idUser2 + "]";
	}

}
