/*
 * Task that, when run, hands its Integer payload to the board's onTargetCollected handler.
 */
package com.evvebex.scf.board;

import p.sunmes.les.action.Task;

final class GameBoard$15 extends Task
{
	private GameBoard board;

	GameBoard$15(GameBoard gameboard, Object obj)
	{
		super(obj);
		board = gameboard;
	}

	@Override
	public final void run()
	{
		board.onTargetCollected((Integer) data);
	}
}
