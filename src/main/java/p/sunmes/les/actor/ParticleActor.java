package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Runs its own copy of a particle emitter at the actor's position.
 */
public class ParticleActor extends Actor {

    private final ParticleEmitter emitter;

    public ParticleActor(ParticleEmitter source) {
        emitter = new ParticleEmitter(source);
    }

    public ParticleEmitter getEmitter() {
        return emitter;
    }

    public void start() {
        emitter.start();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        emitter.setPosition(getX(), getY());
        emitter.update(delta);
    }

    /** Draws nothing until the emitter has a sprite. */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (emitter.getSprites().size > 0) {
            emitter.draw(batch);
        }
    }
}
