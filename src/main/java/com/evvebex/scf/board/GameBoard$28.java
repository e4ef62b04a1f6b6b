/*
 * Task that clears its Elem payload through clearElement with a false second argument, but only
 * while it still occupies its box, then takes it out of pendingActors.
 */
package com.evvebex.scf.board;

import com.evvebex.scf.element.Elem;
import p.sunmes.les.action.Task;

final class GameBoard$28 extends Task
{
	private GameBoard board;

	GameBoard$28(GameBoard gameboard, Object obj)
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
		board.pendingActors.removeValue(elem, true);
	}
}
