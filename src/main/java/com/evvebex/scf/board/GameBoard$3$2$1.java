/*
 * Final stage of the monster's drop onto a cell: the cell's current element moves to effectGroup,
 * rises 150 units while fading, and is tracked as pending, and then the monster takes its place.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.scf.element.Elem;
import p.sunmes.les.action.Task;
import p.sunmes.les.audio.SoundManager;

final class GameBoard$3$2$1 extends Task
{
	private GameBoard$3$2 drop;

	GameBoard$3$2$1(GameBoard$3$2 drop)
	{
		super();
		this.drop = drop;
	}

	@Override
	public final void run()
	{
		Elem elem = drop.cell.getElem();
		drop.monsterStep.board.effectGroup.addActor(elem);
		// Z index 0 draws the displaced element behind the other effects.
		elem.setZIndex(0);
		elem.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, 150F, 0.4F), Actions.fadeOut(0.39F)), Actions.removeActor()));
		drop.monsterStep.board.addPendingActors(elem);
		// The monster goes into the cell and elementGroup before removePendingActor and startIdle.
		drop.cell.setElem(drop.monster);
		drop.monsterStep.board.elementGroup.addActor(drop.monster);
		drop.monsterStep.board.removePendingActor(drop.monster);
		drop.monster.startIdle();
		SoundManager.getInstance().playSound("mfx/sound_clear_move_stone.mp3");
	}
}
