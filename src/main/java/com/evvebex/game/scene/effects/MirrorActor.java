/*
 * Draws another actor in this actor's place. Each draw saves the target's position, size, origin,
 * scale, rotation and color, copies this actor's values onto it, draws it and puts the saved
 * values back. A target at (10, 20) mirrored at (300, 20) is drawn at 300, 20 and then has (10,
 * 20) again.
 */
package com.evvebex.game.scene.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public final class MirrorActor extends Actor {
    private Actor target;
    private float lastX, lastY, lastWidth, lastHeight, lastOriginX, lastOriginY, lastScaleX, lastScaleY, lastRotation;
    /**
     * Reused on each draw to hold the target's color, so no Color is allocated per frame.
     */
    private Color savedColor = new Color();

    public MirrorActor(Actor target) {
        this.target = target;
        // Size is copied from the target only here; later draws apply this actor's own size.
        setSize(target.getWidth(), target.getHeight());
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        lastX = target.getX();
        lastY = target.getY();
        lastWidth = target.getWidth();
        lastHeight = target.getHeight();
        lastOriginX = target.getOriginX();
        lastOriginY = target.getOriginY();
        lastScaleX = target.getScaleX();
        lastScaleY = target.getScaleY();
        lastRotation = target.getRotation();
        savedColor.set(target.getColor().r, target.getColor().g, target.getColor().b, target.getColor().a);
        target.setPosition(getX(), getY());
        target.setSize(getWidth(), getHeight());
        target.setOrigin(getOriginX(), getOriginY());
        target.setScale(getScaleX(), getScaleY());
        target.setRotation(getRotation());
        target.setColor(getColor());
        // The target draws with the mirror's transform and color and with the alpha passed down
        // from the mirror's parent.
        target.draw(batch, parentAlpha);
        target.setPosition(lastX, lastY);
        target.setSize(lastWidth, lastHeight);
        target.setOrigin(lastOriginX, lastOriginY);
        target.setScale(lastScaleX, lastScaleY);
        target.setRotation(lastRotation);
        target.setColor(savedColor.r, savedColor.g, savedColor.b, savedColor.a);
    }
}
