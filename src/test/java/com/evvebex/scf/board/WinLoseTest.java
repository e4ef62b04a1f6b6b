/*
 * Drives the end of a level on a game board through the harness and checks what follows: the win
 * path with its result dialog and saved stars, the star thresholds, the out-of-moves offer of five
 * moves for a video with its countdown, and the fail dialog. Each test sets up a level with
 * level(...), forces a win or a loss, then taps dialog buttons found by their texture path and
 * waits for the next layer. The ad tests install a Provider whose flags and asked list stand for
 * the ad service, and defaultProvider clears it after every test.
 */
package com.evvebex.scf.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.g.scf.dialogs.FailDialog;
import com.evvebex.g.scf.dialogs.LevelResultDialog;
import com.evvebex.GameHarness;
import com.evvebex.scf.element.ColorBombElem;
import org.junit.After;
import org.junit.Test;

public class WinLoseTest extends BoardRig {
    /**
     * Texture paths by which image(...) finds the return, retry and next buttons in the result and
     * fail dialogs.
     */
    static final String RETURN = "dialog/JM-fanhuizhujiem-anniu.png";
    static final String RETRY = "dialog/JM-chongwan-anniu.png";
    static final String NEXT = "dialog/JM-xiayiguan-anniu.png";

    @After
    public void defaultProvider() {
        // Removes the Provider installed by the ad tests so its flags don't carry into later
        // tests.
        AdManager.setAdProvider(null);
    }

