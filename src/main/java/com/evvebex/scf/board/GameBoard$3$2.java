/*
 * Task run when the jumping monster hangs above its target cell. It stops the spin, resets
 * rotation, scales back to 1, drops 120 units onto the cell, squashes to 1.1 by 0.9 and recovers,
 * then GameBoard$3$2$1 swaps it into the cell.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.evvebex.scf.element.ElemBox;
import com.evvebex.scf.element.MonsterElem;
import p.sunmes.les.action.Task;

final class GameBoard$3$2 extends Task
{
	final GameBoard$3 monsterStep;
	final MonsterElem monster;
	final ElemBox cell;

	GameBoard$3$2(GameBoard$3 monsterStep, MonsterElem monster, ElemBox cell)
	{
		super();
		this.monsterStep = monsterStep;
		this.monster = monster;
		this.cell = cell;
	}

	@Override
	public final void run()
	{
		monster.clearActions();
		// A bottom origin makes the squash scale from the base.
		monster.setOrigin(Align.bottom);
		monster.setRotation(0.0F);
		monster.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveBy(0.0F, -120F, 0.2F, Interpolation.sineIn), Actions.scaleTo(1.1F, 0.9F, 0.15F), Actions.scaleTo(1.0F, 1.0F, 0.1F), new GameBoard$3$2$1(this)));
	}
}
