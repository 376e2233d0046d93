// Stand-in for the native (feed) ad SDK's request and its builder.
package com.drabedex.android.guli.proguard;

public class AdRequest {
    int count = 1;
    int policy;

    public static class AdRequestBuilder {
        private final AdRequest request = new AdRequest();

        public AdRequestBuilder setCount(int count) {
            request.count = count;
            return this;
        }

        public AdRequestBuilder setPolicy(int policy) {
            request.policy = policy;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
