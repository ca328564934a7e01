package com.valmerix.loading;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog the app shows at a time.
 */
public class LoadingDialogHelper {

    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        show(activity, "Please wait...");
    }

    public static void show(Activity activity, String message) {
        dismiss();
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showWithMessage(Activity activity, String message) {
        show(activity, message);
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the dialog's window is already gone with its activity
            }
            dialog = null;
        }
    }
}
