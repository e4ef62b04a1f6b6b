package com.evvebex.ads;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;

/**
 * The ad and analytics service behind AdManager. AdManager builds a default one that keeps ads
 * off; a platform sets its own through AdManager.setAdProvider.
 */
public interface AdProvider {

    boolean isEnabled();

    void showRewardVideo(Callback<Boolean> callback);

    void requestString(String key, Callback<String> callback);

    String[] getTestDevices();

    boolean isAdsDisabled();

    void hideBanner();

    void showBanner();

    /**
     * Shows a loaded interstitial and runs the action once it closes.
     */
    void showInterstitial(VoidCallback action);

    boolean isInterstitialLoaded();

    void reportEvent(String event);

    boolean isReady();
}
