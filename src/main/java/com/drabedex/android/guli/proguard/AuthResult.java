/*
 * Parses an Alipay auth answer map once, in the constructor, into three strings that the getters
 * return unchanged; any field that is not found stays null.
 */
package com.drabedex.android.guli.proguard;

import java.util.Map;

/** Alipay auth answer: resultStatus, and result_code / auth_code read from the "k=v&k=v" result text. */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * A null map leaves all three fields null, and a map without "result" sets only resultStatus.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // With removeBrackets, a value wrapped in double quotes loses them, so auth_code="abc"
            // gives abc; a value that is a single quote character has length 1 and is kept as it
            // is.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            // Keys are matched as prefixes of the whole pair, so a later duplicate key overwrites
            // an earlier one.
            if (pair.startsWith("result_code=")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
