/*
 * Builds the common dialog frame on top of Popup. It adds a translucent black shade, then a
 * content group that subclasses fill with their panel and controls. It also creates a close button
 * whose tap goes through requestClose. open plays a sound and shows the dialog, and close hides it
 * and then notifies hideListener if one is set.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.g.scf.ui.Popup;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;

public class BaseDialog extends Popup {
  Image shade;
  Group content;
  Image panel;
  Image closeButton;
  public BaseDialog() {
    this.setTransform(false);
    shade = Assets.createBlankImage();
    shade.setColor(Color.BLACK);
    // An alpha of 0.4 darkens the screen behind the dialog while leaving it partly visible.
    shade.getColor().a = 0.4F;
    addActor(shade);

    content = new Group();
    content.setTransform(false);
    addActor(content);

    // The button is created and wired here but not added; each subclass positions it and adds it
    // to content itself.
    closeButton = Assets.createImage("dialog/JM-guanbi-anniu.png");
    closeButton.addListener(new CallbackListener(new Callback() {
      @Override
      public final void call(Object data) {
        BaseDialog.this.requestClose();
      }
    }));
  }

  public void open() {
    SoundManager.getInstance().playSound("mfx/sound_dialog_out.mp3"); // 弹窗音效.
    setVisible(true);
  }

  @Override
  public void close() {
    setVisible(false);
    if(hideListener != null) hideListener.call();
  }
}
