/*
 * Per-frame action that keeps its target centered on a super candy element. Once that element is
 * detached from its parent, it plays a 0.4s grow-and-fade exit on the target.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.evvebex.scf.element.SuperCandyElem;
import p.sunmes.les.action.Task;

final class GameBoard$49 extends Task
{
    @Override
    public final boolean act(final float delta) {
        if (this.data == null) {
            // data is cleared once the exit starts, so any later call finishes at once.
            return true;
        }
        final SuperCandyElem superCandyElem = (SuperCandyElem)this.data;
        if (superCandyElem.getParent() == null) {
            // Every action on the target is dropped before the exit animation is added.
            this.target.clearActions();
            this.target.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(3.0f, 3.0f, 0.4f), Actions.fadeOut(0.4f)), Actions.removeActor()));
            this.data = null;
            return true;
        }
        // Centers on the element's middle each frame; returning false keeps the task running for
        // the next frame.
        this.target.setPosition(superCandyElem.getX() + superCandyElem.getWidth() / 2.0f, superCandyElem.getY() + superCandyElem.getHeight() / 2.0f, Align.center);
        return false;
    }
    
    GameBoard$49(final GameBoard gameBoard, final Object data) {
        super(data);
    }
}
