/*
 * Builds an alert with a single OK button. Its handler closes the dialog and, depending on two
 * flags, clears the saved session and finishes the activity that owns it.
 */
package com.selbetix.fingpay.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selbetix.fingpay.datacache.DataSource;

/**
 * An error message with an OK button. OK closes the owning screen when closeScreen is set; when logout is set the
 * session has ended on the server: the stored session is dropped and the screen closes.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(final Activity activity, String message, final boolean closeScreen, final boolean logout) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first means the dialog's window is gone before its activity finishes.
                dismiss();
                if (logout) {
                    DataSource ds = new DataSource(activity);
                    ds.shardPreferences.delete("TOKEN");
                    ds.shardPreferences.delete("SESSION_ID");
                }
                // logout alone also finishes the screen. For example, logout=true with
                // closeScreen=false deletes both keys and still calls finish.
                if (closeScreen || logout) {
                    activity.finish();
                }
            }
        });
    }
}
