/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (Google Analytics for
 * Android, enhanced ecommerce): the action ("detail", "purchase", ...) applied to a hit's products.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    private final Map<String, String> fields = new HashMap<>();

    /**
     * The library's action constants and transaction setters are absent, so only the action name
     * is kept.
     */
    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public Map<String, String> build() {
        return new HashMap<>(fields);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
