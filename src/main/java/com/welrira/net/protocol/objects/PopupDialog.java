/*
 * Holds the texts of a popup dialog read from a property bag: a title, a message, an optional
 * checkbox label and hint, the two button labels and a service code. Instances come only from the
 * from factory, which unwraps a BagHolder. toBag writes each field back under the same dotted key
 * it was read from.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Texts for a dialog with an optional checkbox and two buttons, plus a service code.
 */
public final class PopupDialog implements PropertyBagProvider {

    public final String title;
    public final String message;
    public final String checkbox;
    public final String checkHint;
    public final String positiveButton;
    public final String negativeButton;
    public final String serviceCode;

    private PopupDialog(PropertyBag src) {
        // Every field is a plain string read by key, and nothing here checks whether any of them
        // is present.
        final PropertyBag bag = src;
        title = bag.getString("title");
        message = bag.getString("message");
        checkbox = bag.getString("checkbox");
        checkHint = bag.getString("check.hint");
        positiveButton = bag.getString("positive.button");
        negativeButton = bag.getString("negative.button");
        serviceCode = bag.getString("service.code");
    }

    /**
     * Null holder gives null; otherwise all strings are read from the holder's bag.
     */
    public static final PopupDialog from(BagHolder src) {
        return src != null ? new PopupDialog(src.getBag()) : null;
    }

    @Override
    public PropertyBag toBag() {
        // Each field is written with putObject, so nulls pass through. The keys must match the
        // constructor's exactly for a round trip to reproduce the same bag.
        final PropertyBag bag = new PropertyBag();
        bag.putObject("title", title);
        bag.putObject("message", message);
        bag.putObject("checkbox", checkbox);
        bag.putObject("check.hint", checkHint);
        bag.putObject("positive.button", positiveButton);
        bag.putObject("negative.button", negativeButton);
        bag.putObject("service.code", serviceCode);
        return bag;
    }
}
