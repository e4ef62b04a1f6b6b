/*
 * Runs as a step that searches the board for a box where showMatchHint reports a match and stops
 * at the first one. When no box qualifies, it inserts a reset step to run next.
 */
package com.evvebex.scf.board;

import com.evvebex.g.scf.data.step.CallbackStep;

// Queues a reshuffle when no box on the board can be matched.
final class GameBoard$50 extends CallbackStep
{
    private GameBoard owner;

    @Override
    public final void onStart() {
        boolean found = false;
        for (int i = 0; i < this.owner.rows; ++i) {
            for (int j = 0; j < this.owner.columns; ++j) {
                // cells is indexed [column][row], so the scan goes row by row.
                if (this.owner.showMatchHint(this.owner.cells[j][i])) {
                    found = true;
                    break;
                }
            }
            // The inner break only leaves the column loop; this one ends the row loop as well.
            if (found) {
                break;
            }
        }
        if (!found) {
            System.out.println("No Eliminatable!");
            this.insertNext(new GameBoard$51(this.owner, "resetBoxMapColors"));
        }
    }
    
    GameBoard$50(final GameBoard owner, final String s) {
        super(s);
        this.owner = owner;
    }
}
