package com.evvebex.oldad;

/**
 * Stand-in for the platform's banner/exit ad view: it keeps its shown and playing state and shows
 * nothing, since no ad service runs here.
 */
public final class BannerView {

    private boolean showing;
    private boolean playing;

    public boolean isShowing() {
        return showing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void show() {
        showing = true;
        playing = true;
    }

    public void hide() {
        showing = false;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = showing;
    }
}
