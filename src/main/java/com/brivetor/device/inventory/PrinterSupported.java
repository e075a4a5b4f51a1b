/*
 * Public printer types reported by Inventory, one for each PrinterDevice constant.
 */
package com.brivetor.device.inventory;

public enum PrinterSupported {
    RONGTA, STAR, EPSON;
}