    /**
     * Gives the first visible child of the given type, or null; a dialog that is still a child but
     * hidden counts as not shown.
     */
    private <T extends Actor> T shown(Class<T> type) {
        for (Actor a : b.getChildren()) {
            if (type.isInstance(a) && a.isVisible()) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** Meets every target but one candy of the last (colour) target, then hammers such a candy. */
    private LevelResultDialog win() {
        // Copying the targets marks every target as met; the decrement then leaves exactly one
        // candy of the last target missing. The bomb is built with targetIds[last], so the last
        // target must be a colour target. Setting the hammer count to 1 gives dragItem a hammer to
        // use.
        System.arraycopy(GameState.targetCounts, 0, b.collectedCounts, 0, b.collectedCounts.length);
        int last = b.collectedCounts.length - 1;
        b.collectedCounts[last]--;
        SaveManager.getItemData(ItemType.Hammer).setValue(1);
        put(0, 0, new ColorBombElem(GameState.targetIds[last]));
        dragItem(ItemType.Hammer, b.cells[0][0]);
        h.runUntil(() -> shown(LevelResultDialog.class) != null, 60);
        LevelResultDialog d = shown(LevelResultDialog.class);
        Image next = image(d, NEXT);
        // Waits until the next button has finished its entry actions, so later taps hit a settled
        // button.
        h.runUntil(() -> next.isVisible() && !next.hasActions(), 10);
        return d;
    }

    /**
     * Before the drag, (0,0) and (1,0) hold colour 1 and (2,0) holds colour 2. Dragging (2,1) onto
     * (2,0) swaps in colour 1, so three colour-1 pieces line up and the move counts.
     */
    private void matchMove() {
        put(0, 0, new ColorBombElem(1));
        put(1, 0, new ColorBombElem(1));
        put(2, 0, new ColorBombElem(2));
        put(2, 1, new ColorBombElem(1));
        h.drag(b.cells[2][1], b.cells[2][0]);
    }

    @Test
    public void winTurnsMovesIntoBonusShowsScoreAndStarsSavesThemAndNextOpensTheNextLevel() {
        // In level 2 the second, last target is colour 2, which win() relies on.
        level(2);
        assertEquals(2, GameState.targetIds[1]);
        LevelResultDialog d = win();
        // All leftover moves are used up as bonus, and the score reaches the third star threshold.
        assertEquals(0, GameState.moves.getIntValue());
        assertTrue(GameState.score >= GameState.starScores[2]);
        assertEquals(String.valueOf(GameState.score), ((Label) get(d, "scoreLabel")).getText().toString());
        int stars = SaveManager.getData().getStars(2);
        assertEquals(3, stars);
        assertEquals(stars, images(d, "dialog/JM-xingxing.png").size());
        // The stars must read the same after GameHarness.forgetSave.
        GameHarness.forgetSave();
        assertEquals(stars, SaveManager.getData().getStars(2));

        GameBoard old = b;
        // Next must build a new board for stage 3.
        h.tap(image(d, NEXT));
        b = h.waitForLayer(GameBoard.class);
        assertNotSame(old, b);
        assertEquals(3, GameState.stageIndex);
    }

    @Test
    public void resultRetryReplaysTheLevelAndReturnShowsTheNextLevelOpen() {
        level(3);
        GameBoard old = b;
        h.tap(image(win(), RETRY));
        b = h.waitForLayer(GameBoard.class);
        assertNotSame(old, b);
        assertEquals(3, GameState.stageIndex);
        assertEquals(0, GameState.score);
        // Lets the replayed board settle before win() is called a second time.
        idle();

        // After winning level 3, the button for level 4 exists and the one for level 5 doesn't, so
        // the win opened exactly one more level.
        h.tap(image(win(), RETURN));
        LevelSelectScreen select = h.waitForLayer(LevelSelectScreen.class);
        assertNotNull(levelButton(select, 4));
        assertNull(levelButton(select, 5));
    }

    /**
     * Searches the group tree depth first for an actor whose user object equals the level number
     * and returns the first match in child order, or null. Calling equals on the Integer also
     * copes with actors that have no user object.
     */
    private static Actor levelButton(com.badlogic.gdx.scenes.scene2d.Group g, int level) {
        for (Actor a : g.getChildren()) {
            if (Integer.valueOf(level).equals(a.getUserObject())) {
                return a;
            }
            if (a instanceof com.badlogic.gdx.scenes.scene2d.Group) {
                Actor found = levelButton((com.badlogic.gdx.scenes.scene2d.Group) a, level);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void starsFollowTheLevelThresholds() {
        level(2);
        System.arraycopy(GameState.targetCounts, 0, b.collectedCounts, 0, b.collectedCounts.length);
        // All targets are met and no moves remain, so each queued winLoseAction ends the level at
        // once with the given score.
        GameState.moves.setValue(0);
        int[] s = GameState.starScores;
        // Each threshold and the score just below it: with s[0] - 1 the result is 0 stars, and
        // with s[0] it is 1. The last case follows a 3-star result and expects 0, so the stored
        // stars follow the latest result, not the best one.
        int[][] cases = {{s[0] - 1, 0}, {s[0], 1}, {s[1] - 1, 1}, {s[1], 2}, {s[2] - 1, 2}, {s[2], 3}, {0, 0}};
        for (int[] c : cases) {
            GameState.score = c[0];
            b.rootAction.addStep(b.winLoseAction());
            // One frame runs the queued step.
            h.step(GameHarness.FRAME);
            assertEquals("score " + c[0], c[1], SaveManager.getData().getStars(2));
        }
    }

    @Test
    public void outOfMovesOffersFiveMovesForAVideoThenTheCountdownEndsInTheFailDialog() {
        Provider ads = new Provider();
        AdManager.setAdProvider(ads);
        level(2);
        // One move left, so matchMove spends the last move with the targets unmet.
        GameState.moves.setValue(1);
        matchMove();
        h.runUntil(() -> b.resultPanel.isVisible(), 30);
        assertEquals(0, GameState.moves.getIntValue());
        Label countdown = get(b.resultPanel, "countdownLabel");
        // The countdown reads 5 after 0.5 s and 3 after 2 s more, so it drops by one each second.
        h.step(0.5f);
        assertEquals("5", countdown.getText().toString());
        h.step(2);
        assertEquals("3", countdown.getText().toString());
        // Taking the video asks the provider for "rewardVideo", hides the panel and grants five
        // moves; once the board idles, input is unlocked again.
        h.tap(image(b.resultPanel, "dialog/JM-free-anniu.png"));
        assertTrue(ads.asked.contains("rewardVideo"));
        assertFalse(b.resultPanel.isVisible());
        assertEquals(5, GameState.moves.getIntValue());
        idle();
        assertFalse(b.inputLocked);

        GameState.moves.setValue(1);
        matchMove();
        h.runUntil(() -> b.resultPanel.isVisible(), 30);
        assertNull(shown(FailDialog.class));
        // This time nothing is tapped, so after 5.5 s the countdown has run out: the panel hides,
        // the fail dialog shows and the board stays busy.
        h.step(5.5f);
        assertFalse(b.resultPanel.isVisible());
        FailDialog fail = shown(FailDialog.class);
        assertNotNull(fail);
        assertTrue(b.busy);
        Image back = image(fail, RETURN);
        h.runUntil(() -> back.isVisible() && !back.hasActions(), 10);
        h.tap(back);
        h.waitForLayer(LevelSelectScreen.class);
    }

    @Test
    public void refusedVideoKeepsTheOfferClosingItOrNoAdReadyFailsAndFailRetryReplays() {
        Provider ads = new Provider();
        // With consent refused, tapping the free button keeps the panel open and grants no moves;
        // closing the panel fails the level.
        ads.consent = false;
        AdManager.setAdProvider(ads);
        level(2);
        GameState.moves.setValue(0);
        b.rootAction.addStep(b.winLoseAction());
        h.step(0.5f);
        assertTrue(b.resultPanel.isVisible());
        h.tap(image(b.resultPanel, "dialog/JM-free-anniu.png"));
        assertTrue(b.resultPanel.isVisible());
        assertEquals(0, GameState.moves.getIntValue());
        h.tap(image(b.resultPanel, "dialog/JM-guanbi-anniu.png"));
        assertFalse(b.resultPanel.isVisible());
        assertNotNull(shown(FailDialog.class));

        // With no ad ready, no offer is made and the fail dialog shows at once. Its retry button
        // builds a new board for stage 2 on top of the layers.
        ads.ready = false;
        level(2);
        GameState.moves.setValue(0);
        b.rootAction.addStep(b.winLoseAction());
        h.step(0.5f);
        assertFalse(b.resultPanel.isVisible());
        FailDialog fail = shown(FailDialog.class);
        assertNotNull(fail);
        Image retry = image(fail, RETRY);
        h.runUntil(() -> retry.isVisible() && !retry.hasActions(), 10);
        GameBoard old = b;
        h.tap(retry);
        b = h.waitForLayer(GameBoard.class);
        assertNotSame(old, b);
        assertEquals(2, GameState.stageIndex);
        assertTrue(LayerManager.peek() == b);
    }
}
