/*
 * Builds the main menu: a background, a more-games button, music and sound toggles, the logo, an
 * animated play button that opens LevelSelectScreen and a rate button. Tapping rate sets the saved
 * rated flag and saves, so later builds drop the rate button and lower the play button instead.
 * Once level 1 has at least one star, the first build in a run queues a single Home interstitial,
 * guarded by GameState.homeAdShown. Back opens the exit-game dialog.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.layer.BaseLayer;
import com.evvebex.g.scf.render.RenderUtil;
import com.evvebex.g.scf.shop.dialog.MusicToggle;
import com.evvebex.g.scf.shop.dialog.SoundToggle;
import com.evvebex.popup.InterstitialAd;
import com.evvebex.oldad.AdConfig;
import p.sunmes.les.action.Task;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.manager.StageManager;
import p.sunmes.les.util.Assets;

public final class MenuScreen extends BaseLayer {

    public MenuScreen() {
    }

    @Override
    public void build() {

        Image background = Assets.createImage("xpic/Z-beijin.jpg");
        addActor(background);
        RenderUtil.fitToScreen(background);

        SoundManager.getInstance().playMusic("mfx/candyMainBgm_1.mp3");


        Image moreBtn = Assets.createImage("dialog/Z-more.png");
        addActor(moreBtn);
        // Top-left alignment pins the button's top-left corner to the layer's top-left corner.
        moreBtn.setPosition(0.f, getHeight(), Align.topLeft);
        moreBtn.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object object) {
                AdManager.openMoreGames();
            }
        }));

        MusicToggle musicToggle = new MusicToggle();
        addActor(musicToggle);
        musicToggle.setPosition(getWidth() - 10.0f, getHeight() - 10.0f, Align.topRight);

        SoundToggle soundToggle = new SoundToggle();
        addActor(soundToggle);
        // Bottom-right alignment at the music toggle's x minus 10 and bottom y puts the sound
        // toggle 10 to its left, with the bottoms lined up.
        soundToggle.setPosition(musicToggle.getX() - 10.0f, musicToggle.getY(), Align.bottomRight);

        Image logoTexture = Assets.createImage("dialog/Z-logo.png");
        addActor(logoTexture);
        logoTexture.setPosition(getWidth()/2.f, getHeight()-100.f, Align.top);

        Image playButton = Assets.createImage("dialog/Z-play.png");
        addActor(playButton);
        // The play button's top sits 195 below the logo's bottom edge (getY is the bottom), and
        // the rate button's top sits 50 below the play button's bottom.
        playButton.setPosition(getWidth()/2.f, logoTexture.getY() - 195.0f, Align.top);
        playButton.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object object) {
                LayerManager.transitionTo(new LevelSelectScreen());
            }
        }));


        Image rateBtn = Assets.createImage("dialog/Z-rate.png");
        addActor(rateBtn);
        rateBtn.setPosition(getWidth() / 2, playButton.getY() - 50.0f, Align.top);
        rateBtn.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object object) {
                AdManager.showBanner();

                SaveManager.getData().rated = true;
                SaveManager.save();
            }
        }));

        // The origin is centered before scaling so the pop-in grows from the middle: from 0 to 1.2
        // over 0.5 s, back to 1 over 0.3 s, then an endless pulse between 1.1 and 0.9 with 1.5 s
        // halves.
        playButton.setOrigin(Align.center);
        playButton.setScale(0.f);
        playButton.addAction(
                Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.pow3In),
                        Actions.scaleTo(1.f, 1.f, 0.3f, Interpolation.pow3Out),
                        Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 1.5f), Actions.scaleTo(0.9f, 0.9f, 1.5f)))
                ));

        if(!SaveManager.getData().rated) {
            rateBtn.setScale(0.f);
            rateBtn.setOrigin(Align.center);
            // Same pop-in, starting 0.2 s after the play button's, with a faster pulse of 1.25 s
            // halves.
            rateBtn.addAction(Actions.sequence(Actions.delay(0.2f), Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.pow3In),
                    Actions.scaleTo(1.f, 1.f, 0.3f, Interpolation.pow3Out),
                    Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 1.25f), Actions.scaleTo(0.9f, 0.9f, 1.25f)))
                ));
        } else {
            // Once rated, the rate button is taken off the layer and the play button moves 50
            // down.
            rateBtn.remove();
            playButton.moveBy(0,-50);
        }

        AdManager.hideBanner();
        AdManager.showExitAd();

        // show the home interstitial once, after the first level has been cleared
        if(!GameState.homeAdShown && SaveManager.getData().getStars(1) > 0) {
            // The flag is set before the task is queued, so later builds in this run skip the
            // block even when no ad turns out to be allowed.
            GameState.homeAdShown = true;
            addAction(new Task() {
                @Override
                public void run() {
                    // The ad is created only when AdManager allows it; onAdShow is reported before
                    // it is added, and closing it reports onAdClose and then runs emptyCallback.
                    if (AdManager.canShowInterstitial()) {
                        AdConfig.listener.onAdShow();
                        InterstitialAd interstitial = new InterstitialAd("Home");
                        interstitial.setCloseCallback(new Callback() {
                            @Override
                            public void call(Object obj) {
                                AdConfig.listener.onAdClose();
                                if (emptyCallback != null) {
                                    emptyCallback.call();
                                }
                            }
                        });
                        // A standalone ad goes straight onto the stage; otherwise its host
                        // attaches it.
                        if (interstitial.isStandalone()) {
                            StageManager.stage.addActor(interstitial);
                        } else {
                            interstitial.getHost().attach(interstitial);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected boolean onBack() {
        // Back on the menu never leaves directly; it opens the exit-game dialog.
        AdManager.createExitGameDialog();
        return false;
    }

    @Override
    public void dispose() {

    }

    /**
     * No-op run after the Home interstitial closes; the null check there lets this field be
     * cleared.
     */
    VoidCallback emptyCallback = new VoidCallback() {
        @Override
        public void call() {
        }
    };

}
