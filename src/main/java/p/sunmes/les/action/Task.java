package p.sunmes.les.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * An action that calls run() and finishes in the same pass, so a sequence goes straight on. It
 * keeps no state, so one instance can run again inside a repeat.
 */
public class Task extends Action {

    /** Whatever the creator handed in; the action's actor stays in target. */
    protected Object data;

    public Task() {
    }

    public Task(Object data) {
        this.data = data;
    }

    public void run() {
    }

    @Override
    public boolean act(float delta) {
        run();
        return true;
    }
}
