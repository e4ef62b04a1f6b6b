/*
 * Shows an out-of-moves dialog that offers a rewarded video, with a countdown that closes the
 * dialog on its own. open resets the timer to five seconds and pauses audio. act runs the timer
 * each frame while the dialog is visible, beeps each time the shown second changes, and closes the
 * dialog at zero. The free button plays a reward video and calls closeListener only when the ad
 * callback reports true.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

public final class LoseDialog extends BaseDialog {
  private Label countdownLabel;
  private float countdown;
  private int lastSecond;

  public LoseDialog() {
    panel = Assets.createImage("xpic/JM-tongyong-di.png");
    content.addActor(panel);
    // Everything below is placed relative to this centred panel, so it must be positioned first.
    panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

    Image outOfMoves = Assets.createImage("dialog/Jm-moves-zi.png");
    content.addActor(outOfMoves);
    outOfMoves.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY() + panel.getHeight() - 36, Align.top);

    closeButton.setPosition(panel.getX() + panel.getWidth() - 35, panel.getY() + panel.getHeight() - 40, Align.top);
    content.addActor(closeButton);

    Label messageLabel = TextUtil.textLabel("Almost win!You could watch a video to continue!");
    messageLabel.setFontScale(0.65f);
    content.addActor(messageLabel);
    messageLabel.setWrap(true);
    messageLabel.setWidth(370);
    messageLabel.setAlignment(Align.top);
    messageLabel.setPosition(getWidth() / 2, outOfMoves.getY() - 40, Align.top);

    Image plus5Text = Assets.createImage("dialog/JM-moves+5.png");
    content.addActor(plus5Text);
    plus5Text.setPosition(getWidth() / 2, getHeight()/2 - 15, Align.center);

    Image freeButton = Assets.createImage("dialog/JM-free-anniu.png");
    content.addActor(freeButton);
    freeButton.setPosition(getWidth() / 2, panel.getY() + 65, Align.bottom);

    Image countdownHalo = Assets.createImage("dialog/Jm-daojishi-guanghuan.png");
    content.addActor(countdownHalo);
    countdownHalo.setPosition(getWidth() / 2, panel.getY() + panel.getHeight() + 30, Align.bottom);
    countdownHalo.setOrigin(Align.center);
    // The halo turns 360 degrees each second around its centre, with no end.
    countdownHalo.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 1)));

    countdownLabel = TextUtil.numberLabel(5);
    content.addActor(countdownLabel);
    countdownLabel.setAlignment(Align.center); // Center the digits inside the label
    countdownLabel.setPosition(countdownHalo.getX() + countdownHalo.getWidth() / 2,
        countdownHalo.getY() + (countdownHalo.getHeight() / 2), Align.center);

    freeButton.addListener(new CallbackListener(new Callback() {
      @Override
      public final void call(Object data) {
        AdManager.showRewardVideo("LoseDialog", new Callback() {
          @Override
          public final void call(Object data) {
            // The ad result is treated as a Boolean; null or false leaves the dialog alone, and
            // audio is resumed in every case.
            Boolean shouldClose = (Boolean) data;

            if (shouldClose != null && shouldClose && closeListener != null) {
              closeListener.call();
            }
            SoundManager.getInstance().resume();
          }
        });
      }
    }));
  }

  @Override
  public final void act(float delta) {
    super.act(delta);
    // super.act keeps the halo spinning, but the countdown is frozen while the dialog is hidden.
    if (!isVisible()) return;

    countdown -= delta;
    // Clamping to zero makes ceil give 0 on the closing frame; close hides the dialog, so later
    // frames stop at the visibility check.
    if(countdown <= 0) {
      countdown = 0;
      close();
    }
    // ceil rounds partial seconds up: 4.3 shows 5 and 0.2 shows 1, so the label reads 5, 4, 3, 2,
    // 1 and then 0.
    int second = (int) Math.ceil(countdown);
    // lastSecond is still 0 when a frame first shows 5, so that frame beeps too, and every later
    // change of second beeps once.
    if(lastSecond != second) {
      lastSecond = second;
      SoundManager.getInstance().playSound("mfx/sound_warning.mp3");
    }
    countdownLabel.setText(String.valueOf(second));
  }

  @Override
  public final void open() {
    super.open();
    countdown = 4 + 1;
    // Audio stays paused until the reward-video callback resumes it.
    SoundManager.getInstance().pause();
  }

  public VoidCallback closeListener;
}
