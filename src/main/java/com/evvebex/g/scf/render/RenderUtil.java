/*
 * Static helpers for full-screen images and for drawing texture regions tinted by a color or by an
 * actor's color. Each draw method saves the batch color, sets a tint whose alpha is multiplied by
 * parentAlpha, draws, then puts the saved color back, so callers' later draws are not tinted.
 */
package com.evvebex.g.scf.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import p.sunmes.les.manager.StageManager;
import p.sunmes.les.util.Assets;

/**
 * 工具方法处理类
 */

public final class RenderUtil {

    /**
     * 适配屏幕
     */
    public static void fitToScreen(Image image) {
        image.setScaling(Scaling.fill);
        image.setOrigin(Align.center);
        image.setSize(StageManager.stage.getWidth(), StageManager.stage.getHeight());
    }

    /**
     * Returns black at 0.6 alpha with no size set; the caller sizes and places it.
     */
    public static Image createDimmer() {
        Image image = Assets.createBlankImage();
        image.setColor(0, 0, 0, 0.6f);
        return image;
    }

    /**
     * Shared scratch colors, so these methods are meant for the render thread only.
     */
    private static final Color tmpColor = new Color();
    private static final Color savedColor = new Color();

    public static void drawColoredRegion(Batch batch, float parentAlpha, TextureRegion region, Color color, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        Color oldColor = savedColor.set(batch.getColor());
        // For example, color alpha 0.5 under a parent alpha of 0.4 draws at 0.2.
        tmpColor.set(color.r, color.g, color.b, color.a * parentAlpha);
        batch.setColor(tmpColor);
        batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        batch.setColor(oldColor);
    }

    public static void drawActor(Batch batch, float parentAlpha, TextureRegion region, Actor actor) {
        Color oldColor = savedColor.set(batch.getColor());
        tmpColor.set(actor.getColor().r, actor.getColor().g, actor.getColor().b, actor.getColor().a * parentAlpha);
        batch.setColor(tmpColor);
        batch.draw(region, actor.getX(), actor.getY(), actor.getOriginX(), actor.getOriginY(), actor.getWidth(), actor.getHeight(), actor.getScaleX(), actor.getScaleY(), actor.getRotation());
        batch.setColor(oldColor);
    }

    /**
     * Draws only the bottom share of the region given by percent, from 0 to 1. With a region
     * height of 100 and percent 0.3, the source starts 70 pixels down and is 30 pixels high, while
     * the drawn height is height * 0.3, still anchored at y. This lets an image fill up from
     * below.
     */
    public static void drawActorRegion(Batch batch, float parentAlpha, TextureRegion region, Actor actor, float x, float y, float width, float height, float percent) {
        int regionX = region.getRegionX();
        int regionY = region.getRegionY() + (int) (region.getRegionHeight() * (1f - percent));
        int regionWidth = region.getRegionWidth();
        int regionHeight = (int) (region.getRegionHeight() * percent);

        Color oldColor = savedColor.set(batch.getColor());
        tmpColor.set(actor.getColor().r, actor.getColor().g, actor.getColor().b, actor.getColor().a * parentAlpha);
        batch.setColor(tmpColor);
        batch.draw(region.getTexture(), x, y, actor.getOriginX(), actor.getOriginY(),
                width, height * percent, actor.getScaleX(), actor.getScaleY(), actor.getRotation(),
                regionX, regionY, regionWidth, regionHeight, false, false);
        batch.setColor(oldColor);
    }
}
