/*
 * Step that sets off queued bombs. It first prunes bombQueue of any bomb no longer sitting in its
 * box, then clears the head bomb (up to five of them while the bonus runs) and queues
 * moveAndCreateAction next. If pruning leaves the queue empty, nothing is cleared or inserted.
 */
package com.evvebex.scf.board;

import com.evvebex.g.scf.data.step.CallbackStep;
import com.evvebex.scf.element.Elem;

final class GameBoard$16 extends CallbackStep
{
	private GameBoard board;

	GameBoard$16(GameBoard gameboard, String s)
	{
		super(s);
		board = gameboard;
	}

	@Override
	public final void onStart()
	{
		int j;
		// drop queued bombs that are no longer in their box
		for(int i = 0; i < board.bombQueue.size; i++)
		{
			Elem bomb = board.bombQueue.get(i);
			if(bomb.getBox() == null || bomb.getBox().getElem() != bomb)
			{
				board.bombQueue.removeIndex(i).stopPulse();
				// Step back so the element that shifted into index i is not skipped.
				i--;
			}
		}

		if(board.bombQueue.size > 0)
		{
			if(board.bonusStarted)
			{
				// during the bonus, fire up to five bombs at once
				j = 5;
				do
				{
					if(board.bombQueue.size <= 0 || j <= 0)
					{
						break;
					}
					j--;
					board.clearElement(board.bombQueue.get(0), true);
					board.bombQueue.removeIndex(0).stopPulse();
				} while (true);
			}
			else
			{
				board.clearElement(board.bombQueue.get(0), true);
				board.bombQueue.removeIndex(0).stopPulse();
			}
			insertNext(board.moveAndCreateAction());
		}
	}
}
