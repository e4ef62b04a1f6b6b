/*
 * Task that drops its element from the board's pending actors and then clears it through
 * clearElement with the flag set to true.
 */
package com.evvebex.scf.board;

import com.evvebex.scf.element.Elem;
import p.sunmes.les.action.Task;

final class GameBoard$9 extends Task
{
    private GameBoard owner;

    @Override
    public final void run() {
        final Elem elem = (Elem)this.data;
        this.owner.pendingActors.removeValue(elem, true);
        this.owner.clearElement(elem, true);
    }
    
    GameBoard$9(final GameBoard owner, final Object o) {
        super(o);
        this.owner = owner;
    }
}
