// Stand-in for the support library's AlertDialog and its Builder, over the platform AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * Wraps a platform AlertDialog; its Builder forwards title, message and buttons, where b() only
 * creates the dialog and c() also shows it.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() { dialog.show(); }
    public void dismiss() { dialog.dismiss(); }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder a(CharSequence title) { builder.setTitle(title); return this; }
        public Builder b(CharSequence message) { builder.setMessage(message); return this; }
        public Builder a(CharSequence text, OnClickListener listener) { builder.setPositiveButton(text, listener); return this; }
        public Builder b(CharSequence text, OnClickListener listener) { builder.setNegativeButton(text, listener); return this; }

        public AlertDialog b() {
            return new AlertDialog(builder.create());
        }

        public AlertDialog c() {
            AlertDialog dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
