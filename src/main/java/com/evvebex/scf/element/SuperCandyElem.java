/*
 * A movable super candy element drawn from one fixed texture, sized to it, with an additive glow
 * pass.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;

/*
 * Super candy
 */

public final class SuperCandyElem extends Elem {

	private TextureRegion texture;

	public SuperCandyElem() {
		movable = true;

		texture = Assets.getRegion("element/wannengwangguo.png");
		setSize(texture.getRegionWidth(), texture.getRegionHeight());

		elemType = ElemType.SuperCandy;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, texture, this);
		
		// The glow pass redraws the texture with source-alpha/one blending, then restores the
		// blend factors read before it so later draws are unaffected.
		if (glowing) {
			int src = batch.getBlendSrcFunc();
			int dst = batch.getBlendDstFunc();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			RenderUtil.drawActor(batch, parentAlpha, texture, this);
			batch.setBlendFunction(src, dst);
		}
	}
}
