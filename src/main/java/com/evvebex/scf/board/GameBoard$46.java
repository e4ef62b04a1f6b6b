/*
 * Callback that ignores its argument and opens the board's pause view through showPause.
 */
package com.evvebex.scf.board;

import p.sunmes.les.callback.Callback;

final class GameBoard$46 implements Callback
{
    private GameBoard owner;

    @Override
    public final void call(final Object o) {
        this.owner.showPause();
    }
    
    GameBoard$46(final GameBoard owner) {
        this.owner = owner;
    }
}
