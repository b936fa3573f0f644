/*
 * Process-wide canonicalizer that returns one shared String instance per distinct value, like
 * String.intern, but with entries the garbage collector can drop once no caller holds the string.
 */
package com.welrira.utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public final class StringInterner {

    private static final StringInterner instance = new StringInterner();

    /**
     * Values are weak too: a strong value referring to its own key would keep the WeakHashMap
     * entry alive forever.
     */
    private final Map<String, Reference<String>> cache = new WeakHashMap<String, Reference<String>>();

    public synchronized String intern(String s) {
        final Reference<String> r = cache.get(s);
        String r2 = r == null ? null : r.get();

        // A missing or cleared entry makes s the canonical instance.
        if (r2 == null) {
            cache.put(s, new WeakReference<String>(s));
            r2 = s;
        }

        return r2;
    }

    public static StringInterner getInstance() {
        return instance;
    }

}
