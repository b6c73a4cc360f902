/*
 * Declares no fields or methods; an instance carries nothing beyond its type.
 */
package com.pnsol.sdk.miura.logging;

public class LogEntry {
}
