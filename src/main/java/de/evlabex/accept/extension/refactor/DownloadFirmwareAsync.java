/*
 * Downloads and unpacks the firmware whose number and URL the SDK has saved, and reports the
 * outcome to a configure listener. onPreExecute reads the saved record on the UI thread into a
 * static field. doInBackground passes its URL to TerminalInfo.downloadSaveAndExtractZipFile.
 * onPostExecute turns the returned message into either a download-completed progress event or a
 * load-failed error; a null message means success.
 */
package de.evlabex.accept.extension.refactor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.FirmwareNumberAndUrl;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.TerminalInfo;

import java.io.IOException;

class DownloadFirmwareAsync extends AsyncTask<Void, Void, String> {

    /**
     * Static, so every instance shares it: onPreExecute writes it and the background thread reads
     * it.
     */
    private static FirmwareNumberAndUrl firmwareNumberAndUrl;
    private PaymentFlowController.ConfigureListener delegate;
    private Context context;

    DownloadFirmwareAsync(Context context, PaymentFlowController.ConfigureListener delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        firmwareNumberAndUrl = AcceptSDK.getCurrentVersionOfSavedFirmwareInBackend();
        if (firmwareNumberAndUrl == null) {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_INVALID, "Firmware is empty");
            // nothing to download, so the background work must not run
            cancel(true);
            return;
        }
        if (TextUtils.isEmpty(firmwareNumberAndUrl.getFwUrl()))
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_INVALID, "Firmware url is empty");
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            TerminalInfo.downloadSaveAndExtractZipFile(context, firmwareNumberAndUrl.getFwUrl());
        } catch (IOException e) {
            Log.e(DownloadFirmwareAsync.class.getSimpleName(), String.valueOf(e.getMessage()), e);
            // String.valueOf turns a null message into the text "null", so any IOException still
            // yields a non-null result and is reported as an error.
            return String.valueOf(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        // Null is returned only when the download and extraction threw no IOException.
        if (error == null) {
            delegate.onConfigurationInProgress(PaymentFlowController.ConfigProgressState.FW_DOWNLOAD_COMPLETED, null);
        } else {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED, "Failed to open the zipped configuration file");
        }
    }
}
