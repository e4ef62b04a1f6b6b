/*
 * A movable bread element drawn from one fixed texture, sized to that texture, reporting the bread
 * collect target.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;

public final class BreadElem extends Elem {

	private TextureRegion texture;

	public BreadElem() {
		this.texture = Assets.getRegion("element/qiaokelijuan.png");
		setSize(texture.getRegionWidth(), texture.getRegionHeight());
		elemType = ElemType.Bread;
		movable = true;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, texture, this);

		// While glowing, the same texture is drawn a second time with additive blending (source
		// alpha, one), which brightens it. The batch's blend factors are read first and restored
		// after, so later draws in the batch blend as before.
		if (glowing) {
			int src = batch.getBlendSrcFunc();
			int dst = batch.getBlendDstFunc();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			RenderUtil.drawActor(batch, parentAlpha, texture, this);
			batch.setBlendFunction(src, dst);
		}
	}

	@Override
	public final int getTargetId() {
		return CollectTargetType.Bread.getTargetId();
	}

}
