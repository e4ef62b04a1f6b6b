/*
 * Task that, when run, clears its Elem payload (second argument false) only if its box still holds
 * it, and always removes it from pendingActors.
 */
package com.evvebex.scf.board;

import com.evvebex.scf.element.Elem;
import p.sunmes.les.action.Task;

final class GameBoard$29 extends Task
{
	private GameBoard board;

	GameBoard$29(GameBoard gameboard, Object data)
	{
		super(data);
		board = gameboard;
	}

	@Override
	public final void run()
	{
		Elem elem = (Elem)this.data;
		if(elem.getBox().getElem() == elem)
			board.clearElement(elem, false);
		board.pendingActors.removeValue(elem, true);
	}
}
