package com.evvebex.promo;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.ads.AdManager;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.util.Assets;

/**
 * Stand-in for the cross-promotion icons under a dialog: three placeholder icons that open the
 * "More games" page.
 */
public final class AdPanel {

    public AdPanel(String placement) {
    }

    public Image getTopIcon() {
        return createIcon();
    }

    public Image getLeftIcon() {
        return createIcon();
    }

    public Image getRightIcon() {
        return createIcon();
    }

    private static Image createIcon() {
        Image icon = Assets.createImage("dialog/ad-icon.png");
        icon.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object data) {
                AdManager.openMoreGames();
            }
        }));
        return icon;
    }
}
