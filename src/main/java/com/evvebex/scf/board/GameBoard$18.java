package com.evvebex.scf.board;

import com.evvebex.g.scf.data.step.CallbackStep;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.scf.element.ElemBox;
import com.evvebex.scf.element.Elem;
import p.sunmes.les.audio.SoundManager;

final class GameBoard$18 extends CallbackStep
{
	private GameBoard board;

	GameBoard$18(GameBoard gameboard, String s)
	{
		super(s);
		board = gameboard;
	}

	@Override
	public final void onStart()
	{
		boolean flag = false;

		for(Elem elem : board.pendingSwitches)
		{
			if(board.checkColorBombCombo(elem))
				flag = true;
		}

		// Pending switches and creator cell lists are emptied whether or not anything was
		// eliminated.
		board.pendingSwitches.clear();
		for(ElemBox elembox : board.creatorCells)
			elembox.getSpawned().clear();
		if(flag)
		{
			insertNext(board.moveAndCreateAction());
			board.comboCount++;
			// comboCount is raised first, so the index is at least 0; Math.min caps it at 4, and
			// the fifth and later combos reuse the last sound.
			SoundManager.getInstance().playSound(ImagePaths.comboSounds[Math.min(4, board.comboCount - 1)]);
		} else
		{
			insertNext(board.waitActorsAction());
		}
	}
}
