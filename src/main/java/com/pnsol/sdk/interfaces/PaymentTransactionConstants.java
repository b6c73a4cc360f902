/*
 * An empty interface with no constants or methods, so implementing it adds nothing.
 */
package com.pnsol.sdk.interfaces;

public interface PaymentTransactionConstants {
}
