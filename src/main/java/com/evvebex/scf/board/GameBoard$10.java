/*
 * At its step's start, resets the board's round and item flags, then queues the board's
 * round-update action as the next step.
 */
package com.evvebex.scf.board;

import com.evvebex.g.scf.data.step.CallbackStep;

final class GameBoard$10 extends CallbackStep
{
	private GameBoard board;

	GameBoard$10(GameBoard gameboard, String s)
	{
		super(s);
		board = gameboard;
	}

	@Override
	public final void onStart()
	{
		board.resetRoundFlags();
		board.resetItemFlags();
		insertNext(board.roundUpdateAction());
	}
}
