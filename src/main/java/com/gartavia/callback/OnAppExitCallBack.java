package com.gartavia.callback;

/**
 * MainActivity finishes its activity in both cases.
 */
public interface OnAppExitCallBack {

    /** The channel has ended the game. */
    void ChannelSDKExit();

    /** The channel shows no exit screen: the game ends itself. */
    void GameExit();
}
