package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Pairs a payload object with a ContentHash hash, stored under the keys "obj" and "hash".
 */
public abstract class HashedObject<T extends PropertyBagProvider> implements PropertyBagProvider {
    public final T obj;
    public final ContentHash hash;

    HashedObject(T obj) {
        // Computes the hash from the object itself.
        this(obj, ContentHash.fromObjects(obj));
    }

    HashedObject(T obj, ContentHash signature) {
        // Both parts are required when built in code. The bag constructor has no such check.
        if (obj == null || signature == null) {
            throw new NullPointerException();
        }
        this.obj = obj;
        this.hash = signature;
    }

    HashedObject(PropertyBag bag) {
        this.obj = parseObject(bag.getBag("obj"));
        this.hash = new ContentHash(bag.getBag("hash"));
    }

    /**
     * Subclasses rebuild their concrete payload type from the "obj" bag.
     */
    protected abstract T parseObject(PropertyBag propertyBag);

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("obj", this.obj);
        bag.putObject("hash", this.hash);
        return bag;
    }

    public static <T extends PropertyBagProvider, O extends HashedObject<T>> T objectOf(O ho) {
        return ho != null ? ho.obj : null;
    }

    public static ContentHash hashOf(HashedObject<?> ho) {
        // A null holder yields a fresh ContentHash instead of null, so callers always get a hash
        // object.
        return ho != null ? ho.hash : new ContentHash();
    }

    @Override
    public String toString() {
        return "{" + this.obj + "/#" + this.hash + "}";
    }
}
