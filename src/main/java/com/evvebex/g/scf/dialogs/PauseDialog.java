/*
 * Builds the pause menu: music and sound switches, continue, replay and menu buttons, and a strip
 * of icon ads. Each switch is an on image drawn over an off image, and a FollowAction on the off
 * image is bound to it. A tap slides the on image aside and saves the setting through SaveManager.
 * With ads enabled, open hides the three buttons and pops them in after a delayed ad, and
 * requestClose refuses until they have appeared. close runs onClose, hides the exit ad and resumes
 * the audio that open paused.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.data.action.FollowAction;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.scf.board.GameBoard;
import com.evvebex.scf.board.LevelSelectScreen;
import com.evvebex.promo.AdPanel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;

public final class PauseDialog extends BaseDialog {
  Image soundToggle;
  Image musicToggle;
  Image continueButton;
  Image replayButton;
  Image menuButton;
  public VoidCallback onClose;

  private Group adGroup;
  private Image musicCloseButton;
  private Image soundCloseButton;

  public PauseDialog() {
    panel = Assets.createImage("xpic/JM-zanting-di.png");
    super.content.addActor(panel);
    // The panel sits 50 above centre so the ad strip fits 80 below the panel's bottom edge.
    panel.setPosition(getWidth() / 2, getHeight() / 2 + 50, Align.center);

    musicToggle = Assets.createImage("dialog/JM-kai-anniu.png");
    soundToggle = Assets.createImage("dialog/JM-kai-anniu.png");
    musicCloseButton = Assets.createImage("dialog/Jm-guan-anniu.png");
    soundCloseButton = Assets.createImage("dialog/Jm-guan-anniu.png");
    continueButton = Assets.createImage("dialog/JM-jixu-anniu.png");
    replayButton = Assets.createImage("dialog/JM-chongwan-anniu.png");
    menuButton = Assets.createImage("dialog/JM-fanhuizhujiem-anniu.png");

    // Each off image is added before its on image, so the on image draws on top and covers it
    // while the setting is enabled.
    content.addActor(musicCloseButton);
    content.addActor(musicToggle);
    content.addActor(soundCloseButton);
    content.addActor(soundToggle);
    content.addActor(continueButton);
    content.addActor(replayButton);
    content.addActor(menuButton);

    // Replay is centred at the bottom of the panel. Menu ends 15 to its left and continue starts
    // 15 to its right, and both sit 15 higher than replay.
    replayButton.setPosition(getWidth() / 2, panel.getY() + 50, Align.bottom);
    menuButton.setPosition(replayButton.getX() - 15, replayButton.getY() + 15, Align.bottomRight);
    continueButton.setPosition(replayButton.getX() + replayButton.getWidth() + 15, menuButton.getY());

    FollowAction musicFollow = new FollowAction();
    musicFollow.bind(musicToggle, musicCloseButton);
    musicCloseButton.addAction(musicFollow);

    FollowAction soundFollow = new FollowAction();
    soundFollow.bind(soundToggle, soundCloseButton);
    soundCloseButton.addAction(soundFollow);

    soundToggle.setPosition(getWidth()/2 -10, panel.getY() + panel.getHeight() - 180, Align.center);
    // Music's bottom edge goes 70 below sound's bottom edge, so music is the lower switch.
    musicToggle.setPosition(getWidth()/2 -10, soundToggle.getY() - 70, Align.bottom);

    // A disabled switch starts one width to the right and fully transparent, the same end state as
    // the off animation, so the off image shows.
    if (!SoundManager.getInstance().isMusicEnabled()) {
      musicToggle.moveBy(musicToggle.getWidth(), 0);
      musicToggle.getColor().a = 0.0F;
    }

    if (!SoundManager.getInstance().isSoundEnabled()) {
      soundToggle.moveBy(soundToggle.getWidth(), 0);
      soundToggle.getColor().a = 0.0F;
    }

    final PauseDialog dialog = this;
    musicToggle.addListener(new InputListener() {
      @Override
      public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Taps are ignored while a slide is still running; otherwise moves could stack and push
        // the image past its two resting positions.
        if (!dialog.musicToggle.hasActions()) {
          if (SoundManager.getInstance().isMusicEnabled()) {
            // Turning off slides one width right and fades out over 0.2 s; turning on reverses
            // both.
            dialog.musicToggle.addAction(Actions.parallel(Actions.moveBy(dialog.musicToggle.getWidth(), 0, 0.2f), Actions.fadeOut(0.2f)));
            SoundManager.getInstance().disableMusic();
            SaveManager.getData().musicEnabled = false;
          } else {
            dialog.musicToggle.addAction(Actions.parallel(Actions.moveBy(-dialog.musicToggle.getWidth(), 0.0F, 0.2f), Actions.fadeIn(0.2f)));
            SoundManager.getInstance().enableMusic();
            SaveManager.getData().musicEnabled = true;
          }
          // The setting is saved after every toggle so it lasts beyond this dialog.
          SaveManager.save();
        }

        // Returning false does not claim the touch, so this listener gets no touchUp or drag for
        // it.
        return false;
      }
    });
    soundToggle.addListener(new InputListener() {
      @Override
      public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if(!dialog.soundToggle.hasActions()) {
          if (SoundManager.getInstance().isSoundEnabled()) {
            dialog.soundToggle.addAction(Actions.parallel(Actions.moveBy(dialog.soundToggle.getWidth(), 0.0F, 0.2f), Actions.fadeOut(0.2f)));
            SoundManager.getInstance().disableSound();
            SaveManager.getData().soundEnabled = false;
          } else {
            dialog.soundToggle.addAction(Actions.parallel(Actions.moveBy(-dialog.soundToggle.getWidth(), 0.0F, 0.2f), Actions.fadeIn(0.2f)));
            SoundManager.getInstance().enableSound();
            SaveManager.getData().soundEnabled = true;
          }
          SaveManager.save();
        }

        return false;
      }
    });

    continueButton.addListener(new CallbackListener(new Callback() {
      @Override
      public final void call(Object data) {
        // While a button is still popping in it has actions, so taps on it are ignored.
        if(!dialog.continueButton.hasActions()) {
          dialog.requestClose();
        }
      }
    }));
    replayButton.addListener(new CallbackListener(new Callback() {
      @Override
      public final void call(Object data) {
        if(!dialog.replayButton.hasActions()) {
          // Replay and menu change screen through LayerManager without closing the dialog first.
          LayerManager.transitionTo(new GameBoard());
        }
      }
    }));
    menuButton.addListener(new CallbackListener(new Callback() {
      @Override
      public final void call(Object data) {
        if(!dialog.menuButton.hasActions()) {
          LayerManager.transitionTo(new LevelSelectScreen());
        }
      }
    }));

    adGroup = new Group();
    adGroup.setTransform(false);
    content.addActor(adGroup);
    adGroup.setWidth(410);
    // With zero height, centring puts the strip's baseline 80 below the panel; the icons hang
    // below it with their tops at y 0.
    adGroup.setPosition(getWidth() / 2, panel.getY() - 80, Align.center);
  }

  @Override
  public final void open() {
    super.open();
    // Buttons are hidden and scaled to zero around their centres so the delayed callback can pop
    // them in. Each waits 0.1, 0.15 or 0.2 s, grows to 1.1 over 0.4 s, then settles to 1.0 over
    // 0.15 s.
    if(!AdManager.isAdsDisabled()) {
      AdManager.showExitAd();
      continueButton.setVisible(false);
      replayButton.setVisible(false);
      menuButton.setVisible(false);
      continueButton.setOrigin(Align.center);
      replayButton.setOrigin(Align.center);
      menuButton.setOrigin(Align.center);
      continueButton.setScale(0.0f);
      replayButton.setScale(0.0f);
      menuButton.setScale(0.0f);
      final PauseDialog dialog = this;
      AdManager.runDelayedAd(0.5f, "PauseDialog", new VoidCallback() {
        @Override
        public final void call() {
          dialog.continueButton.addAction(Actions.sequence(
              Actions.delay(0.1f),
              Actions.visible(true),
              Actions.scaleTo(1.1f, 1.1f, 0.4f),
              Actions.scaleTo(1.0f, 1.0f, 0.15f)
          ));
          dialog.replayButton.addAction(Actions.sequence(
              Actions.delay(0.15f),
              Actions.visible(true),
              Actions.scaleTo(1.1f, 1.1f, 0.4f),
              Actions.scaleTo(1.0f, 1.0f, 0.15f)
          ));
          dialog.menuButton.addAction(Actions.sequence(
              Actions.delay(0.2f),
              Actions.visible(true),
              Actions.scaleTo(1.1f, 1.1f, 0.4f),
              Actions.scaleTo(1.0f, 1.0f, 0.15f)
          ));
        }
      });
    }
    SoundManager.getInstance().pause();

    // The strip is cleared and rebuilt from a new AdPanel on each open so icons do not pile up;
    // any null icon is skipped.
    adGroup.clear();
    if (AdManager.isInGameIconAdEnabled()) {
      final AdPanel adPanel = new AdPanel("PauseDialog");

      Image top = adPanel.getTopIcon();
      if(top != null) {
        top.setPosition(adGroup.getWidth()/2, 0, Align.top);
        adGroup.addActor(top);
      }

      Image left = adPanel.getLeftIcon();
      if(left != null) {
        left.setPosition(0, 0, Align.topLeft);
        adGroup.addActor(left);
      }

      Image right = adPanel.getRightIcon();
      if(right != null) {
        right.setPosition(adGroup.getWidth(), 0, Align.topRight);
        adGroup.addActor(right);
      }
    }else{
      System.out.println("Not show iconAds.");
    }
  }

  @Override
  public final boolean requestClose() {
    // Menu finishes last (0.2 + 0.4 + 0.15 = 0.75 s, against 0.65 and 0.7), so once it is visible
    // and idle all three buttons are done. With ads disabled the buttons are never hidden, and
    // closing is allowed at once.
    return menuButton.isVisible() && !menuButton.hasActions() ? super.requestClose() : false;
  }

  @Override
  public final void close() {
    // The base close hides the dialog and calls hideListener before onClose runs and audio
    // resumes.
    super.close();
    if (onClose != null) {
      onClose.call();
    }
    AdManager.hideExitAd();
    SoundManager.getInstance().resume();
  }
}
