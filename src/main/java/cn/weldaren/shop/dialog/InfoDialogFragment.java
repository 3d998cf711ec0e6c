/*
 * Shows an alert with the app name as title and the installed version name in the message, read
 * from the package manager each time the dialog is built.
 */
package cn.weldaren.shop.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.weldaren.shop.R;

/** Shows the app's name and version. */
public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts empty so that, if the lookup fails, the message still formats with a blank
        // version.
        String version = "";
        try {
            // Flags 0 asks only for basic package info, which already holds versionName, for
            // example "1.0.0".
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
