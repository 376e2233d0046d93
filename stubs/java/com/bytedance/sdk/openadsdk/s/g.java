// Stand-in for the Pangle express ad listener (com.bytedance.sdk.openadsdk.s.g); a(int, String) is "no ad".
package com.bytedance.sdk.openadsdk.s;

import com.bytedance.sdk.openadsdk.ao;

import java.util.List;

public interface g {
    void a(int code, String message);

    void a(List<ao> ads);
}
