// Stand-in for the app's in-app billing purchase class (Google Play billing helper), which is not
// rebuilt here. Holds only the product id. The billing stand-in never makes one.
package com.pelrarel.statusforwhatsapp.aidl;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
