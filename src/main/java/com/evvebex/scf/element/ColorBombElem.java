/*
 * A movable coloured element whose texture depends on its colour index and optional bomb type,
 * with an optional overlay image and a pulse effect. Setting the variant or the bomb type rebuilds
 * the textures through updateTexture, so draw sees a matching pair. draw layers the base texture,
 * then either the overlay or a glow pass, then the pulse copy, while act advances the pulse clock
 * that draw reads.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.g.scf.data.types.ElemColorBombType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;

public final class ColorBombElem extends Elem {

	// Overlay variant of the elem: 0 means no overlay.
	private int variant = 0;
	public final int getVariant() {
		return variant;
	}
	public final void setVariant(int variant) {
		this.variant = variant;
		updateTexture();
	}
	
	// The bomb
	private ElemColorBombType bombType;
	public final ElemColorBombType getBombType() {
		return bombType;
	}
	public final void setBombType(ElemColorBombType bombType) {
		this.bombType = bombType;
		updateTexture();
	}
	
	// The color index, starting at 1.
	private int colorIndex;
	public final int getColorIndex() {
		return colorIndex;
	}
	
	private TextureRegion texture;
	
	private TextureRegion overlayTexture;// 覆盖在上面的纹理
	
	// Pulsating
	private boolean pulsing;
	/**
	 * Pulse scale grows from 1 to pulseMax over pulseDuration seconds, then restarts. pulseTime
	 * starts equal to pulseDuration, so a freshly started pulse draws at zero alpha until the
	 * first act wraps the clock to 0.
	 */
	private float pulseMax = 1.25f;
	private float pulseScale;
	private float pulseTime = 0.5f;
	private float pulseDuration = 0.5f;

	/**
	 * Blend factors saved before each additive pass and restored after it; both passes in draw
	 * reuse these two fields.
	 */
	private int savedSrc;
	private int savedDst;
	
	private int[] colorTargetIds = new int[] {
			CollectTargetType.Color1.getTargetId(),
			CollectTargetType.Color2.getTargetId(),
			CollectTargetType.Color3.getTargetId(),
			CollectTargetType.Color4.getTargetId(),
			CollectTargetType.Color5.getTargetId(),
			CollectTargetType.Color6.getTargetId(),
	};
	
	public ColorBombElem(int colorIndex) {
		elemType = ElemType.Color;
		this.colorIndex = colorIndex;
		updateTexture();
		
		// updateTexture has to run before this line, because the size is read from the texture it
		// sets.
		setSize(texture.getRegionWidth(), texture.getRegionHeight());
		movable = true;
	}
	
	@Override
	public final boolean isMovable() {
		// Any variant above 0 pins the element here, whatever the movable field holds.
		return variant <= 0;// 糖果效果下面就不能移动了
	}
		
	private void updateTexture() {
		// Bomb types other than the three listed, like no bomb type at all, fall back to the plain
		// image for the colour.
		if (bombType != null) {// 特殊飞碟
			switch (bombType) {
			case Horizon:// 横向
				texture = Assets.getRegion(ImagePaths.sugarSkill1Images[colorIndex - 1]);
				break;
			case Surround:// 周围
				texture = Assets.getRegion(ImagePaths.sugarSkill3Images[colorIndex - 1]);
				break;
			case Vertical:// 竖向
				texture = Assets.getRegion(ImagePaths.sugarSkill2Images[colorIndex - 1]);
				break;
			default:
				texture = Assets.getRegion(ImagePaths.sugarImages[colorIndex - 1]);
				break;
			}
		} else {// 普通飞碟
			texture = Assets.getRegion(ImagePaths.sugarImages[colorIndex - 1]);
		}

		// Variant 0 clears the overlay, 1 picks the first candy effect image, and any other value,
		// negative included, picks the second.
		if (variant == 0) {
			overlayTexture = null;
		} else if (variant == 1) {
			overlayTexture = Assets.getRegion(ImagePaths.candyEffectImages[0]);
		} else {
			overlayTexture = Assets.getRegion(ImagePaths.candyEffectImages[1]);
		}
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, texture, this);

		// An overlay replaces the glow pass: a glowing element with an overlay gets no additive
		// copy.
		if (overlayTexture != null) {// 上面还有效果的情况
			RenderUtil.drawActor(batch, parentAlpha, overlayTexture, this);
		} else if (glowing) {
			savedSrc = batch.getBlendSrcFunc();
			savedDst = batch.getBlendDstFunc();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			RenderUtil.drawActor(batch, parentAlpha, texture, this);
			batch.setBlendFunction(savedSrc, savedDst);
		}
		
		// Pulsating, fading additive copy of the texture.
		if (pulsing) {
			savedSrc = batch.getBlendSrcFunc();
			savedDst = batch.getBlendDstFunc();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			// The copy fades as it grows: at pulseTime 0.25 of 0.5 the scale is 1.125 and alpha is
			// parentAlpha times 0.5; close to 0.5 the copy is nearly invisible at almost 1.25.
			RenderUtil.drawColoredRegion(batch, parentAlpha
					* ((pulseDuration - pulseTime) / pulseDuration), texture, getColor(),
					getX(), getY(), getWidth() / 2, getHeight() / 2,
					getWidth(), getHeight(), pulseScale, pulseScale, 0);
			batch.setBlendFunction(savedSrc, savedDst);
		}
	}

	@Override
	public final void act(float delta) {
		super.act(delta);
		if (pulsing) {
			pulseTime += delta;
			if (pulseTime >= pulseDuration) {
				pulseTime = 0;
			}
			// Wrapping to 0 first keeps pulseTime below pulseDuration, so the scale stays from 1
			// up to, but not reaching, pulseMax.
			pulseScale = 1f + (pulseTime / pulseDuration)
					* (pulseMax - 1f);
		}
	}

	@Override
	public final void startPulse() {
		pulsing = true;
		// Only the scale is reset; pulseTime keeps its value, so a restarted pulse continues from
		// where stopPulse left the clock.
		pulseScale = 1;
	}

	@Override
	public final void stopPulse() {
		pulsing = false;
	}
	
	@Override
	public final int getTargetId() {
		return colorTargetIds[colorIndex - 1];
	}

}
