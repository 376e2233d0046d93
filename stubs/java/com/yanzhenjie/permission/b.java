// Stand-in for the permission library's entry point (com.yanzhenjie.permission.b): every permission is granted.
package com.yanzhenjie.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b {
    /** Called with the permissions of a request. */
    public interface Action {
        void onAction(List<String> permissions);
    }

    /** b.a(activity).a(): the runtime-permission option. */
    public static class Options {
        public Request a() {
            return new Request();
        }
    }

    /** A request: a(groups...) names the permissions, a(granted) / b(denied) the callbacks, n_() starts it. */
    public static class Request {
        private final List<String> permissions = new ArrayList<>();
        private Action granted;

        public Request a(String[]... groups) {
            for (String[] group : groups) {
                permissions.addAll(Arrays.asList(group));
            }
            return this;
        }

        public Request a(Action onGranted) {
            granted = onGranted;
            return this;
        }

        public Request b(Action onDenied) {
            return this;
        }

        /**
         * Grants every named permission at once, never calling the denied callback; the library
         * asks the user first and reports refusals there.
         */
        public void n_() {
            if (granted != null) {
                granted.onAction(permissions);
            }
        }
    }

    public static Options a(Activity activity) {
        return new Options();
    }
}
