/*
 * Builds a confirm dialog from the given message, with Cancel and OK buttons. When doubleFactor is
 * true, a masked numeric field is added as the dialog's view. OK passes the field's trimmed text
 * to the callback; when the field was not shown, that text is always empty. Cancel has no
 * listener, so it only closes the dialog and never calls back.
 */
package com.melvevia.naaztelecom.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Confirmation of a payment: shows its summary and, when the user confirms payments with a PIN
 * (double factor), asks for it.
 */
public class RechargeAlertUtils {
    private final Activity activity;

    public interface OkBtnClick {
        void onOkClick(String pinPass);
    }

    public RechargeAlertUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog at once, so the Activity given to the constructor must still be showing.
     */
    public void RechargeAlert(boolean doubleFactor, String message, final OkBtnClick okBtnClick) {
        final EditText pin = new EditText(activity);
        pin.setId(android.R.id.edit);
        pin.setHint("Enter PIN");
        // Digits only, shown masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Confirm").setMessage(message)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so spaces around the PIN are dropped before the callback sees
                        // it.
                        okBtnClick.onOkClick(pin.getText().toString().trim());
                    }
                });
        if (doubleFactor) {
            builder.setView(pin);
        }
        builder.show();
    }
}
