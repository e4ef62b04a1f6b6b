/*
 * Debug keys pressed at the menu: F1 pushes a single test screen over the menu, which BACK pops
 * again, and F2 replaces the menu with a debug board built from a fixed test config.
 */
package com.evvebex.scf.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.evvebex.GameHarness;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.game.scene.effects.BlendingGroup;
import com.evvebex.game.scene.effects.MirrorActor;

import org.junit.After;
import org.junit.Test;


public class DebugKeysTest {

    private GameHarness h;

    /** Menu reached in game frames: the asset loading the loading layer polls is finished first. */
    @After
    public void tearDown() {
        // Each test starts its own harness, so it is disposed here, and the static testLevel flag
        // is put back to false for the next test.
        h.dispose();
        GameConfig.testLevel = false;
    }

    @Test
    public void f1OpensOneTestScreenWithItsMirrorAndNothingElseAndBackPopsIt() {
        h = GameHarness.startAtMenu();
        h.key(Input.Keys.F1);
        h.step(1);
        TestScreen test = (TestScreen) LayerManager.peek();
        // Two layers: the test screen above the menu, which stays below it; F1 does not set
        // testLevel.
        assertEquals(2, LayerManager.layers.size);
        assertFalse(GameConfig.testLevel);

        MirrorActor mirror = null;
        Group spinning = null;
        for (Actor a : test.getChildren()) {
            if (a instanceof MirrorActor) mirror = (MirrorActor) a;
            else if (a instanceof Group) spinning = (Group) a;
        }
        assertNotNull(mirror);
        Actor sprite = spinning.getChildren().first();
        // The mirror turns the opposite way to the spinning group; the sprite sits at x = -width /
        // 2, centred on its group's origin, with no rotation of its own, and the mirror takes the
        // sprite's width.
        assertTrue(mirror.getRotation() < 0 && spinning.getRotation() > 0);
        assertEquals(-sprite.getWidth() / 2, sprite.getX(), 0.01f);
        assertEquals(0, sprite.getRotation(), 0);
        assertEquals(sprite.getWidth(), mirror.getWidth(), 0);

        // A second F1 with the test screen open stacks nothing new; BACK then pops it, leaving the
        // menu as the only layer.
        h.key(Input.Keys.F1);
        h.step(1);
        assertSame(test, LayerManager.peek());
        assertEquals(2, LayerManager.layers.size);

        h.key(Input.Keys.BACK);
        assertTrue(LayerManager.peek() instanceof MenuScreen);
        assertEquals(1, LayerManager.layers.size);
    }

    @Test
    public void f2StartsTheDebugBoardOnLevelTestWithItsFixedConfig() {
        h = GameHarness.startAtMenu();
        GameState.stageIndex = 0;
        h.key(Input.Keys.F2);
        GameBoard board = h.waitForLayer(GameBoard.class);
        // One layer: F2 replaces the menu rather than stacking on it. The 9-column board has a
        // null cell at (4,4), and the config gives 9999 moves, colours 1 to 6 and a single target
        // of id 1 with count 999.
        assertEquals(1, LayerManager.layers.size);
        assertEquals(9, board.columns);
        assertNull(board.cells[4][4]);
        assertEquals(9999, GameState.moves.getIntValue());
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, GameState.colorTypes);
        assertArrayEquals(new int[]{1}, GameState.targetIds);
        assertArrayEquals(new int[]{999}, GameState.targetCounts);
        assertTrue(board.topEffectGroup instanceof BlendingGroup);
    }
}
