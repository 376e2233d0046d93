/*
 * Holds the reply's msg field, read through getMsg; it stays null when the field is absent.
 */
package com.drabedex.android.guli.proguard;

/** The QR-code login reply (decrypted): msg says whether the login went through. */
public class LoginResponse {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
