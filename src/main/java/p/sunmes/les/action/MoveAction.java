package p.sunmes.les.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * A ballistic drift: the target moves by its velocity (px/s) while ay (px/s^2) bends the vertical
 * speed. It never finishes by itself.
 */
public class MoveAction extends Action {

    private final float vx, ay;
    private float vy;

    public MoveAction(float vx, float vy, float ay) {
        this.vx = vx;
        this.vy = vy;
        this.ay = ay;
    }

    @Override
    public boolean act(float delta) {
        vy += ay * delta;
        target.moveBy(vx * delta, vy * delta);
        return false;
    }
}
