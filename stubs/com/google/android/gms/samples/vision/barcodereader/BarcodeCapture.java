// Stand-in for the barcode reader's camera fragment. The camera is a device and is not rebuilt:
// the host hands each camera frame to onFrame, which scans it as b.a.a.a_2 does.
package com.google.android.gms.samples.vision.barcodereader;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeCapture extends Fragment {
    private b.a.a.c callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    public void a(b.a.a.c callback) {
        this.callback = callback;
    }

    /** One camera frame: one code goes to a(Barcode), several to a(Barcode, List). */
    public void onFrame(Bitmap frame) {
        SparseArray<Barcode> barcodes = b.a.a.a_2.scan(frame);
        if (barcodes.size() == 1) {
            callback.a(barcodes.valueAt(0));
        } else if (barcodes.size() > 1) {
            List<a_2> list = new ArrayList<>();
            for (int i = 0; i < barcodes.size(); i++) {
                list.add(new a_2(barcodes.valueAt(i)));
            }
            callback.a(barcodes.valueAt(0), list);
        }
    }
}
