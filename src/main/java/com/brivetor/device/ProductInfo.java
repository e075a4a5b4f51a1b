package com.brivetor.device;

import com.brivetor.device.enums.EloPlatform;

/**
 * What the device is: its Elo platform and the model name it reports.
 */
public class ProductInfo {
    public final EloPlatform eloPlatform;
    public final String model;

    public ProductInfo(EloPlatform eloPlatform, String model) {
        this.eloPlatform = eloPlatform;
        this.model = model;
    }

    @Override
    public String toString() {
        return "ProductInfo{" + eloPlatform + ", " + model + "}";
    }
}
