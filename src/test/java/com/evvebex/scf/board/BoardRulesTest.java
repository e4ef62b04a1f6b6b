/*
 * Exercises match and obstacle rules on shipped levels by calling board methods directly, instead
 * of through touches. checkColorBombCombo tests one cell for a match, clearElement and
 * eliminatePair hit or pair elements, and board actions are run at once with run or queued on
 * rootAction for the harness to advance. Local helpers look up bomb types, place colour-6 bombs
 * and gather every element of one colour. Tests chain calm, paint and idle from the base class
 * between these calls.
 */
package com.evvebex.scf.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.data.types.ElemColorBombType;
import com.evvebex.g.scf.actor.board.tile.BoardLayer;
import com.evvebex.scf.element.BreadElem;
import com.evvebex.scf.element.CakeElem;
import com.evvebex.scf.element.IcecreamElem;
import com.evvebex.scf.element.ItemBoxElem;
import com.evvebex.scf.element.MonsterElem;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.Elem;
import com.evvebex.scf.element.ElemBox;
import com.evvebex.scf.element.SuperCandyElem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The match rules, the special each shape makes and how each fires, and each obstacle's hit. */
public class BoardRulesTest extends BoardTestBase {

    /**
     * Runs the combo check with the element at (x,y) as its centre. true means a match formed
     * there.
     */
    private boolean check(int x, int y) {
        return b.checkColorBombCombo(at(x, y));
    }

    private ElemColorBombType bombAt(int x, int y) {
        return ((ColorBombElem) at(x, y)).getBombType();
    }

    private ColorBombElem bomb(int x, int y, ElemColorBombType type) {
        // Placed bombs always have colour index 6, the colour the tests paint with.
        ColorBombElem e = put(x, y, new ColorBombElem(6));
        e.setBombType(type);
        return e;
    }

    /**
     * Plain candies are ColorBombElem as well, so this gathers every element of colour c. Holes
     * are skipped.
     */
    private List<Elem> colour(int c) {
        List<Elem> out = new ArrayList<>();
        for (ElemBox[] column : b.cells) {
            for (ElemBox box : column) {
                if (box != null && box.getElem() instanceof ColorBombElem && ((ColorBombElem) box.getElem()).getColorIndex() == c) {
                    out.add(box.getElem());
                }
            }
        }
        return out;
    }

    @Test
    public void pairAndLOfThreeDoNotMatchALineOfThreeClearsAndLongerShapesMakeTheirSpecial() {
        level(2);
        calm();
        // A pair, an L of three, a line of three, four down, four across, five, and two crossing threes.
        paint(0, 8,
                "66.6..666",
                "...66....",
                "6........",
                "6.6666...",
                "6........",
                "6.6.66666",
                "..6......",
                "..666....");
        Elem pair = at(1, 8);
        // The pair at (0,8),(1,8) and the L of (3,8),(3,7),(4,7) must not match, and their candies
        // stay. The three at x 6 to 8 on row 8 clears all three cells.
        assertFalse(check(0, 8));
        assertFalse(check(3, 7));
        assertFalse(check(3, 8));
        assertFalse(gone(pair));
        assertFalse(gone(at(4, 7)));
        assertTrue(check(7, 8));
        for (int x = 6; x < 9; x++) {
            assertNull(at(x, 8));
        }
        // Four in column 0, rows 3 to 6, makes a Vertical bomb at the checked cell. Four across
        // row 5 makes a Horizon bomb.
        assertTrue(check(0, 4));
        assertEquals(ElemColorBombType.Vertical, bombAt(0, 4));
        assertNull(at(0, 6));
        assertTrue(check(3, 5));
        assertEquals(ElemColorBombType.Horizon, bombAt(3, 5));
        assertNull(at(5, 5));
        // Five across row 3, x 4 to 8, makes a super candy. The crossing threes through (2,1) make
        // a Surround bomb and clear both arms.
        assertTrue(check(6, 3));
        assertTrue(at(6, 3) instanceof SuperCandyElem);
        assertNull(at(8, 3));
        assertTrue(check(2, 1));
        assertEquals(ElemColorBombType.Surround, bombAt(2, 1));
        assertNull(at(2, 3));
        assertNull(at(4, 1));
        // Four up and three across through the checked candy: both lines clear around it.
        paint(6, 7, ".6.", ".6.", ".6.", "666");
        // The column of four decides the type here, Vertical, even though a row of three crosses
        // it.
        assertTrue(check(7, 4));
        assertEquals(ElemColorBombType.Vertical, bombAt(7, 4));
        assertNull(at(6, 4));
        assertNull(at(8, 4));
        assertNull(at(7, 7));
    }

