/*
 * A fixed honey element drawn in two parts: draw paints only the jar texture, while the lid is a
 * separate Image that joins the same parent group and follows the jar's position, so other code
 * can act on the lid alone through getLid.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;

public final class HoneyElem extends Elem {

	private TextureRegion texture;
	private Image lid;

	public HoneyElem() {
		movable = false;
		elemType = ElemType.Honey;
		
		texture = Assets.getRegion("element/fengmi-pingzi.png");
		lid = Assets.createImage("element/fengmi-gaizi.png");
		
		setSize(texture.getRegionWidth(), texture.getRegionHeight());
	}

	@Override
	protected final void positionChanged() {
		// Runs on every position change, keeping the lid aligned with the jar.
		lid.setPosition(getX(), getY());
	}
	
	@Override
	protected final void setParent(Group parent) {
		super.setParent(parent);
		if (parent != null) {
			// The jar is already in the group when this runs, and addActor appends, so the lid
			// draws after it, on top.
			parent.addActor(lid);
			lid.setPosition(getX(), getY());
		}
	}

	@Override
	public final int getTargetId() {
		return CollectTargetType.Honey.getTargetId();
	}

	public final Image getLid() {
		return lid;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, texture, this);
	}
}
