/*
 * Checked failure of a server call, with a message and optional cause.
 */
package com.drabedex.android.guli.proguard;

/** A request to the server failed (no answer or an HTTP error). */
public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