    @Test
    public void lineBombsClearTheirRowOrColumnWithoutBreakingObstaclesBesideItAndASurroundBombFiresTwice() {
        level(3);
        calm();
        b.clearElement(bomb(8, 5, ElemColorBombType.Horizon), true);
        b.clearElement(bomb(7, 7, ElemColorBombType.Vertical), true);
        ColorBombElem surround = bomb(2, 2, ElemColorBombType.Surround);
        b.clearElement(surround, true);
        h.step(1.5f);
        // Row 5 and column 7 must be empty from end to end. The bread at (2,6) and (6,6), beside
        // those lines, must survive.
        for (int i = 0; i < 9; i++) {
            assertNull(at(i, 5));
            assertNull(at(7, i));
        }
        assertTrue(at(2, 6) instanceof BreadElem);
        assertTrue(at(6, 6) instanceof BreadElem);
        for (int x = 1; x < 4; x++) {
            for (int y = 1; y < 4; y++) {
                // After the first blast, the 3×3 block around the Surround bomb is empty, but the
                // bomb stays in its own cell and waits in bombQueue. The next move-and-create pass
                // fires it again and empties the queue.
                assertTrue(x == 2 && y == 2 ? at(x, y) == surround : at(x, y) == null);
            }
        }
        assertTrue(b.bombQueue.contains(surround, true));
        run(b.moveAndCreateAction());
        assertTrue(gone(surround));
        assertEquals(0, b.bombQueue.size);
    }

    @Test
    public void superCandyTurnsABombsColourIntoThatBombAndTwoSuperCandiesClearEveryColour() {
        level(2);
        calm();
        SuperCandyElem candy = (SuperCandyElem) at(4, 4);
        ColorBombElem bomb = bomb(5, 4, ElemColorBombType.Vertical);
        paint(0, 8, "6.......6");
        List<Elem> sixes = colour(6);
        // Pairing a super candy with a Vertical bomb turns every colour-6 element into a Vertical
        // bomb and queues each one. They are all gone once the board is idle.
        b.eliminatePair(candy, bomb);
        for (Elem e : sixes) {
            assertEquals(ElemColorBombType.Vertical, ((ColorBombElem) e).getBombType());
            assertTrue(b.bombQueue.contains(e, true));
        }
        idle();
        sixes.forEach(e -> assertTrue(gone(e)));

        calm();
        List<Elem> all = new ArrayList<>();
        for (int c = 1; c <= 6; c++) {
            all.addAll(colour(c));
        }
        int moves = moves();
        // Two super candies paired must clear every element of colours 1 to 6. This costs exactly
        // one move, for example 24 down to 23.
        b.eliminatePair(put(4, 4, new SuperCandyElem()), put(4, 5, new SuperCandyElem()));
        idle();
        all.forEach(e -> assertTrue(gone(e)));
        assertEquals(moves - 1, moves());
    }

