/*
 * Task that calls clearElement on its Elem payload (second argument false) only if the element's
 * box still holds it, then removes it through removePendingActor.
 */
package com.evvebex.scf.board;

import com.evvebex.scf.element.Elem;
import p.sunmes.les.action.Task;

final class GameBoard$30 extends Task
{
	private GameBoard board;

	GameBoard$30(GameBoard gameboard, Object obj)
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
