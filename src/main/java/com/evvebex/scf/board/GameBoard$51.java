/*
 * Runs as a step. It buckets the movable color elements by color and lists every pattern match
 * found at color boxes, with the anchor box first. It takes the first pattern it can complete by
 * moving elements of one color into that pattern's boxes. Those swaps happen first, the other
 * movable elements are then swapped in random pairs, and follow-up steps are added. If no pattern
 * can be completed, it prints a message and changes nothing.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.utils.Array;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.ElemBox;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.data.MatchPattern;
import com.evvebex.g.scf.data.step.CallbackStep;
import com.evvebex.g.scf.data.step.DelayStep;
import com.evvebex.g.scf.data.types.ElemType;
import p.sunmes.les.util.RandomUtil;

// Rearranges the movable color elements so that at least one match becomes possible.
final class GameBoard$51 extends CallbackStep
{
    private GameBoard owner;

    @Override
    public final void onStart() {
        final Array<ColorBombElem> movableElems = new Array<ColorBombElem>();
        // There is one bucket per entry of GameState.colorTypes. indexOfLevelValue picks the bucket for
        // an element's color index.
        final Array[] colorGroups = new Array[GameState.colorTypes.length];
        for (int i = 0; i < colorGroups.length; ++i) {
            colorGroups[i] = new Array();
        }
        for (int j = 0; j < this.owner.rows; ++j) {
            for (int k = 0; k < this.owner.columns; ++k) {
                final ElemBox box = this.owner.cells[k][j];
                // Only color elements that can move are collected; fixed ones stay where they are
                // but still count as pattern members below.
                if (box != null && box.getElem() != null && box.getElem().getElemType() == ElemType.Color && box.getElem().isMovable()) {
                    final ColorBombElem elem = (ColorBombElem)box.getElem();
                    // Each element goes into its color bucket and also into the flat list used for
                    // the random shuffle at the end.
                    colorGroups[GameBoard.indexOfLevelValue(elem.getColorIndex(), GameState.colorTypes)].add(elem);
                    movableElems.add(elem);
                }
            }
        }
        // Each entry holds three boxes from one matched pattern.
        final Array<ElemBox[]> validBoxes = new Array<ElemBox[]>();
        for (int row = 0; row < this.owner.rows; ++row) {
            for (int col = 0; col < this.owner.columns; ++col) {
                final ElemBox box = this.owner.cells[col][row];
                // Movability is not checked here, so patterns that pass through fixed elements are
                // kept too.
                if (box != null && box.getElem() != null && box.getElem().getElemType() == ElemType.Color) {
                    for (final MatchPattern matchPattern : MatchPattern.patterns) {
                        if (matchPattern.matches(this.owner.cells, box)) {
                            // The anchor box goes to slot 0 and the rest keep their pattern order;
                            // for example, anchor 1 with matched boxes [A, B, C] gives [B, A, C].
                            final ElemBox[] matchedBoxes = { null, null, null };
                            final int anchor = matchPattern.getAnchorIndex();
                            matchedBoxes[0] = matchPattern.getMatched()[anchor];
                            int next = 1;
                            for (int idx = 0; idx < matchPattern.getMatched().length; ++idx) {
                                if (anchor != idx) {
                                    matchedBoxes[next] = matchPattern.getMatched()[idx];
                                    ++next;
                                }
                            }
                            validBoxes.add(matchedBoxes);
                        }
                    }
                }
            }
        }
        System.out.println("ValidBoxs size:" + validBoxes.size);
        // sources[i] is the element that will be swapped into the box now holding targets[i];
        // slots that no case fills stay null.
        final ColorBombElem[] sources = { null, null, null };
        final ColorBombElem[] targets = { null, null, null };
        patternLoop:
        for (final ElemBox[] boxes : validBoxes) {
            ColorBombElem second = (ColorBombElem)boxes[1].getElem();
            ColorBombElem third = (ColorBombElem)boxes[2].getElem();
            // Three cases follow, chosen by how many of the two non-anchor elements can move.
            if (second.isMovable() || third.isMovable()) {
                if (second.isMovable() && third.isMovable()) {
                    // Both can move: the first bucket with at least three elements supplies all
                    // three slots, including the anchor slot. If no bucket has three elements, the
                    // next pattern is tried.
                    for (int group = 0; group < colorGroups.length; ++group) {
                        if (colorGroups[group].size > 2) {
                            for (int idx = 0; idx < boxes.length; ++idx) {
                                sources[idx] = (ColorBombElem)colorGroups[group].get(idx);
                                targets[idx] = (ColorBombElem)boxes[idx].getElem();
                            }
                            break patternLoop;
                        }
                    }
                    continue;
                }
                else {
                    // One can move: after this line, third holds whichever of the two cannot move,
                    // and its color picks the bucket that fills the movable slots. Example: the
                    // anchor and second can move and third is a fixed blue element, so two blue
                    // elements go into slots 0 and 1.
                    if (!second.isMovable()) {
                        third = second;
                    }
                    final int groupIndex = GameBoard.indexOfLevelValue(third.getColorIndex(), GameState.colorTypes);
                    // The bucket needs at least two elements, because both the anchor and one
                    // other slot may be movable.
                    if (colorGroups[groupIndex].size <= 1) {
                        continue;
                    }
                    int taken = 0;
                    for (int idx = 0; idx < boxes.length; ++idx) {
                        if (boxes[idx].getElem().isMovable()) {
                            // taken counts the bucket elements already used, so each movable slot
                            // gets a different one.
                            sources[idx] = (ColorBombElem)colorGroups[groupIndex].get(taken);
                            targets[idx] = (ColorBombElem)boxes[idx].getElem();
                            ++taken;
                        }
                    }
                }
            }
            else {
                // Neither can move: the two fixed elements must already share a color, and only
                // the anchor slot gets an element of that color.
                if (second.getColorIndex() != third.getColorIndex()) {
                    continue;
                }
                final int groupIndex = GameBoard.indexOfLevelValue(second.getColorIndex(), GameState.colorTypes);
                if (colorGroups[groupIndex].size <= 0) {
                    continue;
                }
                sources[0] = (ColorBombElem)colorGroups[groupIndex].get(0);
                targets[0] = (ColorBombElem)boxes[0].getElem();
            }
            // Reached only after a case has filled sources, so the first usable pattern wins.
            break;
        }
        if (sources[0] != null) {
            // Boxes are looked up before any swap, because swapping moves elements between boxes
            // and a later getBox call would return the new box.
            final ElemBox[] sourceBoxes = { null, null, null };
            final ElemBox[] targetBoxes = { null, null, null };
            for (int i = 0; i < 3; ++i) {
                final ColorBombElem source = sources[i];
                final ColorBombElem target = targets[i];
                if (source != null) {
                    sourceBoxes[i] = source.getBox();
                    targetBoxes[i] = target.getBox();
                }
            }
            for (int i = 0; i < 3; ++i) {
                final ElemBox sourceBox = sourceBoxes[i];
                final ElemBox targetBox = targetBoxes[i];
                if (sourceBox != null) {
                    // Elements placed for the match leave the shuffle list, so the random pass
                    // does not move them again.
                    movableElems.removeValue(sources[i], true);
                    movableElems.removeValue(targets[i], true);
                    // The swap uses the elements now in both boxes, so an earlier swap in this
                    // loop that touched one of these boxes is taken into account.
                    this.owner.swapColorElements((ColorBombElem)sourceBox.getElem(), (ColorBombElem)targetBox.getElem());
                }
            }
            // Pairs are drawn at random and removed, so each remaining element is swapped at most
            // once; with five left, two swaps happen and one element remains.
            while (movableElems.size > 1) {
                final ColorBombElem first = movableElems.removeIndex(RandomUtil.nextInt(movableElems.size));
                final ColorBombElem other = movableElems.removeIndex(RandomUtil.nextInt(movableElems.size));
                this.owner.swapColorElements(first, other);
            }
            if (movableElems.size == 1) {
                // The odd element keeps its box and is only moved back onto it.
                this.owner.moveElementToCell(movableElems.get(0), movableElems.get(0).getBox());
            }
            // These run as children of this step, in order: wait for actors, move and create,
            // pause 0.4s, then check for matches again.
            this.addStep(this.owner.waitActorsAction());
            this.addStep(this.owner.moveAndCreateAction());
            this.addStep(new DelayStep(0.4f));
            this.addStep(this.owner.checkAllAction());
        }
        else {
            System.out.println("Could Not Reset!.");
        }
    }
    
    GameBoard$51(final GameBoard owner, final String s) {
        super(s);
        this.owner = owner;
    }
}
