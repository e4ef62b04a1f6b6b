package com.evvebex.g.scf.actor.board.tile;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.RenderUtil;

import p.sunmes.les.util.Assets;

/**
 * Floor mask under an element. Each clear on top of it lowers the level by one; it draws the
 * tile of its level, and keeps the first one at level 0 while it falls away.
 */
public final class BoardLayer extends Actor {

    private int level;
    private TextureRegion region;

    public BoardLayer(int level) {
        setLevel(level);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        region = Assets.getRegion(ImagePaths.tileImages[MathUtils.clamp(level, 1, ImagePaths.tileImages.length) - 1]);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        RenderUtil.drawActor(batch, parentAlpha, region, this);
    }
}
