/*
 * Reverts a terminal transaction by first asking the backend to reverse it and, when that fails
 * with HTTP 422 or leaves the status unchanged while the transaction is refundable, refunding it
 * instead. Both backend calls go through AcceptSDK and return synchronously, so the method blocks
 * for one or two requests. Each path ends in exactly one Listener callback on the calling thread,
 * followed by a return.
 */
package de.evlabex.accept.sdk.backend;

import de.evlabex.accept.sdk.AcceptSDK;

import org.apache.http.HttpStatus;

public class AcceptTransactionReverter {


    /**
     * Reverse and refund failures get separate callbacks. Connection loss or an HTTP 401 from
     * either request maps to the shared onConnectionError and onSessionExpired.
     */
    public interface Listener  {
        void onReversed();
        void onReverseUnknownError(String message);
        void onRefunded();
        void onRefundUnknownError(String message);
        void onConnectionError();
        void onSessionExpired();
        void onTransactionNotReversibleAndNotRefundable();
    }




    /**
     * With reversible and refundable both false, no request is made and
     * onTransactionNotReversibleAndNotRefundable is reported.
     */
    public void revertTransaction(boolean reversible, boolean refundable, String transactionId, AcceptTransactionReverter.Listener listener) {
        // Starts equal to refundable and is only set to true in branches that already require
        // refundable, so the refund step below runs exactly when refundable is true.
        boolean tryReverseThenRefundNextTime = refundable;
        if (reversible) {
            AcceptBackendService.Response<AcceptTransaction, AcceptReverseErrors> reverseTransactionResponse = AcceptSDK.reverseTransaction(transactionId);
            if (reverseTransactionResponse.hasError()) {
                AcceptBackendService.Error<AcceptReverseErrors> error = reverseTransactionResponse.getError();
                if (error.type == AcceptBackendService.Error.ErrorType.IO) {
                    listener.onConnectionError();
                    return;
                } else if (error.type == AcceptBackendService.Error.ErrorType.HTTP
                        && error.httpErrorCode == HttpStatus.SC_UNAUTHORIZED) {
                    listener.onSessionExpired();
                    return;
                } else if (error.type == AcceptBackendService.Error.ErrorType.HTTP
                        && error.httpErrorCode == HttpStatus.SC_UNPROCESSABLE_ENTITY
                        && refundable) {
                    // An HTTP 422 on the reverse, e.g. with reversible=true and refundable=true,
                    // falls through to the refund attempt instead of failing.
                    tryReverseThenRefundNextTime = true;
                } else {
                    // The message is prefixed with the transaction id so the error can be matched
                    // to its transaction.
                    listener.onReverseUnknownError(transactionId + " " + error.toString());
                    return;
                }

            } else {
                // check the state of the reversed transaction
                AcceptTransaction transaction = reverseTransactionResponse.getBody();
                // A successful response whose status is still not reversed means nothing was
                // reversed. With refundable set, this also falls through to a refund.
                if (transaction.status == AcceptTransaction.Status.reversed) {
                    // success
                    listener.onReversed();
                    return;
                } else if (refundable) {
                    tryReverseThenRefundNextTime = true;
                } else {
                    // Reports the last reversal's technical message if present.
                    if (transaction.lastReversal != null) {
                        listener.onReverseUnknownError(transaction.lastReversal.technicalMessage);
                    } else {
                        listener.onReverseUnknownError("Transaction status not changed: " + transaction.status);
                    }
                    return;
                }
            }
        }

        if (refundable || tryReverseThenRefundNextTime) {
            // try to refund
            AcceptBackendService.Response<AcceptTransaction, AcceptRefundErrors> refundTransactionResponse = AcceptSDK.refundTransaction(transactionId);
            if (refundTransactionResponse.hasError()) {
                AcceptBackendService.Error<AcceptRefundErrors> error = refundTransactionResponse.getError();
                if (error.type == AcceptBackendService.Error.ErrorType.IO) {
                    listener.onConnectionError();
                    return;
                } else if (error.type == AcceptBackendService.Error.ErrorType.HTTP
                        && error.httpErrorCode == HttpStatus.SC_UNAUTHORIZED) {
                    listener.onSessionExpired();
                    return;
                } else if (error.type == AcceptBackendService.Error.ErrorType.HTTP
                        && error.httpErrorCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
                    // A 422 on the refund means neither operation is possible, reported the same
                    // way as a call with both flags false.
                    listener.onTransactionNotReversibleAndNotRefundable();
                    return;
                } else {
                    listener.onRefundUnknownError(transactionId + " " + error.toString());
                    return;
                }

            }
            AcceptTransaction transaction = refundTransactionResponse.getBody();
            // Success is judged by the returned status, not the HTTP result. On failure, the last
            // refund's technical message is preferred over the bare status.
            if (transaction.status != AcceptTransaction.Status.refunded) {
                if (transaction.lastRefund != null) {
                    listener.onRefundUnknownError(transactionId + " " + transaction.lastRefund.technicalMessage);
                } else {
                    listener.onRefundUnknownError("Transaction status not changed: " + transaction.status);
                }
            } else {
                // success
                listener.onRefunded();
            }
            return;
        }

        // otherwise error
        listener.onTransactionNotReversibleAndNotRefundable();
    }


}
