// Stand-in for the barcode scanner's callback (b.a.a.c).
package b.a.a;

import android.util.SparseArray;

import com.google.android.gms.samples.vision.barcodereader.a_2;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public interface c {
    /** One code read by the camera. */
    void a(Barcode barcode);

    /** Several codes read by the camera. */
    void a(Barcode barcode, List<a_2> list);

    /** The codes found in a scanned bitmap, none when empty. */
    void a(SparseArray<Barcode> barcodes);

    /** A failure. */
    void a(String reason);
}
