/*
 * Single-method generic callback taking an ApiResult and a response of type T.
 */
package de.evlabex.accept.sdk;

public interface OnRequestFinishedListener<T> {
    void onRequestFinished(ApiResult result, T response);
}
