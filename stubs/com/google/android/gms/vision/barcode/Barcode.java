// Stand-in for com.google.android.gms.vision.barcode.Barcode of Google Play services (AARs on Google's own repository, which this build cannot reach).
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public final String rawValue;
    public final String displayValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
        this.displayValue = rawValue;
    }
}