    @Test
    public void linesFormedByTheFallClearTheHintBlinksAfterTenIdleSecondsAndABoardWithoutMovesIsReshuffled() {
        level(2);
        calm();
        // The three 1s at x 4, rows 2 to 4, form a column that checkAllAction clears. The 6 at
        // (4,5) then falls to (4,2) between the 6s at (3,2) and (5,2), and that new row must clear
        // too.
        paint(3, 5, ".6", ".1", ".1", "616");
        List<Elem> fallLine = List.of(at(3, 2), at(4, 5), at(5, 2));
        b.rootAction.addStep(b.checkAllAction());
        run(b.moveAndCreateAction());
        fallLine.forEach(e -> assertTrue(gone(e)));

        calm();
        run(b.moveDoneAction());
        // On a settled board the hint marks three cells, one of them (7,1).
        assertEquals(3, b.highlightCells.size);
        assertTrue(b.highlightCells.contains(b.cells[7][1], true));
        h.step(9.5f);
        // At 9.5 idle seconds the hinted cell's alpha is still 0.65. By 10.5 seconds it must have
        // dropped below 0.6, so the blink starts after ten seconds.
        assertEquals(0.65f, b.cells[7][1].getColor().a, 0.001f);
        h.step(1);
        assertTrue(b.cells[7][1].getColor().a < 0.6f);

        paint(7, 1, "5");
        List<Elem> candies = colour(1);
        List<ElemBox> boxes = new ArrayList<>();
        candies.forEach(e -> boxes.add(e.getBox()));
        // After (7,1) is repainted, a three-cell hint must be found again, and at least one
        // colour-1 candy must be in a different box than before. So the board was reshuffled.
        run(b.moveDoneAction());
        assertEquals(3, b.highlightCells.size);
        assertTrue(candies.stream().anyMatch(e -> e.getBox() != boxes.get(candies.indexOf(e))));
    }

    @Test
    public void aCakeLosesATierPerHitAndItemBoxesPayTheRewardsTheMapGivesThem() {
        level(5);
        CakeElem cake = (CakeElem) at(3, 3);
        assertEquals(2, cake.getTier());
        // A hit below the cake takes its tier from 2 to 1 and leaves it in place. The second hit
        // removes it and counts one for target 0.
        clearAt(3, 4);
        assertEquals(1, cake.getTier());
        assertSame(cake, at(3, 3));
        clearAt(3, 4);
        assertTrue(gone(cake));
        assertEquals(1, b.collectedCounts[0]);
        // The cake at (7,3) must show tier 4 after the hit beside it.
        clearAt(7, 4);
        assertEquals(4, ((CakeElem) at(7, 3)).getTier());

        ItemBoxElem single = (ItemBoxElem) at(0, 1);
        assertTrue(single.isSingleReward());
        ItemBoxElem mixed = (ItemBoxElem) at(8, 1);
        // Three hits beside each box remove the single-reward box at (0,1) but leave the mixed box
        // at (8,1).
        for (int i = 0; i < 3; i++) {
            clearAt(1, 1);
            clearAt(7, 1);
        }
        h.step(1.5f);
        assertNull(at(0, 1));
        assertSame(mixed, at(8, 1));
        // Six rewards are paid in total, at least three of them to target 1.
        assertEquals(6, b.collectedCounts[1] + b.collectedCounts[2]);
        assertTrue(b.collectedCounts[1] >= 3);
        // The number of check marks depends on the split. For 4 and 2, target 2 reaches 2 and
        // there are two marks; for 5 and 1 there is one.
        assertEquals(b.collectedCounts[2] >= 2 ? 2 : 1, count(b.itemBarGroup, "dialog/JM-duihao.png"));
    }

