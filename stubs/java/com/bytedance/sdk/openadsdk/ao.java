// Stand-in for the Pangle express ad (com.bytedance.sdk.openadsdk.ao) and its interaction listener.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface ao {
    /** The image mode. */
    int b();

    void a(ao.a listener);

    /** Renders the ad. */
    void f();

    interface a {
        void a(View view, int type);

        void b(View view, int type);

        void a(View view, String msg, int code);

        void a(View view, float width, float height);

        void a();
    }
}
