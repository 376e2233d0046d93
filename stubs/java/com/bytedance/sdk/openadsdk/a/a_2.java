// Stand-in for the Pangle ad slot builder (com.bytedance.sdk.openadsdk.a.a_2); b() builds the slot.
package com.bytedance.sdk.openadsdk.a;

public class a_2 {
    /** Sets the code id. */
    public a_2 d(String codeId) {
        return this;
    }

    public a_2 b(boolean supportDeepLink) {
        return this;
    }

    /** Sets the ad count. */
    public a_2 b(int count) {
        return this;
    }

    /** Sets the expected view size in dp. */
    public a_2 a(int width, int height) {
        return this;
    }

    public a_2 b() {
        return this;
    }
}
