/*
 * Draws its children with additive blending (source alpha, one), so their colors add to what is
 * already drawn and brighten it. Afterwards it restores the batch's earlier blending on/off state
 * and blend functions, so actors drawn later are unaffected.
 */
package com.evvebex.game.scene.effects;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public final class BlendingGroup extends Group {

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        boolean blendingFlag = batch.isBlendingEnabled();
        int blendSrcFunc = batch.getBlendSrcFunc();
        int blendDstFunc = batch.getBlendDstFunc();
        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);	//叠加模式
        super.draw(batch, parentAlpha);
        if(!blendingFlag) batch.disableBlending();
        batch.setBlendFunction(blendSrcFunc, blendDstFunc);
    }
}
