/*
 * Holds the server's JSON envelope as read by Gson, plus the raw body text, so callers can still
 * see replies that are not that envelope.
 */
package com.drabedex.android.guli.proguard;

import com.drabedex.android.guli.domain.UserEntity;

/** The server's reply: retcode ("0" = ok), msg, data (new point total and/or user), and the raw body. */
public class ApiResponse {
    private String retcode;
    private String msg;
    private PointData data;
    /**
     * transient keeps Gson from reading or writing this field; parse sets it after deserialising.
     */
    private transient String body;

    public String getRetcode() { return retcode; }
    public String getMsg() { return msg; }
    public PointData getData() { return data; }
    public String getBody() { return body; }

    /** Parses a reply body; a body that is no JSON object gives a response with only the body. */
    static ApiResponse parse(String body) {
        ApiResponse response = null;
        try {
            response = GsonProvider.getGson().fromJson(body, ApiResponse.class);
        } catch (RuntimeException e) {
            // not the JSON envelope: keep the body only
        }
        // Gson returns null for an empty body, and a parse failure also leaves null; both get an
        // empty response, so parse never returns null.
        if (response == null) {
            response = new ApiResponse();
        }
        response.body = body;
        return response;
    }

    public static class PointData {
        private String point;
        private UserEntity user;

        public String getPoint() { return point; }
        public UserEntity getUser() { return user; }
    }
}
