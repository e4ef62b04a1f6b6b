/*
 * Task that makes a MirrorActor visible and moves it by moveY on the y axis, over the board's
 * moveDelay shortened by 1/60 of a second.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.game.scene.effects.MirrorActor;
import p.sunmes.les.action.Task;

final class GameBoard$20 extends Task
{
	private GameBoard board;
	private MirrorActor actor;
	private float moveY;

	GameBoard$20(GameBoard board, MirrorActor actor, float moveY)
	{
		super();
		this.board = board;
		this.actor = actor;
		this.moveY = moveY;
	}

	@Override
	public final void run()
	{
		actor.setVisible(true);
		actor.addAction(Actions.sequence(Actions.moveBy(0.0F, moveY, board.moveDelay - 0.016666668F)));
	}
}
