/*
 * Runs when the delay set up by AdManager.runDelayedAd ends and decides how a full-screen ad is
 * shown and when the caller's action runs. A loaded provider interstitial wins and receives the
 * action. Otherwise the action runs directly when the full-ad flag is off, or after an in-game
 * InterstitialAd closes.
 */
package com.evvebex.ads;

import com.evvebex.oldad.AdConfig;
import com.evvebex.popup.InterstitialAd;
import p.sunmes.les.action.Task;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.core.GameStage;

final class DelayedAdAction extends Task {
    /**
     * May be null, and every call site checks for null first.
     */
    final VoidCallback action;
    private String placement;

    DelayedAdAction(VoidCallback action, String placement) {
        this.action = action;
        this.placement = placement;
    }

    @Override
    public void run() {
        if(!AdManager.getAdProvider().isInterstitialLoaded()) {
            if(!AdManager.isInGameFullAdEnabled()) {
                if(this.action != null) this.action.call();
            } else {
                // Both states are captured before anything changes, so the close callback restores
                // only what was active.
                boolean wasShown = AdConfig.adView.isShowing();
                boolean wasPlaying = AdConfig.adView.isPlaying();
                if(wasShown) AdConfig.adView.hide();
                if(wasPlaying) AdConfig.adView.pause();
                InterstitialAd ad = new InterstitialAd(placement);
                DelayedAdAction self = this;
                ad.setCloseCallback(new Callback() {
                   @Override
                   public void call(Object result) {
                        if(wasShown) AdConfig.adView.show();
                        if(wasPlaying) AdConfig.adView.resume();
                        // The caller's action runs last, after the view is restored.
                        if (self.action != null) self.action.call();
                   }
                });
                if(ad.isStandalone()) GameStage.root.addActor(ad);
                else ad.getHost().attach(ad);
            }
        }
        else {
            AdManager.getAdProvider().showInterstitial(action);
        }
    }
}
