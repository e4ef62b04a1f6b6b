/*
 * Step that calls computeFallMoves repeatedly, adding each moved element to pendingSwitches once,
 * and inserts a fresh copy of itself while a pass still finds moves. When a pass finds none, every
 * collected element gets its fall animation and an ActorActionStep over a copy of pendingSwitches
 * follows.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.step.ActorActionStep;
import com.evvebex.g.scf.data.step.CallbackStep;
import com.evvebex.scf.element.Elem;

final class GameBoard$17 extends CallbackStep
{
	private GameBoard board;

	GameBoard$17(GameBoard gameboard, String s)
	{
		super(s);
		board = gameboard;
	}

	@Override
	public final void onStart()
	{
		Array<Elem> collected = board.computeFallMoves();
		for(Elem elem : collected)
		{
			if(!board.pendingSwitches.contains(elem, true))
				board.pendingSwitches.add(elem);
		}

		if(collected.size > 0)
		{
			insertNext(new GameBoard$17(board, toString()));
		}
		else
		{
			for(Elem elem : board.pendingSwitches)
				board.animateFallPath(elem);
			insertNext(new ActorActionStep(new Array<>(board.pendingSwitches)));
		}
	}
}
