/*
 * A fixed monster element with two looping animation modes and a breathing bubble. startIdle
 * scales the body and runs a blink through frameIndex, while startAlert holds the alert frame,
 * shows the bubble in the same parent and pulses both. Each mode first clears the actions of the
 * other, draw only reads frameIndex, and remove takes the bubble off as well.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.action.Task;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.RandomUtil;

/**
 * 怪兽
 */
public final class MonsterElem extends Elem {
	
	private Image bubble;

	/**
	 * Frames 0 to 2 are the idle and blink frames set by startIdle; frame 3 is the alert frame.
	 */
	private TextureRegion[] frames = new TextureRegion[4];

	private Array<ElemBox> attached = new Array<ElemBox>();
	
	int frameIndex = 0;

	public MonsterElem() {
		elemType = ElemType.Monster;
		
		for(int i = 0; i < frames.length; i++) {
			frames[i] = Assets.getRegion(ImagePaths.monsterImages[i]);
		}
		
		TextureRegion texture = frames[0];
		
		setSize(texture.getRegionWidth(), texture.getRegionHeight());

		movable = false;
		
		bubble = Assets.createImage("element/huxiqipao.png");// 呼吸泡泡
		Assets.prepareActor(bubble);
	}

	/**
	 * 进行呼吸循环动画
	 */
	public final void startIdle() {
		// 1. Clear alert state
		clearActions();
		// The clearActions above also ends any move sequence, which Elem.act then forgets; here
		// the alert bubble leaves its parent.
		bubble.remove();
		
		// 2. Start idle animation
		frameIndex = 0;
		setOrigin(Align.bottom);// 围绕底部中点进行缩放
		// A random 0–1 s start delay keeps monsters from breathing in step. The pulses loop until
		// clearActions.
		addAction(Actions.sequence(
				Actions.delay(RandomUtil.range(0.0f, 1.0f)),// 0到1之间的某个随机值
				Actions.scaleTo(0.95f, 1.15f, 0.2f),// 呼气
				Actions.delay(0.2f),
				Actions.scaleTo(1.0f, 1.0f, 0.1f),// 吸气
				Actions.repeat(RepeatAction.FOREVER,
						Actions.sequence(// action嵌套，序列嵌重复
								Actions.scaleTo(1.05f, 0.95f, 1.0f),
								Actions.scaleTo(0.95f, 1.05f, 1.0f)))
				));
		
		// 呼吸和眨眼都是隔指定时间执行
		final MonsterElem monster = this;
		// Blink loop: wait 2 s, show frame 1 for 0.05 s, frame 2 for 0.05 s, then frame 0 again,
		// so one cycle lasts about 2.1 s after its own random start delay.
		addAction(Actions.sequence(
				Actions.delay(RandomUtil.range(0.0f, 1.0f)),
				Actions.repeat(RepeatAction.FOREVER,
						Actions.sequence(
								Actions.delay(2.0f),
								new Task() {
									@Override
									public final void run() {
										monster.frameIndex = 1;
									}},
								Actions.delay(0.05f),
								new Task() {
									@Override
									public final void run() {
										monster.frameIndex = 2;
									}},
								Actions.delay(0.05f),
								new Task() {
									@Override
									public final void run() {
										monster.frameIndex = 0;
									}}))
				));
	}
	
	@Override
	public final boolean remove() {
		// The bubble sits in the parent group, not under the monster, so it has to be removed
		// separately.
		bubble.remove();// 泡泡
		return super.remove();
	}

	/**
	 * 进入警戒状态的动画
	 */
	public final void startAlert() {
		// 1. Clear the idle animation
		clearActions();
		
		// 2. Start alert animation
		setOrigin(Align.bottom);
		// Alert frame; the blink Tasks were cleared above, so nothing moves it back.
		frameIndex = 3;
		// Without a parent the bubble is not shown, though its actions are still set up below.
		if (getParent() != null) {
			getParent().addActor(bubble);
		}

		bubble.clearActions();
		// Bubble sits 25 right of and 15 below the monster's centre as it is when startAlert runs;
		// it does not follow later moves.
		bubble.setPosition(getX() + getWidth() / 2 + 25f, getY() + getHeight() / 2 - 15f);
		
		// From scale 0, the first step grows the bubble to full size over 1 s.
		bubble.setScale(0);
		
		// One delay shared by the bubble and the body keeps their pulses in step.
		float delay = RandomUtil.range(0.0f, 1.0f);
		bubble.addAction(Actions.sequence(Actions.delay(delay),
						Actions.repeat(RepeatAction.FOREVER,
								Actions.sequence(
										Actions.scaleTo(1, 1, 1.0f),
										Actions.scaleTo(0.8f, 0.8f, 1.0f)))));
		
		addAction(Actions.sequence(
				Actions.delay(delay),
				Actions.repeat(RepeatAction.FOREVER,
						Actions.sequence(Actions.scaleTo(1.05f, 0.95f, 1.0f),
								Actions.scaleTo(0.95f, 1.05f, 1.0f)))
				));
	}
	
	public final Array<ElemBox> getAttached() {
		return attached;
	}
	
	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, frames[frameIndex], this);
	}
	
	@Override
	public final int getTargetId() {
		return CollectTargetType.Monster.getTargetId();
	}
}