    @Test
    public void aMaskCountsMask2ThenMask1AndAnUnderTileIsCollectedOnceUncovered() {
        level(6);
        tapStart();
        calm();
        BoardLayer mask = b.cells[3][1].getLayer();
        // The mask at (3,1) starts at level 2. Each hit removes one level, counting target 2 on
        // the first hit and target 1 on the second.
        assertEquals(2, mask.getLevel());
        clearAt(3, 1);
        assertEquals(1, mask.getLevel());
        assertArrayEquals(new int[]{0, 0, 1, 0}, b.collectedCounts);
        clearAt(3, 1);
        assertNull(b.cells[3][1].getLayer());
        assertArrayEquals(new int[]{0, 1, 1, 0}, b.collectedCounts);
        run(b.moveAndCreateAction());
        // The tile under the cleared mask is not yet collected by the first move-and-create pass.
        // After (4,1) is cleared twice and another pass runs, target 3 reads 1.
        assertEquals(0, b.collectedCounts[3]);
        clearAt(4, 1);
        clearAt(4, 1);
        run(b.moveAndCreateAction());
        assertArrayEquals(new int[]{0, 2, 2, 1}, b.collectedCounts);
        assertEquals(Arrays.asList("2", "5", "2"), targetBar());
        assertEquals(1, count(b.itemBarGroup, "dialog/JM-duihao.png"));
    }

    @Test
    public void monstersSleepUntilTheFirstHitThenEachEatsANeighbourEveryMove() {
        level(6);
        tapStart();
        calm();
        List<Elem> prey = List.of(at(6, 6), at(6, 4), at(5, 5), at(7, 5));
        // A round update before any hit leaves all four neighbours of (6,5) in place. The move
        // count reads 29.
        run(b.roundUpdateAction());
        assertEquals(29, moves());
        prey.forEach(e -> assertFalse(gone(e)));
        Elem monster = at(2, 5);
        // Clearing (2,4) removes the monster at (2,5) and counts one for target 0.
        clearAt(2, 4);
        assertTrue(gone(monster));
        assertEquals(1, b.collectedCounts[0]);
        b.rootAction.addStep(b.roundUpdateAction());
        h.runUntil(() -> prey.stream().anyMatch(BoardTestBase::gone), 5);
        // The next round update eats exactly one of the four neighbours of (6,5), and a monster
        // still stands at (6,5).
        assertEquals(1, prey.stream().filter(BoardTestBase::gone).count());
        assertTrue(at(6, 5) instanceof MonsterElem);
    }

    @Test
    public void iceCreamIgnoresClearsAndIsCollectedAtTheExitRowThenCreatedAgain() {
        level(4);
        calm();
        Elem ice = at(2, 5);
        // Clearing the ice cream directly leaves it in place.
        b.clearElement(ice, true);
        assertSame(ice, at(2, 5));
        // Clearing the five cells below it in column 2, then a move-and-create pass, drops it out
        // at the exit row. This counts target 0.
        for (int y = 0; y < 5; y++) {
            b.clearElement(at(2, y), false);
        }
        run(b.moveAndCreateAction());
        assertTrue(gone(ice));
        assertEquals(1, b.collectedCounts[0]);
        assertEquals(Arrays.asList("1", "2"), targetBar());
        // Afterwards exactly one ice cream with target id 101 is on the board, created again.
        long iceCreams = Arrays.stream(b.cells).flatMap(Arrays::stream)
                .filter(c -> c.getElem() instanceof IcecreamElem && c.getElem().getTargetId() == 101).count();
        assertEquals(1, iceCreams);
    }

    @Test
    public void aColourVariantCannotBeSwappedAndTakesAHitPerLayerCountingColorBoxAtZero() {
        level(2);
        ColorBombElem covered = (ColorBombElem) at(4, 0);
        assertEquals(2, covered.getVariant());
        Elem left = at(3, 0);
        // The covered candy cannot be swapped. Both it and its left neighbour stay put.
        drag(3, 0, 4, 0);
        idle();
        assertSame(covered, at(4, 0));
        assertSame(left, at(3, 0));
        // Each hit removes one layer, from variant 2 to 1 to 0. The element stays at (4,0), and
        // target 0 is counted once it reaches 0.
        b.clearElement(covered, true);
        assertEquals(1, covered.getVariant());
        // clearedElems is emptied before the second hit, so the second clearElement call starts
        // from an empty list.
        b.clearedElems.clear();
        b.clearElement(covered, true);
        assertEquals(0, covered.getVariant());
        assertSame(covered, at(4, 0));
        assertEquals(1, b.collectedCounts[0]);
    }
}
