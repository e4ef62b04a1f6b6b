package p.sunmes.les.manager;

import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The game's one stage, set by BaseGame.
 */
public final class StageManager {

    public static Stage stage;

    private StageManager() {
    }
}
