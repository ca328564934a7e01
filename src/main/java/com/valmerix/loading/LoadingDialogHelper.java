/*
 * Keeps at most one ProgressDialog in a static field, shared by every caller. show() first
 * dismisses any earlier dialog. It then opens a dialog the user cannot cancel, owned by the given
 * activity, unless that activity is finishing. dismiss() always clears the field, so isShowing()
 * is false afterwards until the next show().
 */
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
        // Dismissing first is what keeps the dialog single. If the activity is finishing, the
        // return below leaves the field null.
        dismiss();
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showWithMessage(Activity activity, String message) {
        show(activity, message);
    }

    public static boolean isShowing() {
        // getOwnerActivity() is never null here, because show() always sets the owner before
        // storing the dialog.
        return dialog != null && dialog.isShowing() && !dialog.getOwnerActivity().isDestroyed();
    }

    public static void dismiss() {
        // A dialog whose activity was destroyed went with that activity's windows.
        if (dialog != null && !dialog.getOwnerActivity().isDestroyed()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the dialog's window is already gone with its activity
            }
        }
        dialog = null;
    }
}
