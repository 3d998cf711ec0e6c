// Stand-in for the barcode scanner's Barcode: c_3 is the raw value, d_3 the display value.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public final String c_3;
    public final String d_3;

    public Barcode(String text) {
        c_3 = text;
        d_3 = text;
    }
}
