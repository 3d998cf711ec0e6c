// Stand-in for the barcode reader's code drawn on the camera preview: a() gives its Barcode.
package com.google.android.gms.samples.vision.barcodereader;

import com.google.android.gms.vision.barcode.Barcode;

public class a_2 {
    private final Barcode barcode;

    public a_2(Barcode barcode) {
        this.barcode = barcode;
    }

    public Barcode a() {
        return barcode;
    }
}
