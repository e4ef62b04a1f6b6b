package p.sunmes.les.core;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The stage's root group and a group above the layers, set by BaseGame.
 */
public final class GameStage {

    public static Group root, overlay;

    private GameStage() {
    }
}
