/*
 * An empty interface with no methods or constants, so implementing it adds nothing.
 */
package com.pnsol.sdk.interfaces;

public interface DeviceCommunicationMode {
}
