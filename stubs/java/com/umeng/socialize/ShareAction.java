// Stand-in for the umeng share SDK (com.umeng.socialize.ShareAction): share() reports that sharing started and
// sends nothing.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMVideo media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only onStart fires here; umeng's SDK then shares and reports onResult, onError or onCancel.
     */
    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
    }
}
