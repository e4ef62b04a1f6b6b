/*
 * Action that keeps its target centred on a SuperCandyElem payload; once the candy has no parent,
 * it plays a grow-and-fade on the target and then removes it.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.evvebex.scf.element.SuperCandyElem;
import p.sunmes.les.action.Task;

final class GameBoard$24 extends Task
{
	GameBoard$24(GameBoard gameboard, Object obj)
	{
		super(obj);
	}

	@Override
	public final boolean act(float f)
	{
		if(data == null)
		{
			// The payload has already been released, so the action ends at once.
			return true;
		} else
		{
			SuperCandyElem supercandyelem = (SuperCandyElem)data;
			if(supercandyelem.getParent() == null)
			{
				// Other actions on the target are dropped before the 0.4 s scale-to-3 and fade
				// that ends in removal.
				target.clearActions();
				target.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(3F, 3F, 0.4F), Actions.fadeOut(0.4F)), Actions.removeActor()));
				data = null;
				return true;
			} else
			{
				// follow the candy's center while it is on the board
				target.setPosition(supercandyelem.getX() + supercandyelem.getWidth() / 2.0F, supercandyelem.getY() + supercandyelem.getHeight() / 2.0F, Align.center);
				return false;
			}
		}
	}
}
