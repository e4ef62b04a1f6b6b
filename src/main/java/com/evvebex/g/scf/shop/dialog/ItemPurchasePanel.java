/*
 * Shop card for buying an amount of an item type with the shared saved value, in one of two
 * layouts chosen by reward: button at the bottom, or button on the right. The constructor shows
 * placeholder amount and cost values until setItem supplies the real type, amount and cost and
 * swaps in that type's icon. A tap on the buy button either opens the shop through
 * DiamondCounter.openPurchase when the balance is below the cost, or deducts the cost, adds the
 * amount to the item's saved data and saves.
 */
package com.evvebex.g.scf.shop.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.types.ItemType;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

public final class ItemPurchasePanel extends Group {
    
    private ItemType itemType;
    private int amount, cost;
    private Image background, buyButton;
    private Image itemIcon, gemIcon;
    private Label costLabel, amountLabel;
    
    
    public ItemPurchasePanel(ItemType itemType, int unitPrice, int maxAmount, boolean reward) {
        
        setTransform(false);
        
        this.itemType = itemType;
        this.amount = 99; // placeholder values, replaced by setItem
        this.cost = 999;
        
        if (reward) {
            background = Assets.createImage("dialog/JM-daoju-di2.png");
            buyButton = Assets.createImage("dialog/JM-goumai-anniu2.png");
        } else {
            background = Assets.createImage("dialog/JM-daoju-di1.png");
            buyButton = Assets.createImage("dialog/JM-goumai-anniu.png");
        }
        
        // The panel takes the background's size, which all the child positions below depend on.
        setSize(background.getWidth(), background.getHeight());
        addActor(background);
        addActor(buyButton);
        
        itemIcon = Assets.createImage(itemType.getPicPath());
        addActor(itemIcon);
        
        amountLabel = TextUtil.numberFontLabel(TextUtil.format("x%d", 99));
        amountLabel.setFontScale(.8f);
        amountLabel.setAlignment(Align.left);
        
        costLabel = TextUtil.numberFontLabel("999");
        costLabel.setFontScale(.5f);
        
        addActor(amountLabel);
        addActor(costLabel);
        
        gemIcon = Assets.createImage("dialog/zuanshi.png");
        gemIcon.setSize(35, 35);
        gemIcon.setScaling(Scaling.fill);
        addActor(gemIcon);
        
        Assets.prepareActor(gemIcon);
        Assets.prepareActor(itemIcon);
            
        if (!reward) {
            buyButton.setPosition(getWidth() / 2, 15, Align.bottom);
            
            // Centres the icon in the space between the button's top and the panel's top: with
            // height 300 and the button at y 15 with height 60, the centre is (300 - 75) / 2 + 75
            // = 187.5.
            itemIcon.setPosition(getWidth() / 2,
                      (getHeight() - buyButton.getY() - buyButton.getHeight()) / 2 + buyButton.getY() + buyButton.getHeight(),
                      Align.center);
            
            // The gem sits 12 units inside the button's left edge, and the cost label starts 10
            // units to its right, both centred vertically on the button.
            gemIcon.setPosition(buyButton.getX() + 12, buyButton.getY() + buyButton.getHeight() / 2, Align.left);
            costLabel.setPosition(gemIcon.getX() + gemIcon.getWidth() + 10, gemIcon.getY() + gemIcon.getHeight() / 2, Align.left);
        } else {
            buyButton.setPosition(getWidth() - 15, getHeight() / 2 + 5, Align.right);
            
            itemIcon.setPosition(
            		(getWidth() - buyButton.getWidth() - 20) / 2 - 10,
                    getHeight() / 2 + 5,
                    Align.center);
            
            // The gem's bottom edge is on the button's centre and the cost label hangs from the
            // gem's bottom, so the two stack inside the button.
            gemIcon.setPosition(buyButton.getX() + buyButton.getWidth() / 2, buyButton.getY() + buyButton.getHeight() / 2, Align.bottom);
                   costLabel.setAlignment(Align.top);
                   costLabel.setFontScale(.6f);
                   costLabel.setPosition(buyButton.getX() + buyButton.getWidth() / 2, gemIcon.getY(), Align.top);
        }
        
        // Placed relative to the icon's final position, which is why it follows both layout
        // branches.
        amountLabel.setPosition(itemIcon.getX() + itemIcon.getWidth() - 50, itemIcon.getY() + 10); // same for both styles
        
        buyButton.addListener(new CallbackListener(new Callback<Object>() {
        	@Override
        	public void call(Object param) {
        		// Deducts only when the balance covers the cost; otherwise the player is sent to
        		// the shop, and nothing is changed.
        		if (SaveManager.getSharedData().getIntValue() < cost) {
        			DiamondCounter.openPurchase();
        		} else {
        			SaveManager.getSharedData().decreaseValue(cost);
        			SaveManager.getItemData(ItemPurchasePanel.this.itemType).increaseValue(amount);
        			// Persists both changes; a DiamondCounter on screen notices the lower balance
        			// in its act and animates the difference.
        			SaveManager.save();
        		}
        	}
        }));
    }
    
    /**
     * Builds the new icon, centres it where the old one was and gives it the old icon's z-index
     * before the old one is removed, so the draw order and layout stay the same. Then it rewrites
     * both labels.
     */
    public void setItem(ItemType type, int amount, int cost) {
    	this.itemType = type;
    	this.amount = amount;
    	this.cost = cost;
    	
    	Image newIcon = Assets.createImage(itemType.getPicPath());
    	
    	newIcon.setPosition(itemIcon.getX() + itemIcon.getWidth() / 2,
    			itemIcon.getY() + itemIcon.getHeight() / 2,
    			Align.center);
    	
    	addActor(newIcon);
    	
    	newIcon.setZIndex(itemIcon.getZIndex());
    	itemIcon.remove();
    	itemIcon = newIcon;
    	
    	amountLabel.setText(TextUtil.format("x%d", amount));
    	costLabel.setText(String.valueOf(cost));
    }
}
