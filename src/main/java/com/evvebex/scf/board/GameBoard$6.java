/*
 * Task that takes a super candy element off the board. It moves the element into the effect group,
 * drops it from the pending actors, shrinks it to nothing over 0.15s and then removes it.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.scf.element.SuperCandyElem;
import p.sunmes.les.action.Task;

final class GameBoard$6 extends Task
{
    private GameBoard owner;

    @Override
    public final void run() {
        final SuperCandyElem superCandyElem = (SuperCandyElem)this.data;
        this.owner.effectGroup.addActor(superCandyElem);
        this.owner.pendingActors.removeValue(superCandyElem, true);
        superCandyElem.addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.15f), Actions.removeActor()));
        // The box is emptied now, while the shrink animation is still playing.
        superCandyElem.getBox().setElem(null);
    }
    
    GameBoard$6(final GameBoard owner, final Object o) {
        super(o);
        this.owner = owner;
    }
}
