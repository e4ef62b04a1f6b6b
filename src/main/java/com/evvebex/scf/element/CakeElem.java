/*
 * A cake element whose tier picks one of five frames shared by every instance. The frames load
 * once, on the first construction, and each cake takes the size of the first frame whatever its
 * tier.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;

public final class CakeElem extends Elem {

	private static TextureRegion[] frames = null;

	private int tier;

	public CakeElem(int tier) {
		if (frames == null) {
			frames = new TextureRegion[] {
					Assets.getRegion(ImagePaths.naoLaoImages[0]),
					Assets.getRegion(ImagePaths.naoLaoImages[1]),
					Assets.getRegion(ImagePaths.naoLaoImages[2]),
					Assets.getRegion(ImagePaths.naoLaoImages[3]),
					Assets.getRegion(ImagePaths.naoLaoImages[4]), };
		}

		// A tier of zero or less becomes 1 here, but setTier stores any value, so draw handles
		// out-of-range tiers itself.
		this.tier = (tier <= 0 ? 1 : tier);
		
		setSize(frames[0].getRegionWidth(), frames[0].getRegionHeight());
		
		elemType = ElemType.Cake;
	}

	public final int getTier() {
		return tier;
	}

	public final void setTier(int tier) {
		this.tier = tier;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		// Tier maps to frame tier - 1, clamped at both ends: tier 3 draws frames[2], tier 0 or
		// below draws frames[0], and tier 9 draws frames[4], the last.
		if (tier <= 0) {
			RenderUtil.drawActor(batch, parentAlpha, frames[0], this);
		} else if (tier > frames.length) {
			RenderUtil.drawActor(batch, parentAlpha,
					frames[frames.length - 1], this);
		} else {
			RenderUtil.drawActor(batch, parentAlpha, frames[tier - 1], this);
		}
	}

	@Override
	public final int getTargetId() {
		return CollectTargetType.Cake.getTargetId();
	}
	
}
