/*
 * Public magnetic stripe reader type reported by Inventory, with MAGTEK as its only value.
 */
package com.brivetor.device.inventory;

public enum MsrSupported {
   MAGTEK;
}
