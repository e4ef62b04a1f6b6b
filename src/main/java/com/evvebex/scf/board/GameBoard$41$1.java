/*
 * Task that removes the dialog and hides the buy button, count background and count label of the
 * slot for pendingItemType, then places a hint image beside that slot's icon. It then adds a new
 * eliminate ActionStep to rootAction that holds checkAll and moveAndCreate steps, followed by the
 * guide step.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.scf.data.step.ActionStep;
import p.sunmes.les.action.Task;
import p.sunmes.les.util.Assets;

final class GameBoard$41$1 extends Task
{
	private GameBoard$41 rewardPick;

	GameBoard$41$1(GameBoard$41 rewardPick)
	{
		super();
		this.rewardPick = rewardPick;
	}

	@Override
	public final void run()
	{
		rewardPick.dialog.remove();
		// One index picks the matching entry in all four slot arrays used below.
		int i = rewardPick.owner.indexOfItemType(rewardPick.owner.pendingItemType);
		rewardPick.owner.itemBuyButtons[i].setVisible(false);
		rewardPick.owner.itemCountBackgrounds[i].setVisible(false);
		rewardPick.owner.itemCountLabels[i].setVisible(false);
		rewardPick.owner.itemHintImage = Assets.createImage("element/free-jiaobiao.png");
		rewardPick.owner.dialogGroup.addActor(rewardPick.owner.itemHintImage);
		Assets.prepareActor(rewardPick.owner.itemHintImage);
		Image icon = rewardPick.owner.itemIcons[i];
		// The hint's centre is placed 45 units right of and 45 units below the icon's centre.
		rewardPick.owner.itemHintImage.setPosition(icon.getX() + icon.getWidth() / 2.0F + 45F, icon.getY() + icon.getHeight() / 2.0F - 45F, Align.center);
		rewardPick.owner.eliminateAction = new ActionStep("CESA");
		rewardPick.owner.rootAction.addStep(rewardPick.owner.eliminateAction);
		rewardPick.owner.eliminateAction.addStep(rewardPick.owner.checkAllAction());
		rewardPick.owner.eliminateAction.addStep(rewardPick.owner.moveAndCreateAction());
		rewardPick.owner.rootAction.addStep(rewardPick.owner.guideAction());
	}
}
