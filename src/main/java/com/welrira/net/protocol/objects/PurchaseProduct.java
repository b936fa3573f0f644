/*
 * Describes one purchasable product: names, store identifiers, SMS payment messages, dialog texts
 * and nested detail objects, all read from a property bag in the constructor and written back by
 * toBag under the same keys. Nested objects are built only when their sub-bag is non-null and stay
 * null otherwise. toBag puts the leading fields unconditionally and the later ones only when
 * non-null, so unset optional values leave no key behind. toString gives a short readable summary,
 * and fromStorage maps a null holder to null.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

public final class PurchaseProduct implements PropertyBag.PropertyBagProvider {

	public final String identifier;

	public final String name;

	public final SmsMessage[] sms;

	/**
	 * Read with getStrings and written back as a single object value; not exposed outside the
	 * class.
	 */
	private final String[] iosProductIds;

	public final String neProduct;

	private final IdentifierProperties wsProduct;

	public final GpProduct gpProduct;

	public final String prompt;

	public final String success;

	public final String failure;

	public final Integer iconId;

	public final String price;

	public final String ackPrompt;

	/**
	 * Never null after construction, because a null lookup is replaced by false.
	 */
	public final Boolean ackVisible;

	public final String positiveButton;

	/**
	 * Kept only for serialization; written under "btn.negative" when set.
	 */
	private final String negativeButton;

	public final String ackNotChecked;

	public final String nameShort;

	public final String area;

	public final String hint;

	public final TitledStringList features;

	public final HintText giodo;

	public final LabeledLink eula;

	public final NamedLink consumer;

	public final String paymentHint;

	/**
	 * Built from the "conversion.tracking.data" sub-bag when present; null otherwise, and then
	 * left out of toBag.
	 */
	public final ChoiceOption conversionTrackingData;

	private final String promptBeforeSmsMessage;

	public final String unknownSmsStatusMessage;

	/**
	 * The "sms" list must be present because parseSmsList reads its length; the nested objects are
	 * created only when their sub-bag is non-null.
	 */
	public PurchaseProduct(PropertyBag bag) {
		this.identifier = bag.getString("identifier");
		this.name = bag.getString("name");
		this.sms = parseSmsList(bag.getBags("sms"));
		this.iosProductIds = bag.getStrings("ios.productId");
		this.neProduct = bag.getString("ne.product");
		// ws.product and gp.product are taken as bags directly, while the nested objects further
		// down go through BagHolder.getBag before construction.
		final PropertyBag wsProductBag = bag.getBag("ws.product");
		this.wsProduct = wsProductBag != null ? new IdentifierProperties(wsProductBag) : null;
		final PropertyBag gpProductBag = bag.getBag("gp.product");
		this.gpProduct = gpProductBag != null ? new GpProduct(gpProductBag) : null;
		this.prompt = bag.getString("prompt");
		this.success = bag.getString("success");
		this.failure = bag.getString("failure");
		this.iconId = bag.getInt("icon.id");
		this.price = bag.getString("price");
		this.ackPrompt = bag.getString("ack.prompt");
		// When the lookup returns null, ackVisible becomes false, and toBag later writes that
		// false instead of leaving the key out.
		this.ackVisible = bag.getBoolean("ack.visible") == null ? false : bag.getBoolean("ack.visible");
		this.positiveButton = bag.getString("btn.positive");
		this.negativeButton = bag.getString("btn.negative");
		this.ackNotChecked = bag.getString("ack.not.checked");
		this.nameShort = bag.getString("name.short");
		this.area = bag.getString("area");
		this.hint = bag.getString("hint");
		final BagHolder featuresHolder = bag.getBag("features");
		this.features = featuresHolder != null ? new TitledStringList(featuresHolder.getBag()) : null;
		final BagHolder giodoHolder = bag.getBag("giodo");
		this.giodo = giodoHolder != null ? new HintText(giodoHolder.getBag()) : null;
		final BagHolder eulaHolder = bag.getBag("eula");
		this.eula = eulaHolder != null ? new LabeledLink(eulaHolder.getBag()) : null;
		final BagHolder consumerHolder = bag.getBag("consumer");
		this.consumer = consumerHolder != null ? new NamedLink(consumerHolder.getBag()) : null;
		this.paymentHint = bag.getString("payment.hint");
		final BagHolder conversionTrackingDataHolder = bag.getBag("conversion.tracking.data");
		this.conversionTrackingData = conversionTrackingDataHolder != null ? new ChoiceOption(conversionTrackingDataHolder.getBag()) : null;
		this.promptBeforeSmsMessage = bag.getString("prompt.before.sms.msg");
		this.unknownSmsStatusMessage = bag.getString("unknown.sms.status.msg");
	}

	/**
	 * Builds one SmsMessage per bag in input order; zero bags give an empty array, so sms is never
	 * null once the constructor finishes.
	 */
	private static SmsMessage[] parseSmsList(PropertyBag[] bags) {
		final int length = bags.length;
		final SmsMessage[] result = new SmsMessage[length];
		for(int i = 0; i < length; i++)
			result[i] = new SmsMessage(bags[i]);
		return result;
	}

	/**
	 * Keys up to "failure", plus "ack.visible", are put even when their value is null; from
	 * "icon.id" on, each optional field is put only when set, so the fresh bag gets no key for it
	 * otherwise.
	 */
	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putObject("identifier", this.identifier);
		bag.putObject("name", this.name);
		bag.putBags("sms", this.sms);
		bag.putObject("ios.productId", this.iosProductIds);
		bag.putObject("ne.product", this.neProduct);
		bag.putBag("ws.product", this.wsProduct);
		bag.putBag("gp.product", this.gpProduct);
		bag.putObject("prompt", this.prompt);
		bag.putObject("success", this.success);
		bag.putObject("failure", this.failure);
		if(iconId != null)
			bag.putInt("icon.id", iconId);
		if(price != null)
			bag.putObject("price", price);
		if(ackPrompt != null)
			bag.putObject("ack.prompt", ackPrompt);
		bag.putObject("ack.visible", ackVisible);
		if(positiveButton != null)
			bag.putObject("btn.positive", positiveButton);
		if(negativeButton != null)
			bag.putObject("btn.negative", negativeButton);
		if(ackNotChecked != null)
			bag.putObject("ack.not.checked", ackNotChecked);
		if(this.nameShort != null)
			bag.putObject("name.short", this.nameShort);
		if(this.area != null)
			bag.putObject("area", area);
		if (this.hint != null) {
			bag.putObject("hint", this.hint);
		}
		if (this.features != null) {
			bag.putBag("features", this.features);
		}
		if (this.giodo != null) {
			bag.putBag("giodo", this.giodo);
		}
		if (this.eula != null) {
			bag.putBag("eula", this.eula);
		}
		if (this.consumer != null) {
			bag.putBag("consumer", this.consumer);
		}
		if (this.paymentHint != null) {
			bag.putObject("payment.hint", this.paymentHint);
		}
		if (this.conversionTrackingData != null) {
			bag.putBag("conversion.tracking.data", this.conversionTrackingData);
		}
		if(this.promptBeforeSmsMessage != null)
			bag.putObject("prompt.before.sms.msg", promptBeforeSmsMessage);
		if(this.unknownSmsStatusMessage != null)
			bag.putObject("unknown.sms.status.msg", this.unknownSmsStatusMessage);
		return bag;
	}

	/**
	 * Produces a diagnostic text framed by blank lines, listing only the fields that are set; name
	 * is always included, even when null.
	 */
	@Override
	public final String toString() {
		final StringBuilder buffer = new StringBuilder("\n\n{");
		if (this.identifier != null) {
			buffer.append("id=").append(identifier);
		}
		buffer.append(", name=").append(name);
		if (this.nameShort != null) {
			buffer.append(", nameShort=").append(this.nameShort);
		}
		if (prompt != null) {
			buffer.append(", prompt=").append(prompt);
		}
		if (this.neProduct != null) {
			buffer.append(", neProduct=").append(this.neProduct);
		}
		if (this.gpProduct != null) {
			buffer.append(", ").append(gpProduct);
		}
		// Example: two messages print as ", SMS=[SMS(a:b), SMS(c:d)]," because the separator is
		// skipped at the last index, size - 1.
		if (sms.length > 0) {
			buffer.append(", SMS=[");
			for (int size = this.sms.length, i = 0; i < size; i++) {
				buffer.append(this.sms[i]);
				if (i < size - 1) {
					buffer.append(", ");
				}
			}
			buffer.append("],");
		}
		if (this.features != null) {
			buffer.append(", features=").append(this.features);
		}
		if (this.giodo != null) {
			buffer.append(", giodo=").append(this.giodo);
		}
		if (this.eula != null) {
			buffer.append(", eula=").append(this.eula);
		}
		if (this.conversionTrackingData != null) {
			buffer.append(", conversionTrackingData=").append(this.conversionTrackingData);			
		}
		buffer.append("}\n\n");
		return buffer.toString();
	}

	/**
	 * Returns null for a null holder; otherwise parses the bag the holder supplies.
	 */
	public static PurchaseProduct fromStorage(BagHolder bagHolder) {
		return bagHolder != null ? new PurchaseProduct(bagHolder.getBag()) : null;
	}

}
