/*
 * Static dialog helpers. One dismisses a dialog only while it is showing and logs, rather than
 * throws, any runtime failure. The other shows a message that can only be closed with its OK
 * button.
 */
package com.dradalor.lutronhome.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GUIHelper {
    private GUIHelper() {
    }

    public static void safelyDismissDialog(Dialog dialog) {
        // A runtime exception from dismissing is logged and swallowed, so callers never see it.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            DebugLog.getInstance().logException(e);
        }
    }

    // Shows the message with an OK button that calls the listener
    public static void makeGenericDialogWindow(Context context, String message,
            DialogInterface.OnClickListener listener) {
        // Because the dialog is not cancelable, back and outside touches leave it open. Only OK
        // closes it, running the listener if one is given.
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
