/*
 * Scans the devices UsbManager reports for one whose vendor ID is in one list and product ID in
 * another, then classifies a device by exact vendor and product pairs. Because the scan checks
 * vendor and product separately, it can return a device that no isVariant method accepts.
 */
package com.sylavex;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Map;
import java.util.logging.Logger;

/** Usb reader detector - USB device identification */

public final class UsbReaderDetector {
	
	/**
	 * IDs are in hex, but the log lines print decimal: 0x1D6B shows as vendorId=7531.
	 */
	private static final int VENDOR_ID_PRIMARY = 0x1D6B;
	private static final int PRODUCT_ID_A = 0x0104;
	private static final int VENDOR_ID_SECONDARY = 0x0730;
	private static final int PRODUCT_ID_B = 0xDCBA;
	private static final int VENDOR_ID_C = 0x05E0;
	private static final int PRODUCT_ID_C = 0x1200;
	private static final int VENDOR_ID_D = 0x2873;
	private static final int PRODUCT_ID_D = 0x3031;
	private static final int VENDOR_ID_E = 0x1234;
	private static final int VENDOR_ID_F = 0x2FB8;
	private static final int PRODUCT_ID_E = 0x0101;
	private static final int PRODUCT_ID_F = 0x2165;
	private static final int PRODUCT_ID_G = 0x1101;

	/**
	 * Returns null when usbManager is null, has no devices, or no entry passes both checks; log is
	 * used without a null check.
	 */
	public static UsbDevice findConnectedReader(final UsbManager usbManager, final Logger log) {
		if (usbManager == null) {
			log.info("USB manager is null");
			return null;
		}
		Map<String, android.hardware.usb.UsbDevice> map = usbManager.getDeviceList();
		if (map.isEmpty()) {
			log.info("No USB device connected");
			return null;
		}
		
		// The first entry in the map's iteration order that passes both checks wins, so with two
		// readers the choice depends on that order.
		for (Map.Entry<String, UsbDevice> entry:map.entrySet()) { 
			UsbDevice d = (UsbDevice)entry.getValue();
			log.info("Found connected device: key="+entry.getKey());
			log.info("Found connected device: name="
					+ d.getDeviceName() + ", vendorId=" + d.getVendorId()
					+ ", productId=" + d.getProductId());

			if (d.getVendorId()== UsbReaderDetector.VENDOR_ID_PRIMARY || d.getVendorId() == UsbReaderDetector.VENDOR_ID_C ||
					d.getVendorId()== UsbReaderDetector.VENDOR_ID_SECONDARY || d.getVendorId() == UsbReaderDetector.VENDOR_ID_D ||
					d.getVendorId() == UsbReaderDetector.VENDOR_ID_E || d.getVendorId() == UsbReaderDetector.VENDOR_ID_F) {
				
				log.info("Recognized vendor");
				
				// Any listed product passes with any listed vendor: vendor 0x1234 with product
				// 0x0104 is returned, yet every isVariant method rejects it.
				if (d.getProductId() == UsbReaderDetector.PRODUCT_ID_A || d.getProductId() == UsbReaderDetector.PRODUCT_ID_B ||
						d.getProductId() == UsbReaderDetector.PRODUCT_ID_C || d.getProductId() == UsbReaderDetector.PRODUCT_ID_D ||
						d.getProductId() == UsbReaderDetector.PRODUCT_ID_F || d.getProductId() == UsbReaderDetector.PRODUCT_ID_G ||
						d.getProductId() == UsbReaderDetector.PRODUCT_ID_E) {

		
					log.info("Recognized product "+d.getProductId()+" "+d.getVendorId());
					return d;
				}
				else
					log.info("Unknown ProductId");
			
				
			}
			else
				log.info("Unknown VendorId");
		}
		return null;
	}


	/**
	 * Vendor sets of A/B, C, D and E do not overlap, and A and B differ by product, so at most one
	 * isVariant method returns true per device.
	 */
	public static boolean isVariantA(final UsbDevice d) {
		return (((d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_PRIMARY) || (d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_SECONDARY)) &&
				 (d.getProductId() ==  UsbReaderDetector.PRODUCT_ID_B));
	}
	public static boolean isVariantB(final UsbDevice d) {
		return (((d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_PRIMARY) || (d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_SECONDARY)) &&
				 (d.getProductId() ==  UsbReaderDetector.PRODUCT_ID_A));
	}
	public static boolean isVariantC(final UsbDevice d) {
		return (((d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_C) || (d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_D)) &&
				 ((d.getProductId() ==  UsbReaderDetector.PRODUCT_ID_C) || (d.getProductId() ==  UsbReaderDetector.PRODUCT_ID_D)));
	}
	public static boolean isVariantD(final UsbDevice d) {
		return ((d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_F) &&
				 ((d.getProductId() ==  UsbReaderDetector.PRODUCT_ID_F) || (d.getProductId() ==  UsbReaderDetector.PRODUCT_ID_G)));
	}
	public static boolean isVariantE(final UsbDevice d) {
		return ((d.getVendorId() ==  UsbReaderDetector.VENDOR_ID_E) && (d.getProductId() ==  UsbReaderDetector.PRODUCT_ID_E));
	}

	/** unique broadcast intent name */
	private static String USB_PERMISSION_ACTION = "com.sylavex.mpos.USB_PERMISSION";
}
