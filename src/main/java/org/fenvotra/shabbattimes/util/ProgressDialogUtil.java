package org.fenvotra.shabbattimes.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import org.fenvotra.shabbattimes.R;

public class ProgressDialogUtil {
   /**
    * One shared dialog. A second show replaces this reference, and dismiss then reaches only the
    * newest dialog.
    */
   private static ProgressDialog p_Dialog;

    /**
     * Show a progress dialog with a transparent background
     * @param activity
     */
    public static void show(final Activity activity,
                            final String message) {

        p_Dialog = new ProgressDialog(activity, R.style.TransparentProgressDialog);
        p_Dialog.setMessage(message);
        p_Dialog.setCanceledOnTouchOutside(false);
        final Window dialogWindow = p_Dialog.getWindow();
        if (dialogWindow != null) {
            // A color of 0 is fully transparent ARGB.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        p_Dialog.show();
    }

    public static void dismiss() {
        // Does nothing before any show or once the dialog is hidden.
        if (p_Dialog != null && p_Dialog.isShowing()) {
            p_Dialog.dismiss();
        }
    }



}
