/*
 * Runs when a reward dialog is done: it removes the dialog, frees the board, starts a fresh
 * elimination pass and then queues the guide step.
 */
package com.evvebex.scf.board;

import com.evvebex.g.scf.dialogs.RewardDialog;
import com.evvebex.g.scf.data.step.ActionStep;
import p.sunmes.les.callback.VoidCallback;

final class GameBoard$42 implements VoidCallback
{
    private GameBoard owner;
    private RewardDialog actor;

    @Override
    public final void call() {
        this.actor.remove();
        this.owner.busy = false;
        // Each call replaces owner.eliminateAction with a new step. checkAllAction is added before
        // moveAndCreateAction, and guideAction goes on the root after the whole elimination step
        // rather than inside it.
        this.owner.eliminateAction = new ActionStep("CESA");
        this.owner.rootAction.addStep(this.owner.eliminateAction);
        this.owner.eliminateAction.addStep(this.owner.checkAllAction());
        this.owner.eliminateAction.addStep(this.owner.moveAndCreateAction());
        this.owner.rootAction.addStep(this.owner.guideAction());
    }
    
    GameBoard$42(final GameBoard owner, final RewardDialog actor) {
        this.owner = owner;
        this.actor = actor;
    }
}
