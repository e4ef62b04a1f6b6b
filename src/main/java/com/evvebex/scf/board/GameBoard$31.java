/*
 * Task that, when run, clears its Elem payload with a false flag if its box still holds it, and
 * always passes it to removePendingActor.
 */
package com.evvebex.scf.board;

import com.evvebex.scf.element.Elem;
import p.sunmes.les.action.Task;

final class GameBoard$31 extends Task
{
	private GameBoard board;

	GameBoard$31(GameBoard gameboard, Object obj)
	{
		super(obj);
		board = gameboard;
	}

	@Override
	public final void run()
	{
		Elem elem = (Elem)data;
		if(elem.getBox().getElem() == elem)
			board.clearElement(elem, false);
		board.removePendingActor(elem);
	}
}
