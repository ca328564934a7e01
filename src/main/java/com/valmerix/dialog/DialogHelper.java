/*
 * Builds and shows a one-button AlertDialog for an activity and reports the press to an optional
 * listener. Each helper remembers only the dialog it showed itself, so dismiss() must be called on
 * that same instance, while create() and getInstance() each return a new one. All show aliases end
 * in show().
 */
package com.valmerix.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * A message dialog with one button. The callers name the same helper create/getInstance and
 * show/showDialog, and the listener's method onAction/onConfirm/onButtonClick: all reach one dialog.
 */
public class DialogHelper {

    /** Called when the dialog's button is pressed; implement whichever of the names suits. */
    public interface DialogActionListener {
        /**
         * A press calls onAction, then onConfirm, then onButtonClick; overriding an earlier one
         * replaces the calls after it.
         */
        default void onAction() {
            onConfirm();
        }

        default void onConfirm() {
            onButtonClick();
        }

        default void onButtonClick() {
        }
    }


    private final Activity activity;
    private AlertDialog dialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static DialogHelper create(Activity activity) {
        return new DialogHelper(activity);
    }

    public static DialogHelper getInstance(Activity activity) {
        return create(activity);
    }

    public AlertDialog show(String title, String message, String button, boolean cancelable, DialogActionListener listener) {
        // Nothing is shown while the activity is finishing; null is returned and the stored dialog
        // is left as it was.
        if (activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(button, (d, which) -> {
                    // A null listener is allowed, and the button then only closes the dialog.
                    if (listener != null) {
                        listener.onAction();
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        dialog = builder.show();
        return dialog;
    }

    /** Closes the dialog this helper last showed, if it is open. */
    public void dismiss() {
        // dialog is not cleared afterwards, so a later call sees isShowing() false and does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public AlertDialog showDialog(String title, String message, String button, boolean cancelable, DialogActionListener listener) {
        return show(title, message, button, cancelable, listener);
    }

    public AlertDialog showAlertDialog(String title, String message, String button, boolean cancelable, DialogActionListener listener) {
        return show(title, message, button, cancelable, listener);
    }
}
