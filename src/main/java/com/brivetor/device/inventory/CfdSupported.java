/*
 * Public customer facing display type reported by Inventory, with TWO_LINE as its only value.
 */
package com.brivetor.device.inventory;

public enum CfdSupported {
    TWO_LINE;
}
