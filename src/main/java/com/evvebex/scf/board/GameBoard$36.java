/*
 * Per-frame action that keeps an item slot's display in step with the saved count for its item
 * type. Widgets change only when the count differs from lastCount: a positive count shows the
 * count image and label, and zero or less shows the empty image. act always returns false, so the
 * action runs until removed.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.types.ItemType;

final class GameBoard$36 extends Action
{
	private ItemType itemType;
	private Image emptyImage;
	private Image countImage;
	private Label countLabel;
	private int lastCount;

	GameBoard$36(GameBoard owner, ItemType itemType, Image emptyImage, Image countImage, Label countLabel)
	{
		super();
		// Because lastCount starts at 0, a saved count of 0 on the first frame changes nothing and
		// leaves the widgets as they were set up.
		lastCount = 0;
		this.itemType = itemType;
		this.emptyImage = emptyImage;
		this.countImage = countImage;
		this.countLabel = countLabel;
	}

	@Override
	public final boolean act(float f)
	{
		if(lastCount != SaveManager.getItemData(itemType).getIntValue())
		{
			lastCount = SaveManager.getItemData(itemType).getIntValue();
			if(lastCount > 0)
			{
				emptyImage.setVisible(false);
				countImage.setVisible(true);
				countLabel.setVisible(true);
				countLabel.setText(String.valueOf(lastCount));
			} else
			{
				countImage.setVisible(false);
				countLabel.setVisible(false);
				emptyImage.setVisible(true);
			}
		}
		return false;
	}
}
