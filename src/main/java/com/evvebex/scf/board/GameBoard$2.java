/*
 * Step that turns leftover moves into bomb clears. A row-by-row scan of the grid clears, at once,
 * every color element that already has a bomb type and every super candy, and collects plain color
 * elements as candidates. Follow-up steps are queued, then up to min(moves, 15) star images fly
 * from the moves label to distinct random candidates. Each star lowers the moves count by one on
 * launch and, on arrival, gives its target a random vertical or horizontal bomb type and clears
 * it.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.data.step.CallbackStep;
import com.evvebex.g.scf.data.types.ElemColorBombType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.ElemBox;
import p.sunmes.les.action.Task;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.RandomUtil;

final class GameBoard$2 extends CallbackStep
{
	final GameBoard board;

	GameBoard$2(GameBoard gameboard, String s)
	{
		super(s);
		board = gameboard;
	}

	@Override
	public final void onStart()
	{
		// Capped at 15: with 20 moves left and enough candidates, 15 stars fly and the counter
		// ends this step at 5.
		int i = Math.min(GameState.moves.getIntValue(), 15);
		// The label's centre is mapped from its parent's space to stage space and then into
		// topEffectGroup's space, so stars start over the label whatever groups lie between.
		Vector2 origin = new Vector2(board.movesLabel.getX() + board.movesLabel.getWidth() / 2.0F, board.movesLabel.getY() + board.movesLabel.getHeight() / 2.0F);
		board.movesLabel.getParent().localToStageCoordinates(origin);
		board.topEffectGroup.stageToLocalCoordinates(origin);
		Array<ColorBombElem> targets = new Array<ColorBombElem>();
		for(int j = 0; j < board.rows; j++)
		{
			for(int i1 = 0; i1 < board.columns; i1++)
			{
				ElemBox elembox = board.cells[i1][j];
				if(elembox == null || elembox.getElem() == null)
					continue;
				if(elembox.getElem().getElemType() == ElemType.Color)
				{
					ColorBombElem colorbombelem = (ColorBombElem)elembox.getElem();
					// An element that already carries a bomb is set off now instead of being
					// upgraded.
					if(colorbombelem.getBombType() != null)
					{
						board.clearElement(colorbombelem, true);
						continue;
					}
					targets.add(colorbombelem);
					continue;
				}
				if(elembox.getElem().getElemType() == ElemType.SuperCandy)
					board.clearElement(elembox.getElem(), true);
			}

		}

		// Wait for actors and move done are chained after this step, and winLose is inserted
		// through getLast.
		insertNext(board.waitActorsAction()).insertNext(board.moveDoneAction()).getLast().insertNext(board.winLoseAction());
		// each remaining point flies to a random plain element and turns it into a bomb, while
		// plain elements are left
		for(int k = 0; k < i && targets.size > 0; k++)
		{
			Image image = Assets.createImage("element/xiaoxingxing-texiao.png");
			board.topEffectGroup.addActor(image);
			image.setPosition(origin.x, origin.y, Align.center);
			image.setRotation(RandomUtil.range(0.0F, 360F));
			image.setOrigin(Align.center);
			image.setScale(3F);
			image.getColor().a = 0.0F;
			image.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360F, RandomUtil.range(0.2F, 0.4F))));
			// Removing the chosen target stops two stars from picking the same element; the loop
			// also ends when candidates run out, so fewer stars than moves may fly.
			ColorBombElem target = targets.removeIndex(RandomUtil.nextInt(targets.size));
			// Stars launch 0.15 s apart: the k-th waits k * 0.15 s (the third, k = 2, waits 0.3
			// s), then lowers the counter, scales to 2 over 0.15 s and flies 0.4 s to its target.
			image.addAction(Actions.sequence(Actions.delay(k * 0.15F), new Task()
												{
													@Override
													public final void run()
													{
														GameState.moves.decreaseValue(1.0F);
														board.movesLabel.setText(String.valueOf(GameState.moves.getIntValue()));
													}
												}, Actions.scaleTo(2.0F, 2.0F, 0.15F), Actions.moveToAligned(target.getX() + target.getWidth() / 2.0F, target.getY() + target.getHeight() / 2.0F, Align.center, 0.4F, Interpolation.sineIn), new Task(target) {
																		@Override
																		public final void run()
																	{
																		ColorBombElem colorbombelem = (ColorBombElem)data;
																		Image flash = Assets.createImage("element/guanghua-texiao.png");
																		board.topEffectGroup.addActor(flash);
																		flash.setPosition(colorbombelem.getX() + colorbombelem.getWidth() / 2.0F, colorbombelem.getY() + colorbombelem.getHeight() / 2.0F, Align.center);
																		flash.setOrigin(Align.center);
																		flash.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.5F, 1.5F, 0.3F), Actions.fadeOut(0.29F)), Actions.removeActor()));
																		// A nextInt(2) result other than 1 gives Vertical; 1
																		// gives Horizon.
																		colorbombelem.setBombType(RandomUtil.nextInt(2) != 1 ? ElemColorBombType.Vertical : ElemColorBombType.Horizon);
																		board.clearElement(colorbombelem, true);
																		SoundManager.getInstance().playSound("mfx/sound_create.mp3");
																	}
																}
																	, Actions.fadeOut(0.2F), Actions.removeActor()));
			// Trail action: the first spark appears after 0.01 s, then one every 0.02 s, placed
			// within 10 units of the star's centre and fading over 0.3 s; act returns false, so it
			// never finishes on its own.
			image.addAction(new Action()
			{
				private float timer;

				@Override
				public final boolean act(float f)
				{
					timer -= f;
					if(timer <= 0.0F)
					{
						timer = 0.02F;
						Image trail = Assets.createImage("element/xiaoxingxing-texiao.png");
						board.topEffectGroup.addActor(trail);
						trail.setPosition(image.getX() + image.getWidth() / 2.0F + RandomUtil.range(-10F, 10F), image.getY() + image.getHeight() / 2.0F + RandomUtil.range(-10F, 10F), Align.center);
						trail.setOrigin(Align.center);
						trail.setScale(RandomUtil.range(0.5F, 1.2F));
						trail.addAction(Actions.sequence(Actions.fadeOut(0.3F), Actions.removeActor()));
					}
					return false;
				}

				
				{
					timer = 0.01F;
				}
			});
			board.addPendingActors(image);
		}
	}
}
