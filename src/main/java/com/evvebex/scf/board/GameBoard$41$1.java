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
		board.dialog.remove();
		// pendingItemType must map to a valid index into all the item arrays.
		int i = board.owner.indexOfItemType(board.owner.pendingItemType);
		board.owner.itemBuyButtons[i].setVisible(false);
		board.owner.itemCountBackgrounds[i].setVisible(false);
		board.owner.itemCountLabels[i].setVisible(false);
		// Buy button, count background and label are hidden, and a hint image takes their place.
		board.owner.itemHintImage = Assets.createImage("element/free-jiaobiao.png");
		board.owner.dialogGroup.addActor(board.owner.itemHintImage);
		Assets.prepareActor(board.owner.itemHintImage);
		Image image = board.owner.itemIcons[i];
		Image image1 = board.owner.itemHintImage;
		float f = image.getX() + image.getWidth() / 2.0F + 45F;
		float f1 = image.getY();
		// The hint is centered 45 px right of and 45 px below the icon center.
		image1.setPosition(f, f1 + image.getHeight() / 2.0F - 45F, 1);
		// A new eliminate step (check all, then move and create) is added to rootAction ahead of
		// the guide step.
		board.owner.eliminateAction = new ActionStep("CESA");
		board.owner.rootAction.addStep(board.owner.eliminateAction);
		board.owner.eliminateAction.addStep(board.owner.checkAllAction());
		board.owner.eliminateAction.addStep(board.owner.moveAndCreateAction());
		board.owner.rootAction.addStep(board.owner.guideAction());
	}
}
