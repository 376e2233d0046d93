// Stand-in for the umeng push SDK (com.umeng.message.PushAgent): receives no messages.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void enable() {
    }

    public void disable() {
    }
}
