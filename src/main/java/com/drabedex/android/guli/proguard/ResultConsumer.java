/*
 * One-method callback that may throw any Exception; PermissionRequester logs such exceptions.
 */
package com.drabedex.android.guli.proguard;

/** Receives one result (e.g. whether permissions were granted). */
public interface ResultConsumer {
    void accept(Object result) throws Exception;
}
