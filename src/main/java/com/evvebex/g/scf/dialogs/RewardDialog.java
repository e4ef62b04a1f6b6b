/*
 * Gift-box reward dialog. The constructor shows the level number, a spinning glow, a looping
 * bouncing box, an ad tag, a start button that requests close, and a pointing hand. The first
 * touch on the box sets gifted and goes through AdManager.runDelayedAd, whose callback calls
 * onClaimed. onClaimed stops the box loop, flips the lid off, bursts a glow and pops in a random
 * item from ITEMS. It then passes that item to onItemSelected while the rest of the dialog fades
 * out. getItemX and getItemY expose the item's position once it exists.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.data.types.ItemType;
import p.sunmes.les.action.Task;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.TextUtil;

public final class RewardDialog extends BaseDialog {
	/**
	 * Pool for the reward, indexed by RandomUtil.nextInt(ITEMS.length) in onClaimed, so it must
	 * not be empty.
	 */
	static final ItemType ITEMS[] = {
		ItemType.Bomb, ItemType.Hammer,
		ItemType.Magic, ItemType.StepAppend, ItemType.Switcher
	};
	
	Image	boxFrame, boxLid;
	Group	boxGroup;
	Image	itemImage;
	
	/**
	 * Optional; onClaimed checks it for null before passing the chosen item.
	 */
	public Callback<ItemType>	onItemSelected;
	
	/** 设置：是否已经领取. */
	private boolean	gifted;
	
	/**
	 * itemImage is assigned only in onClaimed, so both getters need the gift to have been claimed
	 * first.
	 */
	public final float getItemX() { return itemImage.getX(); }
	public final float getItemY() { return itemImage.getY(); }
	
	public RewardDialog() {
		// 获取面板
		panel = Assets.createImage("xpic/JM-tongyong-di.png");		
		content.addActor(panel);
		panel.setPosition(
			getWidth() / 2f, getHeight() / 2f, 
			Align.center);
		
		// 标题：等级
		Image title = Assets.createImage("dialog/JM-level-zi.png");
		content.addActor(title);
		title.setPosition(
			panel.getX() + panel.getWidth() / 2f + 20f, 
			panel.getY() + panel.getHeight() - 36f, 
			Align.topRight);
		
		Label lblLevel = TextUtil.numberLabel(999);
		lblLevel.setFontScale(0.9f);
		lblLevel.setAlignment(Align.center);
		
		// The group holds the number so it can be tilted -8° about the group's own position, the
		// label's left-middle point, placed at the title's right edge.
		Group grpLabel = new Group();
		content.addActor(grpLabel);
		grpLabel.addActor(lblLevel);
		lblLevel.setPosition(0, 0, Align.left);
		grpLabel.setPosition(
			title.getX() + title.getWidth(), title.getY() + title.getHeight() / 2f + 15f, 
			Align.left);
		grpLabel.setRotation(-8);
		
		lblLevel.setText(String.valueOf(GameState.levelOfWorld));
		
		closeButton.setPosition(
			panel.getX() + panel.getWidth() - 35f, 
			panel.getY() + panel.getHeight() - 40f, 
			Align.top);
		content.addActor(closeButton);
		
		// 底座光环
		Image glow = Assets.createImage("dialog/JM-diguang.png");
		content.addActor(glow);
		glow.setPosition(
			getWidth() / 2f, 
			getHeight() / 2f + 10f, 
			Align.center);
		glow.setOrigin(Align.center);
		glow.setScale(0.7f);
		Assets.prepareActor(glow);
		// Spins one full turn every 4 s for as long as the dialog lives.
		glow.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 4)));
		
		// 盒子组
		boxGroup = new Group();		
		boxGroup.setSize(240, 280);
		
		content.addActor(boxGroup);
		boxGroup.setPosition(
			getWidth() / 2f, 
			getHeight() / 2f + 10f, 
			Align.center);
		// Scaled to 0.65 about its centre, so the 240×280 box draws smaller but stays centred.
		boxGroup.setOrigin(Align.center);
		boxGroup.setScale(0.65f);
		
		boxFrame = Assets.createImage("dialog/dihe-kuang.png");
		boxLid = Assets.createImage("dialog/lihe-gaizi.png");
		
		boxGroup.addActor(boxFrame);
		boxGroup.addActor(boxLid);
		
		boxFrame.setPosition(
			boxGroup.getWidth() / 2f, 
			boxGroup.getHeight() / 2f, 
			Align.center);
		
		boxLid.setPosition(
			boxGroup.getWidth() / 2f, 
			boxGroup.getHeight() / 2f - 15f, 
			Align.bottom);
		boxLid.setOrigin(Align.center);
		// Bottom origin makes the frame's squash and stretch pivot on its base.
		boxFrame.setOrigin(Align.bottom);
		
		// Each cycle lasts 1.6 s. The frame waits 1 s, then takes 0.3 + 0.2 + 0.1 s. The lid
		// shakes for 0.3 s, waits 0.7 s, dips for 0.3 s, jumps for 0.2 s and lands for 0.1 s, also
		// 1.6 s. Its moves of -30, +120 and -90 sum to 0, so it ends where it started.
		boxFrame.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
			new Task() { @Override public void run() {
				boxLid.addAction(Actions.sequence(
					Actions.rotateTo(15, 0.1f),
					Actions.rotateTo(-15, 0.1f),
					Actions.rotateTo(0, 0.1f),
					Actions.delay(0.7f),
					Actions.parallel(
						Actions.moveBy(0, -30f, 0.3f),
						Actions.scaleTo(1.15f, 0.85f, 0.3f)),
					Actions.parallel(
						Actions.moveBy(0, +120f, 0.15f, Interpolation.circleOut),
						Actions.scaleTo(0.85f, 1.15f, 0.2f, Interpolation.circleOut)),
					Actions.parallel(
						Actions.moveBy(0, -90f, 0.1f),
						Actions.scaleTo(1.f, 1.f, 0.1f))
				));
			} },
			Actions.delay(1.f),
			Actions.scaleTo(1.15f, 0.85f, 0.3f),
			Actions.scaleTo(0.85f, 1.15f, 0.2f),
			Actions.scaleTo(1.f, 1.f, 0.1f)
		)));
		
		Image adTag = Assets.createImage("dialog/ad-biaoqian.png");
		content.addActor(adTag);
		adTag.setPosition(
			getWidth() / 2f - 80f, 
			getHeight() / 2f - 60f, 
			Align.center);
		
		// 开始按钮
		Image button = Assets.createImage("dialog/JM-kaishi-anniu.png");
		content.addActor(button);
		button.setPosition(getWidth() / 2f, panel.getY() + 65f, Align.bottom);
		// The start button only requests close; whether it closes is left to the base class
		// through canClose.
		button.addListener(new CallbackListener(
			new Callback<Object>() { @Override public void call(Object data) {
				requestClose();
			} }
		));
		
		// 手指动画指示点击
		hand = Assets.createImage("dialog/shouzi.png");
		content.addActor(hand);
		hand.setOrigin(Align.topLeft);
		hand.setPosition(
			getWidth() / 2f, 
			boxGroup.getY() + boxGroup.getHeight() / 2f, 
			Align.topLeft);
		hand.setScale(0.8f);
		// Each 1 s loop moves the hand 50 px right and down while it grows, then back while it
		// shrinks, for a net move of zero.
		hand.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
			Actions.parallel(
				Actions.scaleTo(1.2f, 1.2f, 0.5f),
				Actions.moveBy(50, -50f, 0.5f)
			),
			Actions.parallel(
				Actions.scaleTo(0.8f, 0.8f, 0.5f),
				Actions.moveBy(-50, +50f, 0.5f)
			)
		)));
		
		// gifted lets only the first touch claim. Returning false means the listener does not keep
		// tracking the touch.
		boxGroup.addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (gifted == false) {
					gifted = true;
					AdManager.runDelayedAd(0, "GiftClick", new VoidCallback() {
						@Override public void call() {
							onClaimed.call(true);
						}
					});
				}				
				return false;
			}
		});
	}
	
	@Override
	public final boolean canClose() {
		return super.canClose();
	}
	
	private Image hand;
	
	/**
	 * The Boolean argument is not read.
	 */
	Callback<Boolean> onClaimed = new Callback<Boolean>() {
		@Override
		public void call(Boolean data) {
			// Scale, rotation and actions are reset so the looping animation stops and the lid
			// opens from an upright pose.
			boxFrame.setScale(1);
			boxFrame.clearActions();
			
			boxLid.setScale(1);
			boxLid.setRotation(0);
			boxLid.clearActions();
			// Over 0.2 s the lid tilts to -45° and moves half its width right and three quarters
			// of the frame height up.
			boxLid.addAction(Actions.parallel(
				Actions.rotateTo(-45, 0.2f),
				Actions.moveBy(boxLid.getWidth() / 2f, boxFrame.getHeight() / 4f * 3f, 0.2f)
			));
			
			Image diguang = Assets.createImage("dialog/JM-diguang.png");
			diguang.setSize(250f, 250f);
			diguang.setScaling(Scaling.fill);
			
			// Added to the dialog rather than content, so the content fade below does not hide the
			// burst or the item.
			addActor(diguang);
			diguang.setPosition(
				boxGroup.getX() + boxGroup.getWidth() / 2f,
				boxGroup.getY() + boxLid.getHeight(),
				Align.center);
			diguang.setOrigin(Align.center);
			diguang.setScale(0f);
			// The burst grows for 0.2 s, holds for 0.9 s and fades for 0.2 s, then is removed.
			// Meanwhile the second action spins it once every 0.75 s.
			diguang.addAction(Actions.sequence(
				Actions.scaleTo(1f, 1f, 0.2f),
				Actions.delay(0.9f),
				Actions.fadeOut(0.2f),
				Actions.removeActor()
			));
			
			diguang.addAction(Actions.repeat(RepeatAction.FOREVER, 
				Actions.rotateBy(360, 0.75f)));
			
			final ItemType item = ITEMS[RandomUtil.nextInt(ITEMS.length)];
			itemImage = Assets.createImage(item.getPicPath());
			addActor(itemImage);
			itemImage.setOrigin(Align.center);
			itemImage.setScale(0f);
			// Placed at the centre of the 250×250 burst, 125 px in from its corner.
			itemImage.setPosition(
				diguang.getX() + diguang.getWidth()  / 2f,
				diguang.getY() + diguang.getHeight() / 2f,
				Align.center);
			
			// The item grows from 0 to 2 in 0.3 s, eases back to 1 over 0.6 s and waits 0.2 s, so
			// onItemSelected fires 1.1 s after the claim. The Task carries item as data, which is
			// cast back to ItemType.
			itemImage.addAction(Actions.sequence(
				Actions.scaleTo(2f, 2f, 0.3f),
				Actions.scaleTo(1f, 1f, 0.6f, Interpolation.circleIn),
				Actions.delay(0.2f),
				new Task(item) {
					@Override public void run() { 
						if (onItemSelected != null) {
							onItemSelected.call((ItemType)data);
						}
					}
				}
			));
			
			// 隐藏界面其它部份
			content.addAction(Actions.fadeOut(0.4f));
			shade.addAction(Actions.fadeOut(0.4f));
			
			SoundManager.getInstance().playSound("mfx/sound_combo.mp3");
		}
	};
}
