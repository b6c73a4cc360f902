/*
 * Asks the backend for the latest firmware version and tells a firmware update listener whether
 * the terminal needs it. doInBackground first clears the saved firmware number and URL and then
 * fetches the version info. onPostExecute checks the response, then the terminal info, then the
 * body's URL, before it compares versions. The backend version and URL are saved again only when
 * an update is needed, so after any other outcome of this task the saved record stays cleared.
 */
package de.evlabex.accept.extension.refactor;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.FirmwareNumberAndUrl;
import de.evlabex.accept.sdk.backend.AcceptBackendService;
import de.evlabex.accept.sdk.backend.AcceptFirmwareVersion;
import de.evlabex.accept.sdk.extensions.Device;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.TerminalInfo;

public class FirmwareVersionCheckAsyncTask extends AsyncTask<String, String, AcceptBackendService.Response<AcceptFirmwareVersion, Void>> {
    private Device device;
    private PaymentFlowController.FirmwareUpdateListener delegate;
    private AcceptFirmwareVersion currentVersionDataFormBackend;

    public FirmwareVersionCheckAsyncTask(Device device, PaymentFlowController.FirmwareUpdateListener delegate) {
        this.device = device;
        this.delegate = delegate;
    }

    @Override
    protected AcceptBackendService.Response<AcceptFirmwareVersion, Void> doInBackground(String... s) {
        // remove saved firmware number and url
        AcceptSDK.saveCurrentVersionOfFirmwareInBackend(null);
        return AcceptSDK.fetchFirmwareVersionInfo();
    }

    @Override
    protected void onPostExecute(AcceptBackendService.Response<AcceptFirmwareVersion, Void> firmwareVersion) {
        // A missing response and a response carrying an error are both reported as a connection
        // problem.
        if (firmwareVersion == null || firmwareVersion.hasError()) {
            delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM,
                    "Please check your internet connection");
        } else {
            // This is checked before the body, so a device that has not been configured is
            // reported even when the backend answered correctly.
            if (AcceptSDK.getTerminalInfo() == null) {
                delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED,
                        "Please do device configuration first");
                return;
            }

            currentVersionDataFormBackend = firmwareVersion.getBody();
            // A body without a URL is rejected here, so any saved record always has a non-empty
            // URL for the later download.
            if (currentVersionDataFormBackend == null || TextUtils.isEmpty(currentVersionDataFormBackend.url)) {
                delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_INVALID,
                        "Please check your settings, current version from backend have wrong data");
            } else {

                try {
                    // With a null device the version comparison is skipped and
                    // onFirmwareUpdateNotNeeded is reported, even if the versions differ.
                    if (device != null && TerminalInfo.needsFirmwareUpdate(currentVersionDataFormBackend.version)) {
                        // an update is needed, so save the backend firmware number and url
                        AcceptSDK.saveCurrentVersionOfFirmwareInBackend(new FirmwareNumberAndUrl(
                                currentVersionDataFormBackend.version,
                                currentVersionDataFormBackend.url));
                        delegate.onFirmwareUpdateAvailable();
                    } else {
                        delegate.onFirmwareUpdateNotNeeded();
                    }
                } catch (RuntimeException e) {
                    // Any runtime failure from the comparison or the save becomes a load-failed
                    // error that carries the exception message.
                    Log.e("FirmVerCheckAsyncTask", e.getMessage());
                    delegate.onConfigureError(PaymentFlowController.Error.EMV_CONFIGURATION_LOAD_FAILED,
                            e.getMessage());
                }
            }
        }
    }

}
