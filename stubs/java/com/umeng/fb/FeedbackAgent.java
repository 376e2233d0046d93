// Stand-in for the umeng feedback SDK (com.umeng.fb.FeedbackAgent): keeps one empty conversation, sends nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    /** A feedback conversation; only its id is used. */
    public static class Conversation {
        private final String id = "default";

        public String getId() {
            return id;
        }
    }

    private final Conversation conversation = new Conversation();

    public FeedbackAgent(Context context) {
    }

    public void closeAudioFeedback() {
    }

    public void sync() {
    }

    public void openFeedbackPush() {
    }

    public Conversation getDefaultConversation() {
        return conversation;
    }

    public void removeWelcomeInfo() {
    }
}
