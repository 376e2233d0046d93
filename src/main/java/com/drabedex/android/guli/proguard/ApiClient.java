/*
 * Turns request parameters into a parsed reply, reporting failures as ApiException.
 */
package com.drabedex.android.guli.proguard;

/** Sends one request to the server and returns its reply. */
public interface ApiClient {
    ApiResponse post(RequestParams params) throws ApiException;
}
