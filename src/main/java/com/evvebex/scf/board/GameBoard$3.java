/*
 * Step that either wakes every monster after a trigger or lets one monster spread. When
 * monsterTriggered is set, it is reset and each monster on the grid starts idling and leaves the
 * pending actors. Otherwise it picks one monster at random from those for which
 * findAdjacentColorCells is true and sends a new monster from its position to a random attached
 * cell. The new monster is tracked as pending, and a waitActors step is queued next.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.step.CallbackStep;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.scf.element.ElemBox;
import com.evvebex.scf.element.MonsterElem;
import p.sunmes.les.action.Task;
import p.sunmes.les.util.RandomUtil;

final class GameBoard$3 extends CallbackStep
{
	final GameBoard board;

	GameBoard$3(GameBoard gameboard, String s)
	{
		super(s);
		board = gameboard;
	}

	@Override
	public final void onStart()
	{
		if(board.monsterTriggered)
		{
			board.monsterTriggered = false;
			for(int i = 0; i < board.rows; i++)
			{
				for(int k = 0; k < board.columns; k++)
				{
					ElemBox box = board.cells[k][i];
					if(box != null && box.getElem() != null && box.getElem().getElemType() == ElemType.Monster)
					{
						MonsterElem woken = (MonsterElem)box.getElem();
						woken.startIdle();
						board.removePendingActor(woken);
					}
				}

			}

		} else
		{
			// Only monsters that pass findAdjacentColorCells are candidates.
			Array<MonsterElem> ready = new Array<MonsterElem>();
			for(int j = 0; j < board.rows; j++)
			{
				for(int l = 0; l < board.columns; l++)
				{
					ElemBox elembox = board.cells[l][j];
					if(elembox == null || elembox.getElem() == null)
						continue;
					if(elembox.getElem().getElemType() == ElemType.Monster)
					{
						MonsterElem monsterelem = (MonsterElem)elembox.getElem();
						if(GameBoard.findAdjacentColorCells(monsterelem))
							ready.add(monsterelem);
					}
				}

			}

			if(ready.size > 0)
			{
				// a random ready monster jumps onto one of its attached cells
				MonsterElem jumper = ready.get(RandomUtil.nextInt(ready.size));
				final ElemBox cell = jumper.getAttached().get(RandomUtil.nextInt(jumper.getAttached().size));
				final MonsterElem monster = new MonsterElem();
				monster.setOrigin(Align.bottom);
				board.effectGroup.addActor(monster);
				monster.setPosition(jumper.getX(), jumper.getY());
				// The original is hidden while the copy does its squash pulses in its place, and
				// is shown again once the copy starts spinning.
				jumper.setVisible(false);
				// Timeline: 3 pulses of 0.3 s (0.9 s), shrink to 0.3 over 0.15 s, glide to the
				// cell centre while growing to 0.6 over 0.2 s, rise 120 units over 0.2 s, then
				// GameBoard$3$2 drops it back.
				monster.addAction(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.scaleTo(1.25F, 0.55F, 0.15F), Actions.scaleTo(0.9F, 1.1F, 0.15F))), new Task(jumper) {
																					@Override
																					public final void run()
																			{
																				((Actor)data).setVisible(true);
																				// A centre origin makes the spin turn about the
																				// middle instead of the bottom used for the squash.
																				monster.setOrigin(Align.center);
																				monster.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360F, 0.2F)));
																			}
																		}, Actions.scaleTo(0.3F, 0.3F, 0.15F), Actions.parallel(Actions.moveToAligned(cell.getX() + cell.getWidth() / 2.0F, cell.getY() + cell.getHeight() / 2.0F, Align.center, 0.2F), Actions.scaleTo(0.6F, 0.6F, 0.2F)), Actions.moveBy(0.0F, 120F, 0.2F, Interpolation.sineOut), new GameBoard$3$2(this, monster, cell)));
				board.addPendingActors(monster);
				insertNext(board.waitActorsAction());
			}
		}
	}
}
