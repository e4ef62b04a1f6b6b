/*
 * Plays shipped levels through the real stage. Each test loads a level with the BoardTestBase
 * helpers and inspects the board b. It then sends input as drags, touches or taps and advances the
 * harness clock with idle, step or runUntil before asserting. Static GameState fields such as
 * score and starScores are read and written directly. hitAt and dragItem turn cell centres into
 * stage and screen coordinates, so the input goes through the same stage hit-testing and listeners
 * as a real touch.
 */
package com.evvebex.scf.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.evvebex.GameHarness;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.types.ElemColorBombType;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.g.scf.dialogs.RewardDialog;
import com.evvebex.scf.element.BreadElem;
import com.evvebex.scf.element.CakeElem;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.Elem;
import com.evvebex.scf.element.ElemBox;
import com.evvebex.scf.element.HoneyElem;
import com.evvebex.scf.element.SuperCandyElem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Levels, special candies, obstacles and the tutorial, played by swaps through the stage on the
 * shipped levels.
 */
public class BoardPlayTest extends BoardTestBase {

    /**
     * Returns the actor the stage finds under the cell's centre, with touchability respected. The
     * tutorial test uses it to see which cells can still be touched.
     */
    private Actor hitAt(ElemBox c) {
        Vector2 p = c.localToStageCoordinates(new Vector2(c.getWidth() / 2, c.getHeight() / 2));
        return GameHarness.stage().hit(p.x, p.y, true);
    }

    @Test
    public void swapOnLevelThreeClearsScoresCostsAMoveAndRefillsThroughTheLink() {
        level(3);
        // Level three has a hole at (4,4). The swap below shows that refill passes across this
        // gap.
        assertNull(b.cells[4][4]);
        assertTrue(at(4, 7) instanceof BreadElem);
        assertTrue(at(0, 0) instanceof HoneyElem);
        assertArrayEquals(new int[]{1000, 2500, 4500}, GameState.starScores);
        assertEquals(Arrays.asList("5", "4", "10"), targetBar());
        assertEquals("30", b.movesLabel.getText().toString());
        calm();
        paint(3, 3, "6.6", ".6.");
        Elem aboveLink = at(4, 5);
        // Score starts at 900, so the match must add at least 300 to pass the asserted 1200. That
        // is above the first star threshold of 1000.
        GameState.score = 900;
        drag(4, 2, 4, 3);
        idle();
        assertEquals(29, moves());
        assertEquals("29", b.movesLabel.getText().toString());
        assertTrue(GameState.score >= 1200);
        // The candy that sat at (4,5), above the hole at (4,4), must end up at (4,3). So falling
        // candies cross the gap through the link instead of stopping at it.
        assertSame(aboveLink, at(4, 3));
        // Every existing cell must hold an element after the refill. Null entries are holes and
        // are skipped.
        for (ElemBox[] column : b.cells) {
            for (ElemBox c : column) {
                assertTrue(c == null || c.getElem() != null);
            }
        }
        h.step(2);
        assertEquals(2, count(b.dialogGroup, "dialog/JM-xingxin2.png"));
        Elem left = at(0, 1);
        Elem right = at(1, 1);
        int score = GameState.score;
        // This swap makes no match, so it is undone. Both candies return to their cells, and
        // neither a move nor any score is spent.
        drag(0, 1, 1, 1);
        idle();
        assertSame(left, at(0, 1));
        assertSame(right, at(1, 1));
        assertEquals(29, moves());
        assertEquals(score, GameState.score);
    }

