/*
 * A login step that synchronously runs the request named CONFIG_UPDATE and returns its result;
 * cancel aborts that same named request.
 */
package de.evlabex.accept.extension;

import android.content.Context;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.RequestMode;
import de.evlabex.accept.sdk.extensions.LoginStep;

public class GetConfigLoginStep extends LoginStep {


    Context context;

    public GetConfigLoginStep(Context context) {
        this.context = context;
    }

    @Override
    public ApiResult execute() {
        L.d(this, "Starting execution of config download");
        ApiResult result = null;
        // Any exception is caught and only logged, so the caller gets null instead of a thrown
        // error.
        try {
            result = AcceptSDK.executeRequestByName(SpireExtensionRequests.CONFIG_UPDATE, RequestMode.SYNCHRONOUS, null, new Object[]{null});
        } catch (Exception e) {
            L.d(this, "config download failed: " + e);
        }
        if (result != null) {
            L.d(this, "finished execution of config download with result: " + result.isSuccess() + " " + result.getCode());
        }
        // Null here means the request threw or produced no result.
        return result;
    }

    @Override
    public void cancel() {
        AcceptSDK.cancelRequestByName(SpireExtensionRequests.CONFIG_UPDATE);
    }

}
