/*
 * Builds and shows a two-button AlertDialog for an activity and forwards each press to a callback.
 * The static shown field is shared by every helper, so dismiss() on any instance closes the dialog
 * most recently shown by any of them. All the alias factories and show methods end in show(),
 * which does nothing and returns null while the activity is finishing.
 */
package com.valmerix.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * A question dialog with a positive and a negative button. The callers name the same helper
 * create/getInstance and show/showDialog/showConfirmDialog, and the callback's methods
 * onPositive/onConfirm/onPositiveClick and onNegative/onCancel/onNegativeClick: all reach one dialog.
 */
public class ConfirmDialogHelper {

    /** Called with the button pressed; implement whichever of the names suits. */
    public interface DialogCallback {
        /**
         * Default chain: a press calls onPositive, which calls onConfirm, which calls
         * onPositiveClick. Overriding onPositiveClick alone is enough, but overriding onConfirm
         * stops the chain before onPositiveClick.
         */
        default void onPositive() {
            onConfirm();
        }

        default void onConfirm() {
            onPositiveClick();
        }

        default void onPositiveClick() {
        }

        default void onNegative() {
            onCancel();
        }

        default void onCancel() {
            onNegativeClick();
        }

        default void onNegativeClick() {
        }
    }

    /** The dialog shown last, for dismiss(). */
    private static AlertDialog shown;

    private final Activity activity;

    private ConfirmDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static ConfirmDialogHelper create(Activity activity) {
        return new ConfirmDialogHelper(activity);
    }

    public static ConfirmDialogHelper getInstance(Activity activity) {
        return create(activity);
    }

    public AlertDialog show(String title, String message, String positive, String negative, boolean cancelable,
                            DialogCallback callback) {
        // Nothing is shown on a finishing activity, and shown keeps its previous value.
        if (activity.isFinishing()) {
            return null;
        }
        // callback is required: both button listeners call it without a null check.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, (d, which) -> callback.onPositive())
                .setNegativeButton(negative, (d, which) -> callback.onNegative());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        shown = builder.show();
        return shown;
    }

    /** Closes the dialog shown last, if it is still open. */
    public void dismiss() {
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        // Cleared even when the dialog had already closed, so a second dismiss() does nothing.
        shown = null;
    }

    public AlertDialog showDialog(String title, String message, String positive, String negative, boolean cancelable,
                                  DialogCallback callback) {
        return show(title, message, positive, negative, cancelable, callback);
    }

    public AlertDialog showConfirmDialog(String title, String message, String positive, String negative,
                                         boolean cancelable, DialogCallback callback) {
        return show(title, message, positive, negative, cancelable, callback);
    }
}
