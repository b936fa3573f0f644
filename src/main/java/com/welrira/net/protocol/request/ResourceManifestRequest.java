/*
 * Builds message type 65541 to state which configuration resources the client already holds. Each
 * ContentHash argument is nested under a fixed key ending in ".hash". The icon manifest is spread
 * over thirteen keys taken from iconFileNames, and the sounds descriptor goes under "sounds".
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.icons.IconNames;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.ResourceDescriptor;
import com.welrira.net.protocol.objects.ResourceManifest;

/**
 * Sends the hashes of the stored configuration parts, each under its part's key with ".hash"
 * added; the reply carries only the parts that changed.
 */
public final class ResourceManifestRequest extends Packet implements IconNames {

	public ResourceManifestRequest() {
		super(65541);
	}

	/**
	 * The icon versions go under the icon set names, in the order of the manifest.
	 */
	public ResourceManifestRequest(
			ContentHash plcCat,
			ContentHash lndCat,
			ResourceManifest icons,
			ContentHash dictionary,
			ContentHash roadCat,
			ContentHash speedLimits,
			ContentHash trafficLevels,
			ContentHash geometry,
			ContentHash searchSort,
			ResourceDescriptor sounds,
			ContentHash routes,
			ContentHash warnings,
			ContentHash roamingWizard,
			ContentHash parkPayment,
			ContentHash twitterCities,
			ContentHash poiDescriptors) {

		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("plc.cat.hash", plcCat);
		bag.putBag("lnd.cat.hash", lndCat);
		// icons is dereferenced for each field, so a null manifest throws. iconFileNames,
		// inherited from IconNames, must hold at least 13 entries, with index 0 paired with
		// resource1 through index 12 with resource13.
		bag.putBag(iconFileNames[0], icons.resource1);
		bag.putBag(iconFileNames[1], icons.resource2);
		bag.putBag(iconFileNames[2], icons.resource3);
		bag.putBag(iconFileNames[3], icons.resource4);
		bag.putBag(iconFileNames[4], icons.resource5);
		bag.putBag(iconFileNames[5], icons.resource6);
		bag.putBag(iconFileNames[6], icons.resource7);
		bag.putBag(iconFileNames[7], icons.resource8);
		bag.putBag(iconFileNames[8], icons.resource9);
		bag.putBag(iconFileNames[9], icons.resource10);
		bag.putBag(iconFileNames[10], icons.resource11);
		bag.putBag(iconFileNames[11], icons.resource12);
		bag.putBag(iconFileNames[12], icons.resource13);
		bag.putBag("dictionary.hash", dictionary);
		bag.putBag("road.cat.hash", roadCat);
		bag.putBag("speed.lmt.hash", speedLimits);
		bag.putBag("traffic.lvl.hash", trafficLevels);
		bag.putBag("geometry.brs.hash", geometry);
		bag.putBag("search.srt.hash", searchSort);
		// Unlike the other parts, sounds is a ResourceDescriptor, and its key has no ".hash"
		// suffix.
		bag.putBag("sounds", sounds);
		bag.putBag("routes.hash", routes);
		bag.putBag("warnings.hash", warnings);
		bag.putBag("roaming.wiz.hash", roamingWizard);
		bag.putBag("park.pay.hash", parkPayment);
		bag.putBag("twtr.cities.hash", twitterCities);
		bag.putBag("poi.descriptors.hash", poiDescriptors);
	}

}
