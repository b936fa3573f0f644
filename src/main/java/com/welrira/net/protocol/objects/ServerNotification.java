/*
 * Server notification parsed from a property bag and written back with toBag, with most fields
 * optional and held boxed or as references. Nested light and settings prompt bags become
 * LightSettings and ConfirmDialog objects. getVibrate copies the vibration pattern on the way out.
 * Instances come only from fromStorage because the constructor is private.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Server notification with display, light, vibration and action settings. Fields absent from the
 * bag stay null.
 */
public final class ServerNotification implements PropertyBagProvider {
    public final Integer action;
    public final String actionParameters;
    public final Integer icon;
    public final String iconStore;
    /**
     * Primitive, unlike the other numeric fields, so it always has a value and toBag writes it
     * with putLong.
     */
    public final long id;
    public final LightSettings light;
    public final String message;
    public final String notIcon;
    public final String popup;
    public final ConfirmDialog settingsPrompt;
    public final Boolean sound;
    public final String ticker;
    public final String title;
    public final String uri;
    private final long[] vibrate;

    private ServerNotification(PropertyBag bag) {
        // getLong's result is unboxed into the primitive field, so a null from it throws
        // NullPointerException.
        this.id = bag.getLong("id");
        this.iconStore = bag.getString("icon.store");
        this.notIcon = bag.getString("not.icon");
        this.icon = bag.getInt("icon");
        this.title = bag.getString("title");
        this.message = bag.getString("message");
        this.action = bag.getInt("action");
        this.uri = bag.getString("uri");
        this.popup = bag.getString("popup");
        BagHolder lightBag = bag.getBag("light");
        // A null light holder leaves the field null; otherwise LightSettings is built from the
        // holder's bag.
        this.light = lightBag == null ? null : new LightSettings(lightBag.getBag());
        // The vibration pattern array is kept privately. getVibrate hands out copies.
        this.vibrate = bag.getLongs("vibrate");
        this.ticker = bag.getString("ticker");
        this.sound = bag.getBoolean("sound");
        this.actionParameters = bag.getString("action.parameters");
        // The key begins with a space. toBag writes the same key, so both must change together.
        this.settingsPrompt = ConfirmDialog.fromStorage(bag.getBag(" settings.prompt"));
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag s = new PropertyBag();
        s.putLong("id", this.id);
        s.putObject("not.icon", this.notIcon);
        s.putObject("icon.store", this.iconStore);
        // Boxed values are written via putObject, so a null stays null instead of becoming 0.
        s.putObject("icon", this.icon);
        s.putObject("title", this.title);
        s.putObject("message", this.message);
        s.putObject("action", this.action);
        s.putObject("uri", this.uri);
        s.putObject("popup", this.popup);
        s.putObject("light", this.light);
        // The private array itself is passed to the bag, not a copy.
        s.putObject("vibrate", this.vibrate);
        s.putObject("ticker", this.ticker);
        s.putObject("sound", this.sound);
        s.putObject("action.parameters", this.actionParameters);
        s.putObject(" settings.prompt", this.settingsPrompt);
        return s;
    }

    public final long[] getVibrate() {
        // Returns a clone so callers cannot change the stored pattern. A null pattern stays null.
        return this.vibrate != null ? this.vibrate.clone() : null;
    }

    /**
     * A null holder gives null.
     */
    public static ServerNotification fromStorage(BagHolder bag) {
        return bag == null ? null : new ServerNotification(bag.getBag());
    }
}
