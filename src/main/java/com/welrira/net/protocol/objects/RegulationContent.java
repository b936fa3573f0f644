/*
 * Holds regulation text with its URL and a display name for that URL. It is created through the
 * null-checked from factory and written back under "content", "regulation.url" and
 * "pretty.url.name".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class RegulationContent implements PropertyBagProvider {
    public final String content;
    public final String regulationUrl;
    public final String prettyUrlName;

    private RegulationContent(PropertyBag bag) {
        content = bag.getString("content");
        regulationUrl = bag.getString("regulation.url");
        prettyUrlName = bag.getString("pretty.url.name");
    }

    /**
     * Returns null for a null holder rather than an empty object, so callers must check before
     * reading fields.
     */
    public static RegulationContent from(BagHolder src) {
        return src != null ? new RegulationContent(src.getBag()) : null;
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("content", content);
        bag.putObject("regulation.url", regulationUrl);
        bag.putObject("pretty.url.name", prettyUrlName);
        return bag;
    }
}
