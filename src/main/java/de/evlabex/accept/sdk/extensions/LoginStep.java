/*
 * A step that returns its ApiResult from execute and can be stopped through cancel.
 */
package de.evlabex.accept.sdk.extensions;

import de.evlabex.accept.sdk.ApiResult;

public abstract class LoginStep {

    public abstract ApiResult execute();

    public abstract void cancel();
}
