/*
 * Dialog that sells one of five booster items in four quantity tiers. Static tables map each item
 * to a description and to four prices. The constructor lays out the panel, title, close button,
 * description label and four purchase slots. setItem then fills every slot with the chosen item,
 * its tier count and its tier price. The diamond counter in the corner is shown or hidden by
 * onEvent codes.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.scf.layer.AnalyticsEvent;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.g.scf.shop.dialog.DiamondCounter;
import com.evvebex.g.scf.shop.dialog.ItemPurchasePanel;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

public final class BoosterDialog extends BaseDialog {
	private static Map<ItemType, String>	descriptions = new HashMap<ItemType, String>();
	/**
	 * Price arrays line up index by index with levelCounts; for example, Bomb slot 2 sells 9 units
	 * for 400.
	 */
	private static Map<ItemType, int[]>		prices = new HashMap<ItemType, int[]>();
	
	/**
	 * Slot i sells levelCounts[i] units for prices[item][i]. Both arrays must keep exactly four
	 * entries to match slots.
	 */
	private static final int levelCounts[] = { 1, 3, 9, 15 };
	
	/**
	 * Initialized before the constructor body runs, so the constructor can add and align it
	 * straight away.
	 */
	private DiamondCounter diamondCounter = new DiamondCounter();
	
	static {
		descriptions.put(ItemType.Bomb, 		"Eliminate the surrounding candy or a barrier");
		descriptions.put(ItemType.Hammer, 		"Destroy a candy, or a barrier");
		descriptions.put(ItemType.Magic, 		"Give the candy a random elimination effect");
		descriptions.put(ItemType.StepAppend, 	"Append 5 moves");
		descriptions.put(ItemType.Switcher, 	"Swap adjacent two candies");
		
		prices.put(ItemType.Bomb, 				new int[]{ 50,  139,  400,  625 });
		prices.put(ItemType.Hammer, 			new int[]{ 25,  69,  200, 310 });
		prices.put(ItemType.Magic, 			new int[]{ 30,  85,  240, 375 });
		prices.put(ItemType.StepAppend, 		new int[]{ 20,  55,  160, 250 });
		prices.put(ItemType.Switcher, 			new int[]{ 25,  69,  200, 310 });
	}
	
	public BoosterDialog() {
		addActor(diamondCounter);
		diamondCounter.alignToCorner();
		
		// 获取面板
		panel = Assets.createImage("xpic/JM-tongyong-di2.png");		
		content.addActor(panel);
		panel.setPosition(
			getWidth() / 2f, getHeight() / 2f + 50f,
			Align.center);

		Image title = Assets.createImage("dialog/JM-daojugoumai-zi.png");
		content.addActor(title);
		title.setPosition(getWidth() / 2f, panel.getY() + panel.getHeight() - 50f, Align.top);

		closeButton.setPosition(
			panel.getX() + panel.getWidth() - 35f, 
			panel.getY() + panel.getHeight() - 40f,
			Align.top);
		content.addActor(closeButton);
		
		// 描述
		descLabel = TextUtil.textLabel("Balablblabbalballablbablablbalblablbalblablbalblablablla..");
		descLabel.setFontScale(0.8f);
		content.addActor(descLabel);
		descLabel.setWrap(true);
		descLabel.setWidth(370f);
		descLabel.setHeight(170f);
		descLabel.setAlignment(Align.center);
		descLabel.setPosition(getWidth() / 2f, title.getY() - 30,
			Align.top);
		
		// Slots 0 to 2 are built with false and slot 3 with true; setItem later overwrites the
		// item, count and price of all four.
		for (int i = 0; i < 3; ++i) {
			ItemPurchasePanel pnl = new ItemPurchasePanel(
				ItemType.Bomb, 99, 999, false);
			slots[i] = pnl;
			content.addActor(pnl);
		}
		
		slots[3] = new ItemPurchasePanel(ItemType.Bomb, 99, 999, true);
		content.addActor(slots[3]);
		
		// Slot 1 is centred, and slots 0 and 2 sit 10 px to its left and right. Slot 3 hangs
		// centred below them, its top 10 px under slot 1's bottom.
		slots[1].setPosition(getWidth() / 2f, getHeight() / 2f - 5f, Align.center);
		slots[0].setPosition(slots[1].getX() - 10, slots[1].getY(), Align.bottomRight);
		slots[2].setPosition(slots[1].getX() + slots[1].getWidth() + 10, slots[1].getY());
		slots[3].setPosition(getWidth() / 2f, slots[1].getY() - 10f, Align.top);
	}
	
	@Override
	public void onEvent(AnalyticsEvent event) {
		// 101 shows the counter, 100 hides it
		if (101 == event.code) {
			diamondCounter.setVisible(true);
		} else if (100 == event.code) {
			diamondCounter.setVisible(false);
		}		
	}
	
	/**
	 * Declared after the constructor, but field initializers run before the constructor body, so
	 * this array already exists when the constructor fills it.
	 */
	private ItemPurchasePanel slots[] = new ItemPurchasePanel[4];
	
	private ItemType selected = ItemType.Bomb;
	private Label descLabel;
	
	/**
	 * The item must be one of the five keys in the static tables; for any other item prices.get
	 * returns null and reading pricings[i] throws NullPointerException.
	 */
	public final void setItem(ItemType item) {
		selected = item;
		descLabel.setText(descriptions.get(selected));
		int[] pricings = prices.get(selected);
		// Four iterations read levelCounts[i] and pricings[i], so both arrays need at least four
		// entries.
		for (int i = 0; i < slots.length; ++i) {
			slots[i].setItem(selected, levelCounts[i], pricings[i]);
		}
	}
}
