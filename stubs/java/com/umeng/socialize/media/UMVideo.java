// Stand-in for the umeng share SDK's video media (com.umeng.socialize.media.UMVideo).
package com.umeng.socialize.media;

public class UMVideo {
    public UMVideo(String url) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }
}
