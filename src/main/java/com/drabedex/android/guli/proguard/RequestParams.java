/*
 * Mutable holder of a request body string, null until setBody is called.
 */
package com.drabedex.android.guli.proguard;

/** The body of an ApiRequest. */
public class RequestParams {
    private String body;

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