    @Test
    public void fromStageSixTheGiftBoxGivesAFreeBoosterAndStartBeginsTheRound() {
        level(6);
        // Level six opens with a reward dialog, and the board stays busy while it is shown.
        assertTrue(b.busy);
        RewardDialog d = dialog();
        h.step(1);
        assertEquals(0, b.highlightCells.size);
        // The gift box is taken to be the first plain Group under the dialog that has a listener.
        // It is touched at three quarters of its height.
        Actor box = find(d, a -> a.getClass() == Group.class && a.getListeners().size > 0).get(0);
        Vector2 p = box.localToStageCoordinates(new Vector2(box.getWidth() / 2, box.getHeight() * 0.75f));
        h.touch(p.x, p.y);
        // Waits, bounded by 10, until the board reports a pending booster. Only then is the dialog
        // expected to be gone.
        h.runUntil(() -> b.hasPendingItem, 10);
        idle();
        assertNotNull(b.pendingItemType);
        assertTrue(gone(d));
        assertEquals(1, count(b.dialogGroup, "element/free-jiaobiao.png"));
        // Cells are highlighted only after the dialog is handled. At the start of the dialog there
        // were none.
        assertTrue(b.highlightCells.size > 0);

        // A second level is loaded in the same test. Here (2,5) links down to (2,3) across the
        // hole at (2,4).
        level(8);
        assertTrue(b.busy);
        assertNull(b.cells[2][4]);
        assertSame(b.cells[2][3], b.cells[2][5].getLinkedBelow());
        assertTrue(at(1, 8) instanceof BreadElem);
        assertTrue(at(4, 6) instanceof SuperCandyElem);
        assertEquals(ElemColorBombType.Vertical, ((ColorBombElem) at(3, 5)).getBombType());
        assertEquals(4, ((CakeElem) at(4, 2)).getTier());
        d = dialog();
        // This time Start is pressed instead of the box. No booster becomes pending, but the round
        // still starts and highlights cells.
        tapStart();
        assertTrue(gone(d));
        assertFalse(b.hasPendingItem);
        assertTrue(b.highlightCells.size > 0);
    }

    @Test
    public void swapsOnLevelTwoMakeAndFireALineBombAndFireTheSuperCandy() {
        level(2);
        // Level two's map places all three bomb types, a covered candy of variant 2 and a super
        // candy.
        assertEquals(ElemColorBombType.Horizon, ((ColorBombElem) at(2, 6)).getBombType());
        assertEquals(ElemColorBombType.Vertical, ((ColorBombElem) at(7, 2)).getBombType());
        assertEquals(ElemColorBombType.Surround, ((ColorBombElem) at(4, 1)).getBombType());
        assertEquals(2, ((ColorBombElem) at(4, 0)).getVariant());
        assertTrue(at(4, 4) instanceof SuperCandyElem);
        calm();
        // The painted sixes and the dragged candy form a line of four. The element left at (2,6)
        // must be a colour-6 Horizon bomb.
        paint(0, 6, "66.6", "..6");
        drag(2, 5, 2, 6);
        idle();
        ColorBombElem bomb = (ColorBombElem) at(2, 6);
        assertEquals(6, bomb.getColorIndex());
        assertEquals(ElemColorBombType.Horizon, bomb.getBombType());

        paint(3, 7, ".6", "6");
        // Row 6 cells other than x 2 to 4 are recorded before the second swap. Firing the Horizon
        // bomb must clear each of them.
        List<Elem> row = new ArrayList<>();
        for (int x : new int[]{0, 1, 5, 6, 7, 8}) {
            row.add(at(x, 6));
        }
        drag(4, 7, 4, 6);
        idle();
        assertTrue(gone(bomb));
        row.forEach(e -> assertTrue(gone(e)));

        Elem candy = at(4, 4);
        // Extra sixes are painted on row 8 and at (5,4), so the super candy's swap partner is a
        // six. The scan below collects every colour-6 element that must go.
        paint(0, 8, "6.......6");
        paint(5, 4, "6");
        List<Elem> sixes = new ArrayList<>();
        for (ElemBox[] column : b.cells) {
            for (ElemBox c : column) {
                if (c != null && c.getElem() instanceof ColorBombElem && ((ColorBombElem) c.getElem()).getColorIndex() == 6) {
                    sixes.add(c.getElem());
                }
            }
        }
        // Swapping the super candy with the six at (5,4) must clear both the candy and every
        // collected six.
        drag(4, 4, 5, 4);
        idle();
        assertTrue(gone(candy));
        sixes.forEach(e -> assertTrue(gone(e)));
    }

