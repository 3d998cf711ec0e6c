/*
 * Builds an alert dialog that shows a scanned link as its message, with the title and
 * positive-button text given as resource ids. newInstance puts the link and ids in the fragment's
 * arguments. The two click listeners are plain fields that the caller sets after creating the
 * fragment, and onCreateDialog hands them to the buttons.
 */
package cn.weldaren.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/** Shows a link read from a QR code, with a positive and a cancel button. */
public class ScanResultDialog extends DialogFragment {
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public static ScanResultDialog newInstance(String url, int titleRes, int positiveRes) {
        // The fragment keeps its arguments bundle, so the link and ids are still there when
        // onCreateDialog runs, even for a rebuilt fragment.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("title", titleRes);
        args.putInt("positive", positiveRes);
        ScanResultDialog dialog = new ScanResultDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Call this before the dialog is shown: onCreateDialog reads the field only when it builds the
     * dialog, and a null listener leaves the button just closing it.
     */
    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The cancel button text is always R.string.cancel; only the title and positive text vary
        // per call.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setMessage(args.getString("url"))
                .setPositiveButton(args.getInt("positive"), positiveListener)
                .setNegativeButton(R.string.cancel, negativeListener)
                .create();
    }
}
