/*
 * Advances the board's guide on a touch, but only when the given group has no actions still
 * running, so a tap during its animation is ignored.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class GameBoard$44 extends InputListener
{
    private GameBoard owner;
    private Group group;

    @Override
    public final boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
        if (!this.group.hasActions()) {
            this.owner.nextGuideStep();
            return true;
        }
        // Returning false leaves the touch unhandled, and this listener then gets no touchUp or
        // drag for it.
        return false;
    }
    
    GameBoard$44(final GameBoard owner, final Group group) {
        this.owner = owner;
        this.group = group;
    }
}
