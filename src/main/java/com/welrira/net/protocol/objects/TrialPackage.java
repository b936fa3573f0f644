/*
 * Reads a provider index, a package index and a pre-prompt text from a property bag and writes
 * them back under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TrialPackage implements PropertyBagProvider {

    public final int providerIndex;
    public final int packageIndex;
    public final String prePrompt;

    public TrialPackage(PropertyBag bag) {
        providerIndex = bag.getInt("provider.idx");
        packageIndex = bag.getInt("package.idx");
        prePrompt = bag.getString("pre.prompt");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("provider.idx", providerIndex);
        bag.putInt("package.idx", packageIndex);
        bag.putObject("pre.prompt", prePrompt);
        return bag;
    }

    /**
     * With indexes 1 and 2 and no prompt this gives TrialPackage [providerIndex=1, packageIndex=2,
     * prePrompt=null].
     */
    @Override
    public final String toString() {
        return "TrialPackage [providerIndex=" + providerIndex + ", packageIndex=" + packageIndex + ", prePrompt=" + prePrompt + "]";
    }
}
