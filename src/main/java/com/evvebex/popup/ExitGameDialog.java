/*
 * Builds an exit prompt as a Popup with a translucent black shade, a centred panel, a question
 * label and two image buttons wired through CallbackListener. The label and the buttons are placed
 * from the panel's position and size, so the panel has to be added and centred before them.
 */
package com.evvebex.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.scf.ui.Popup;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

/**
 * Asks whether to leave the game. Quit ends the program; the close button removes the dialog and
 * then runs the close callback.
 */
public final class ExitGameDialog extends Popup {

    public ExitGameDialog(String placement) {
        Image shade = Assets.createBlankImage();
        shade.setColor(Color.BLACK);
        // Alpha 0.4 lets the layer below show through the shade.
        shade.getColor().a = 0.4f;
        addActor(shade);

        Image panel = Assets.createImage("xpic/JM-tongyong-di.png");
        addActor(panel);
        panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        Label question = TextUtil.textLabel("Exit the game?");
        addActor(question);
        // The label's centre sits two thirds of the way up the panel.
        question.setPosition(getWidth() / 2, panel.getY() + panel.getHeight() * 2 / 3, Align.center);

        Image quitButton = Assets.createImage("dialog/JM-tuichu-anniu.png");
        addActor(quitButton);
        quitButton.setPosition(getWidth() / 2, panel.getY() + 65, Align.bottom);
        quitButton.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object data) {
                // Queues an orderly shutdown of the application instead of ending the process at
                // once.
                Gdx.app.exit();
            }
        }));

        Image closeButton = Assets.createImage("dialog/JM-guanbi-anniu.png");
        addActor(closeButton);
        // The close button's top edge is anchored 35 px in from the panel's right edge and 40 px
        // below its top.
        closeButton.setPosition(panel.getX() + panel.getWidth() - 35, panel.getY() + panel.getHeight() - 40, Align.top);
        closeButton.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object data) {
                // Goes through requestClose rather than close, so canClose is checked first.
                requestClose();
            }
        }));
    }
}
