/*
 * Level-failed dialog. The constructor builds the panel with the level number, a row of remaining
 * targets with counts, a red X, three stars, hidden back and retry buttons, and a group for ad
 * icons. open() plays the fail music once, shows the exit ad and pops the X in. It then runs
 * showAction either directly or through AdManager.runDelayedAd; showAction reveals the buttons one
 * after the other. canClose returns false, so the buttons are the only way out: retry starts a new
 * GameBoard, back goes to LevelSelectScreen.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.promo.AdPanel;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.scf.board.GameBoard;
import com.evvebex.scf.board.LevelSelectScreen;
import p.sunmes.les.action.Task;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

public final class FailDialog extends BaseDialog {
	private Image stars[] = new Image[3];
	private Image xMark;
	Image backButton, retryButton;
	
	@Override
	public final void open() {
		super.open();
		
		SoundManager.getInstance().playMusic("mfx/music_fail.mp3");
		// Looping is turned off after playMusic, so the fail tune plays once.
		SoundManager.getInstance().getMusic().setLooping(false);
		
		AdManager.showExitAd();
		
		// The X starts at scale 0 from the constructor. This squash-and-stretch sequence ends at
		// scale 1, pauses 0.2 s, and then the Task chooses how showAction is reached.
		xMark.addAction(Actions.sequence(
			Actions.scaleTo(0.3f, 1.15f, 0.2f),
			Actions.scaleTo(1.15f, 0.85f, 0.1f),
			Actions.scaleTo(1.0f, 1.0f, 0.1f),
			Actions.delay(0.2f),
			new Task() { @Override
			public void run() {
				if (AdManager.isAdsDisabled()) {
					showAction.call();
				} else {
					// When ads are enabled, showAction is handed to runDelayedAd as its callback
					// rather than being called here.
					AdManager.runDelayedAd(0, "WinDialog", showAction);
				}
			} }
		));
		
		// Cleared on every open so icons from an earlier open are not stacked again.
		adGroup.clear();
		// Each icon that is null is skipped. The top icon hangs centred below the group's top
		// edge, and the left and right icons hang from its corners.
		if (AdManager.isInGameIconAdEnabled() == true) {
			AdPanel adPanel = new AdPanel("PauseDialog");
			Image adImg = adPanel.getTopIcon();
			if (adImg != null) {
				adImg.setPosition(
					adGroup.getWidth() / 2f, 0,
					Align.top);
				adGroup.addActor(adImg);
			}
			adImg = adPanel.getLeftIcon();
			if (adImg != null) {
				adImg.setPosition(
					0, 0, Align.topLeft);
				adGroup.addActor(adImg);
			}
			adImg = adPanel.getRightIcon();
			if (adImg != null) {
				adImg.setPosition(
					adGroup.getWidth(), 0, Align.topRight);
				adGroup.addActor(adImg);
			}
		} else {
			System.out.println("Not show iconAds.");
		}
	}
	
	private Group adGroup;
	
	public FailDialog() {
		// 获取面板
		panel = Assets.createImage("xpic/JM-lose-di.png");		
		content.addActor(panel);
		panel.setPosition(
			getWidth() / 2f, getHeight() / 2f + 50f,
			Align.center);
		
		// The level text is read once at construction and is not refreshed by open().
		Label levelLabel = TextUtil.textLabel(
			TextUtil.format("Level: %d", GameState.levelOfWorld));
		content.addActor(levelLabel);
		levelLabel.setAlignment(Align.top);
		levelLabel.setPosition(
			getWidth() / 2f, panel.getY() + panel.getHeight() - 120f,
			Align.top);
		
		Group targetGroup = new Group();
		content.addActor(targetGroup);
		targetGroup.setSize(345f, 85f);
		targetGroup.setPosition(getWidth() / 2f - 20, getHeight() / 2f + 50f, 
			Align.center);
		
		// Width is split into n+1 slots for odd n and n+2 for even n, with even counts shifted
		// half a slot to stay centred. For 3 targets: 345/4 = 86.25, centres at 86.25, 172.5,
		// 258.75. For 2 targets: 345/4 = 86.25, centres at 129.375 and 215.625, both symmetric
		// about 172.5.
		boolean even = GameState.targetIds.length % 2 == 0;
		float slotWidth = targetGroup.getWidth() / ((even ? 1 : 0) + (GameState.targetIds.length + 1));
		
		for (int i = 0; i < GameState.targetIds.length; ++i) {
			Image icon = GameBoard.createTargetIcon(GameState.targetIds[i]);
			icon.setSize(75f, 75f);
			icon.setScaling(Scaling.fit);
			targetGroup.addActor(icon);
			icon.setPosition((1 + i) * slotWidth, targetGroup.getHeight() / 2f, Align.center);
			if (even) { icon.moveBy(slotWidth / 2f, 0); }
			
			Label amountLabel = TextUtil.numberFontLabel("999");
			amountLabel.setFontScale(0.65f);
			targetGroup.addActor(amountLabel);
			amountLabel.setAlignment(Align.bottomRight);
			// The count sits bottom-right, 10 px past the icon's right edge and 4 px below its
			// bottom.
			amountLabel.setPosition(icon.getX() + icon.getWidth() + 10f, icon.getY() - 4f, Align.bottomRight);
			
			// targetCounts is read with the same index, so it needs at least as many entries as
			// targetIds.
			amountLabel.setText(String.valueOf(GameState.targetCounts[i]));
		}
		
		// 红叉
		xMark = Assets.createImage("dialog/JM-chahao.png");
		content.addActor(xMark);
		xMark.setPosition(
			targetGroup.getX() + targetGroup.getWidth(), 
			targetGroup.getY() + targetGroup.getHeight() / 2f, 
			Align.center);
		xMark.setOrigin(Align.center);
		// Scale 0 keeps the X hidden until open() animates it in.
		xMark.setScale(0f);
		
		// 两个按钮
		backButton = Assets.createImage("dialog/JM-fanhuizhujiem-anniu.png");
		retryButton = Assets.createImage("dialog/JM-chongwan-anniu.png");
		
		content.addActor(retryButton);
		content.addActor(backButton);
		
		retryButton.setPosition(getWidth() / 2f + 30f, panel.getY() + 70f);
		backButton.setPosition(getWidth() / 2f  - 30f, retryButton.getY(), Align.bottomRight);
		
		for (int i = 0; i < stars.length; ++i) {
			Image star = Assets.createImage("dialog/JM-xingxin2.png");
			stars[i] = star;
			content.addActor(star);
			star.setOrigin(Align.center);
		}
		
		stars[1].setPosition(
			getWidth() / 2f, 
			panel.getY() + panel.getHeight() + 5f,
			Align.bottom);
		
		// The side stars sit 30 px out from the centre star and 30 px lower. Below they are shrunk
		// to 0.85 and tilted ±30° about their centres.
		stars[0].setPosition(stars[1].getX() - 30f - stars[0].getWidth(), 
			stars[1].getY() - 30f);
		stars[2].setPosition(stars[1].getX() + 30f + stars[1].getWidth(), 
			stars[0].getY());
		
		stars[0].setScale(0.85f);
		stars[0].setRotation(30);
		stars[2].setScale(0.85f);
		stars[2].setRotation(-30);
		
		retryButton.setOrigin(Align.center);
		// Hidden and at scale 0 until showAction makes them visible and scales them up.
		retryButton.setVisible(false);
		retryButton.setScale(0f);
		backButton.setOrigin(Align.center);
		backButton.setVisible(false);
		backButton.setScale(0f);
		
		retryButton.addListener(new CallbackListener(new Callback<Object>() {
			@Override public void call(Object data) {
				// Taps are ignored while the pop-in action is still running on the button.
				if (retryButton.hasActions() == false) {
					AdManager.sendRetryLevel(GameState.stageIndex);
					LayerManager.transitionTo(new GameBoard());
				}
			}
		}));
		
		backButton.addListener(new CallbackListener(new Callback<Object>() {
			@Override public void call(Object data) {
				if (backButton.hasActions() == false) {
					LayerManager.transitionTo(new LevelSelectScreen());
				}
			}
		}));
		
		adGroup = new Group();
		// Without transform the group draws its children at its position but ignores any scale or
		// rotation of its own.
		adGroup.setTransform(false);
		content.addActor(adGroup);
		adGroup.setWidth(410f);
		// Only width is set, so the height stays 0 and the group's top edge lies 80 px under the
		// panel; the icons hang below that line.
		adGroup.setPosition(
			getWidth() / 2f, panel.getY() - 80f, Align.center);
	}
	
	@Override
	public final boolean canClose() { return false; }
	/**
	 * The back button appears after 0.4 s and retry after 0.6 s. Each becomes visible only when
	 * its delay ends, then squashes and stretches back to scale 1 over 0.45 s.
	 */
	private VoidCallback showAction = new VoidCallback() {
		@Override
		public void call() {
			backButton.addAction(Actions.sequence(
				Actions.delay(0.4f),
				Actions.visible(true),
				Actions.scaleTo(0.8f, 1.2f, 0.2f),
				Actions.scaleTo(1.1f, 0.9f, 0.15f),
				Actions.scaleTo(1.0f, 1.0f, 0.1f)
			));
			
			retryButton.addAction(Actions.sequence(
				Actions.delay(0.6f),
				Actions.visible(true),
				Actions.scaleTo(0.8f, 1.2f, 0.2f),
				Actions.scaleTo(1.1f, 0.9f, 0.15f),
				Actions.scaleTo(1.0f, 1.0f, 0.1f)
			));
		}
	};
}
