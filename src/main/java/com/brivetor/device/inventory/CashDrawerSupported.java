/*
 * Public cash drawer type reported by Inventory, with GENERIC as its only value.
 */
package com.brivetor.device.inventory;

public enum CashDrawerSupported {
    GENERIC;
}
