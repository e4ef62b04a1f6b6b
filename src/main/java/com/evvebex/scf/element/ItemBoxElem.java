/*
 * A fixed reward box drawn as a base texture plus a lid Image that joins the parent group and
 * follows the box's position. setRewards supplies parallel arrays of reward ids and counts;
 * getTargetId picks a reward id weighted by those counts, while getRemaining and consume read and
 * lower only the first count.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.RandomUtil;

/**
 * 道具盒子
 */
public final class ItemBoxElem extends Elem {

	private Image lid;
	private TextureRegion texture;

	// 得到的奖励可以是多种物品
	private int[] rewards;
	/**
	 * Parallel to rewards: the index weightedIndex picks from these counts selects the id in
	 * rewards.
	 */
	private int[] remainingCounts;

	private boolean singleReward;
	public final boolean isSingleReward() {
		return singleReward;
	}

	public ItemBoxElem(int textureRegionIndex) {
		movable = false;
		
		elemType = ElemType.ItemBox;
		
		// Index 1 picks the second box style; any other value picks the first.
		if (textureRegionIndex == 1) {
			texture = Assets.getRegion("element/lihe2-di.png");
			lid = Assets.createImage("element/lihe2-ding.png");
		} else {
			texture = Assets.getRegion("element/lihe1-di.png");
			lid = Assets.createImage("element/lihe1-ding.png");
		}
		
		setSize(texture.getRegionWidth(), texture.getRegionHeight());
	}

	@Override
	protected final void positionChanged() {
		lid.setPosition(getX(), getY());
	}

	@Override
	protected final void setParent(Group parent) {
		super.setParent(parent);
		// The box is already in the group here, so the appended lid draws after it, on top.
		if (parent != null) {
			parent.addActor(lid);
			lid.setPosition(getX(), getY());
		}

	}

	/**
	 * Each call draws again via RandomUtil.weightedIndex over remainingCounts, so repeated calls may
	 * differ. With no rewards set it returns 0.
	 */
	@Override
	public final int getTargetId() {
		int reward;
		if(rewards == null) {
			reward = 0;
		} else {
			int index = RandomUtil.weightedIndex(remainingCounts);// 根据随机奖品数量，进行随机选择一个
			reward = rewards[index];
		}
		return reward;
	}

	public final int getRemaining() {
		return remainingCounts[0];
	}

	public final void consume() {
		// Lowers only the first count, even when several rewards are set.
		remainingCounts[0]--;
	}

	public final void setRewards(int[] rewards,int[] remainings) {
		this.rewards = rewards;
		this.remainingCounts = remainings;
		// rewards must be non-null here. singleReward is only ever set to true, never back to
		// false.
		if(rewards.length == 1) {
			singleReward = true;
		}
	}

	public final Image getLid() {
		return lid;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, texture, this);
	}

}
