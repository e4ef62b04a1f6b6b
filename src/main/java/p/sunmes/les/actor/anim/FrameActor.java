/*
 * Turns a sprite sheet into a one-shot Animation: the constructor slices the sheet into a flat
 * row-major frame array, act accumulates time, and draw picks that time's key frame with the
 * actor's tint and transform. Completion is checked only while the actor has a parent, so the
 * callback fires once, just before removal.
 */
package p.sunmes.les.actor.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import p.sunmes.les.action.Task;

/**
 * Plays the frames of a sheet once, then runs onComplete and removes itself.
 */
public class FrameActor extends Actor {

    private final Animation<TextureRegion> animation;
    private float time;
    private Task onComplete;

    /** The sheet is cut into cols x rows frames of equal size, played row by row. */
    public FrameActor(TextureRegion sheet, int cols, int rows, float frameDuration) {
        // Integer division drops any remainder, e.g. a 100 px sheet in 3 columns gives 33 px
        // frames and leaves a 1 px strip unused.
        int width = sheet.getRegionWidth() / cols, height = sheet.getRegionHeight() / rows;
        TextureRegion[][] cells = sheet.split(width, height);
        TextureRegion[] frames = new TextureRegion[cols * rows];
        for (int r = 0; r < rows; r++) {
            // Row r fills slots r*cols to r*cols+cols-1, e.g. with 4 columns row 1 lands in slots
            // 4 to 7.
            System.arraycopy(cells[r], 0, frames, r * cols, cols);
        }
        animation = new Animation<TextureRegion>(frameDuration, frames);
        setSize(width, height);
    }

    public void setOnComplete(Task onComplete) {
        this.onComplete = onComplete;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (animation.isAnimationFinished(time) && getParent() != null) {
            if (onComplete != null) {
                onComplete.run();
            }
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(animation.getKeyFrame(time), getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}
