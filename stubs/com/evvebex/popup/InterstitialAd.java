package com.evvebex.popup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.scf.ui.Popup;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.core.GameStage;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.util.Assets;

/**
 * Stand-in for the in-house full-screen ad: a dimmed placeholder picture with a close button.
 * Closing removes it and runs the close callback.
 */
public final class InterstitialAd extends Popup {

    /**
     * Where a non-standalone ad is shown.
     */
    public interface Host {
        void attach(InterstitialAd ad);
    }

    public InterstitialAd(String placement) {
        Image shade = Assets.createBlankImage();
        shade.setColor(Color.BLACK);
        shade.getColor().a = 0.7f;
        addActor(shade);

        Image picture = Assets.createImage("xpic/ad-chaping.png");
        addActor(picture);
        picture.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        Image closeButton = Assets.createImage("dialog/JM-guanbi-anniu.png");
        addActor(closeButton);
        closeButton.setPosition(picture.getX() + picture.getWidth(), picture.getY() + picture.getHeight(), Align.center);
        closeButton.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object data) {
                requestClose();
            }
        }));
    }

    public boolean isStandalone() {
        return true;
    }

    public Host getHost() {
        return new Host() {
            @Override
            public void attach(InterstitialAd ad) {
                GameStage.root.addActor(ad);
            }
        };
    }
}
