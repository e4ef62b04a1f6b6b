/*
 * Action that waits until neither mirror actor has actions left, then removes both and shows the
 * actor it is attached to. Until then act returns false, so it stays on its target.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.evvebex.game.scene.effects.MirrorActor;

final class GameBoard$21 extends Action
{
	private MirrorActor firstActor;
	private MirrorActor secondActor;

	GameBoard$21(final GameBoard board, MirrorActor firstActor, MirrorActor secondActor)
	{
		super();
		this.firstActor = firstActor;
		this.secondActor = secondActor;
	}

	@Override
	public final boolean act(float f)
	{
		if(firstActor.hasActions() || secondActor.hasActions())
		{
			return false;
		} else
		{
			firstActor.remove();
			secondActor.remove();
			target.setVisible(true);
			return true;
		}
	}
}
