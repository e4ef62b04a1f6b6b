package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.g.scf.data.step.ActionStep;
import p.sunmes.les.action.Task;
import p.sunmes.les.util.Assets;

final class GameBoard$41$1 extends Task
{
	private GameBoard$41 board;

	GameBoard$41$1(GameBoard$41 gameboard41)
	{
		super();
		board = gameboard41;
	}

	@Override
	public final void run()
	{
		board.actor.remove();
		// pendingItemType must map to a valid index into all the item arrays.
		int i = board.board.indexOfItemType(board.board.pendingItemType);
		board.board.itemBuyButtons[i].setVisible(false);
		board.board.itemCountBackgrounds[i].setVisible(false);
		board.board.itemCountLabels[i].setVisible(false);
		// Buy button, count background and label are hidden, and a hint image takes their place.
		board.board.itemHintImage = Assets.loadImage("element/free-jiaobiao.png");
		board.board.dialogGroup.addActor(board.board.itemHintImage);
		Assets.centerImage(board.board.itemHintImage);
		Image image = board.board.itemIcons[i];
		Image image1 = board.board.itemHintImage;
		float f = image.getX() + image.getWidth() / 2.0F + 45F;
		float f1 = image.getY();
		// The hint is centered 45 px right of and 45 px below the icon center.
		image1.setPosition(f, f1 + image.getHeight() / 2.0F - 45F, 1);
		// A new eliminate step (check all, then move and create) is added to rootAction ahead of
		// the guide step.
		board.board.eliminateAction = new ActionStep("CESA");
		board.board.rootAction.addStep(board.board.eliminateAction);
		board.board.eliminateAction.addStep(board.board.checkAllAction());
		board.board.eliminateAction.addStep(board.board.moveAndCreateAction());
		board.board.rootAction.addStep(board.board.guideAction());
	}
}
