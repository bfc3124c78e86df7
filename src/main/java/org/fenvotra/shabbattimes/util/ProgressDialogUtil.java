/*
 * Shows and hides one modal progress dialog kept in a static field, so dismiss acts on whichever
 * dialog show created last.
 */
package org.fenvotra.shabbattimes.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import org.fenvotra.shabbattimes.R;

public class ProgressDialogUtil {
   private static ProgressDialog progressDialog;

    /**
     * Show a progress dialog with a transparent background
     * @param activity
     */
    public static void show(final Activity activity,
                            final String message) {

        progressDialog = new ProgressDialog(activity, R.style.TransparentProgressDialog);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        final Window dialogWindow = progressDialog.getWindow();
        if (dialogWindow != null) {
            // A ColorDrawable of 0 is fully transparent, which hides the window's default
            // background behind the styled dialog.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        progressDialog.show();
    }

    public static void dismiss() {
        // Does nothing when show was never called or the dialog is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }



}
