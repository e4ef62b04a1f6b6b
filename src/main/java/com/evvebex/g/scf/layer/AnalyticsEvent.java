package com.evvebex.g.scf.layer;

/**
 * UI event that LayerManager.broadcast hands to every layer and its popups: 100 the shop opened,
 * 101 the shop closed, 201 free diamonds were granted.
 */
public final class AnalyticsEvent {

    public final int code;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
