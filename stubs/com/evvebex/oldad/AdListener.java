package com.evvebex.oldad;

/**
 * Stand-in for the ad service's listener around the home interstitial; with no ad service there is
 * nothing to tell.
 */
public class AdListener {

    public void onAdShow() {
    }

    public void onAdClose() {
    }
}
