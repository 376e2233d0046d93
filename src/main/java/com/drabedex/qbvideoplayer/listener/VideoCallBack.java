/*
 * Callback receiving one method call for each player state that QbVideoPlayer enters.
 */
package com.drabedex.qbvideoplayer.listener;

/**
 * Told by QbVideoPlayer each time the player enters a state.
 */
public interface VideoCallBack {
    void videoNormal();

    void videoPrepareing();

    void videoPlaying();

    void videoPause();

    void videoBufferingStart();

    void videoAutoComplete();

    void videoError();
}
