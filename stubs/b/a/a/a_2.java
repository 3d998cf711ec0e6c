// Stand-in for the barcode scanner's bitmap scanner (b.a.a.a_2), decoding with ZXing.
package b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

public class a_2 {

    /** Scans the bitmap for codes of every format (format 0) and hands them to the callback. */
    public static void a(Context context, Bitmap bitmap, int format, c callback) {
        callback.a(scan(bitmap));
    }

    public static SparseArray<Barcode> scan(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(image)) {
                barcodes.append(barcodes.size(), new Barcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in the picture: the array stays empty
        }
        return barcodes;
    }
}
