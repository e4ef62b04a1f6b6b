/*
 * Task that holds an Elem payload and a target ElemBox and, when run, places that element on the
 * board at the cell.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.utils.Align;
import com.evvebex.scf.element.Elem;
import com.evvebex.scf.element.ElemBox;
import p.sunmes.les.action.Task;

final class GameBoard$22 extends Task
{
	private GameBoard board;
	private ElemBox cell;

	GameBoard$22(GameBoard gameboard, Object obj, ElemBox elembox)
	{
		super(obj);
		board = gameboard;
		cell = elembox;
	}

	@Override
	public final void run()
	{
		Elem elem = (Elem)data;
		// The element is added to elementGroup and centered on the cell.
		board.elementGroup.addActor(elem);
		// With Align.center, the point (x + width / 2, y + height / 2) of the cell becomes the
		// element's centre, whatever the element's size.
		elem.setPosition(cell.getX() + cell.getWidth() / 2.0F, cell.getY() + cell.getHeight() / 2.0F, Align.center);
	}
}
