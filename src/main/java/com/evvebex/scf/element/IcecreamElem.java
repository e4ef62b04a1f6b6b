/*
 * A movable collectable element whose flavor picks both its image and its collect target; it is
 * drawn once, plus an additive second pass while glowing.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;

public final class IcecreamElem extends Elem {

	private int flavor;// 冰淇淋种类

	private TextureRegion texture;

	public IcecreamElem(int flavor) {
		this.flavor = flavor;
		// flavor indexes jellyImages directly, so it must lie within that array.
		texture = Assets.getRegion(ImagePaths.jellyImages[flavor]);
		setSize(texture.getRegionWidth(), texture.getRegionHeight());
		elemType = ElemType.Icecreams;// 消除类型
		movable = true;// 可移动
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, texture, this);

		if (glowing) {
			int src = batch.getBlendSrcFunc();
			int dst = batch.getBlendDstFunc();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			RenderUtil.drawActor(batch, parentAlpha, texture, this);
			// Restores the blend factors read above so later draws use the batch's earlier
			// blending.
			batch.setBlendFunction(src, dst);
		}
	}

	@Override
	public final int getTargetId() {
		// Flavor 0 reports CollectItem1; any other flavor reports CollectItem2.
		return flavor == 0 ? CollectTargetType.CollectItem1.getTargetId() : CollectTargetType.CollectItem2.getTargetId();
	}
}