    @Test
    public void swapsOnLevelThreeHitTheBreadAndTheHoneyAndCountTheirTargets() {
        level(3);
        calm();
        paint(1, 5, "6.6", ".6");
        Elem bread = at(2, 6);
        drag(2, 4, 2, 5);
        idle();
        // A match beside the bread breaks it.
        assertTrue(gone(bread));
        paint(0, 2, "6", ".66");
        drag(0, 2, 0, 1);
        idle();
        paint(0, 2, "6", ".66");
        drag(0, 2, 0, 1);
        idle();
        assertTrue(at(0, 0) instanceof HoneyElem);
        // Three swaps cost three moves, from 30 to 27. The first two targets drop from 5 and 4 to
        // 4 and 2, while the honey is still at (0,0).
        assertEquals(Arrays.asList("4", "2"), targetBar().subList(0, 2));
        assertEquals(27, moves());
    }

    @Test
    public void tutorialStepsEndOnTheSwapTheClickAndTheItemUse() {
        level(1);
        // Level one starts the swap guide. The guided cell (5,4) receives touches, but (0,0) does
        // not.
        assertTrue(b.eliminateGuideActive);
        assertEquals(1, count(b.guideGroup, "guide/YD.png"));
        assertSame(b.cells[5][4], hitAt(b.cells[5][4]));
        assertNotSame(b.cells[0][0], hitAt(b.cells[0][0]));
        drag(5, 4, 5, 3);
        idle();
        // The guided swap spends one move of level one's 25.
        assertEquals(24, moves());
        assertEquals(1, b.guideIndex);
        // A touch right after the swap does not advance the guide. The same touch 0.6 seconds
        // later moves it to step 2 and empties the guide group.
        h.touch(100, 300);
        assertEquals(1, b.guideIndex);
        h.step(0.6f);
        h.touch(100, 300);
        idle();
        assertEquals(2, b.guideIndex);
        assertEquals(0, b.guideGroup.getChildren().size);

        level(7);
        tapStart();
        assertTrue(b.itemGuideActive);
        CakeElem cake = (CakeElem) at(4, 4);
        Actor slot = find(b.guideGroup, a -> "element/daoju-diban.png".equals(name(a))).get(0);
        // Dropping the item on a cell other than the guided cake changes nothing. The guide stays
        // at 0 and the cake keeps tier 2.
        dragItem(slot, b.cells[0][0]);
        assertEquals(0, b.guideIndex);
        assertEquals(2, cake.getTier());
        dragItem(slot, b.cells[4][4]);
        idle();
        // Dropping it on the cake removes one tier, from 2 to 1, and ends the item guide.
        assertEquals(1, cake.getTier());
        assertEquals(1, b.guideIndex);
        assertEquals(0, b.guideGroup.getChildren().size);
        // No hammers are left after this, so tapping the hammer icon opens the no-item panel.
        assertEquals(0, SaveManager.getItemData(ItemType.Hammer).getIntValue());
        h.tap(b.itemIcons[b.indexOfItemType(ItemType.Hammer)]);
        assertTrue(b.noItemPanel.isVisible());
    }

    /** Drags an item slot so that the lifted icon's centre ends over the target cell. */
    private void dragItem(Actor slot, ElemBox target) {
        // The slot's first listener is cast to the item drag listener only to read the height of
        // the image it lifts.
        GameBoard.ItemDragListener l = (GameBoard.ItemDragListener) slot.getListeners().first();
        Vector2 a = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));
        Vector2 t = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, target.getHeight() / 2));
        // The drop point moves 70 plus half the lifted image's height below the cell centre, so
        // the lifted icon's centre lands over the cell. For example, with an image 100 high the
        // finger ends 120 below the centre.
        t.y -= 70 + l.dragImage.getHeight() / 2;
        // The stage's touch methods take screen coordinates, so both points are converted.
        a = GameHarness.stage().stageToScreenCoordinates(a);
        t = GameHarness.stage().stageToScreenCoordinates(t);
        GameHarness.stage().touchDown((int) a.x, (int) a.y, 0, 0);
        // One frame between touchDown, touchDragged and touchUp lets the harness process each
        // event in turn.
        h.step(GameHarness.FRAME);
        GameHarness.stage().touchDragged((int) t.x, (int) t.y, 0);
        h.step(GameHarness.FRAME);
        GameHarness.stage().touchUp((int) t.x, (int) t.y, 0, 0);
        h.step(GameHarness.FRAME);
    }
}
