/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.Product (Google Analytics for Android,
 * enhanced ecommerce): a product's fields, added to a hit under the product's index.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> fields = new LinkedHashMap<>();

    /**
     * Only the id and the name can be set here. The library's Product also sets brand, category,
     * variant, price, quantity and other fields.
     */
    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    /**
     * The product's fields as hit parameters, each name prefixed with the product's index
     * ("&pr1" + "id").
     */
    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new HashMap<>();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            hit.put(prefix + entry.getKey(), entry.getValue());
        }
        return hit;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
