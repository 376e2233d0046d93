/*
 * Installs its own OnErrorListener on the platform VideoView in the constructor.
 * setOnErrorListener is overridden to store the caller's listener instead, so the inner listener
 * is never replaced. On an error the caller's listener runs first; if it returns false, the custom
 * listener handles the error.
 */
package com.drabedex.android.guli.view;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The old screens' video view: the platform VideoView, plus a listener for a playback error that
 * the OnErrorListener leaves unhandled (none set, or it returns false); that error goes to
 * MyErrorLinstener instead of the platform's "can't play" dialog.
 */
public class VideoView extends android.widget.VideoView {

    public interface MyErrorLinstener {
        void myError();
    }

    private MyErrorLinstener mMyErrorLinstener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context) {
        super(context);
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A true result from the caller's listener ends handling here; false falls through
                // to the custom listener.
                if (mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra)) {
                    return true;
                }
                if (mMyErrorLinstener != null) {
                    mMyErrorLinstener.myError();
                    return true;
                }
                // When neither listener handles the error, false leaves it to the platform's
                // default handling.
                return false;
            }
        });
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setmMyErrorLinstener(MyErrorLinstener l) {
        mMyErrorLinstener = l;
    }
}
