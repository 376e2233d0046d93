// Stand-in for the Baidu mobads banner listener (com.baidu.mobads.d_2).
package com.baidu.mobads;

import org.json.JSONObject;

public interface d_2 {
    void a();

    void a(AdView adView);

    void a(String reason);

    void a(JSONObject info);

    void b(JSONObject info);

    void c(JSONObject info);
}
