// Stand-in for the Baidu mobads settings (com.baidu.mobads.AdSettings): keeps nothing.
package com.baidu.mobads;

public class AdSettings {
    public static void setKey(String[] keys) {
    }
}
