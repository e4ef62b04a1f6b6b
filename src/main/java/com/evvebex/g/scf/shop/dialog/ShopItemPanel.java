/*
 * Shop card that adds to the shared saved value by tier. Tier 0 is free, paid for by watching a
 * reward video. Tiers 1 to 4 show a dollar price and start a request through
 * AdManager.requestString, using the string at getTestDevices()[tier - 1]. The reward flag picks
 * the layout. Each callback credits the value and saves: rewardCallback adds 20 on success, and
 * purchaseCallback maps the returned string back to a tier and adds that tier's amount from
 * prices.
 */
package com.evvebex.g.scf.shop.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.layer.AnalyticsEvent;
import com.evvebex.g.scf.render.ImagePaths;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

public final class ShopItemPanel extends Group {
    
    private Image background, actionButton; // bg, button image for purchase OR free item
    private Image icon;
    
    private Label priceLabel, coinLabel;
        
    /**
     * Amount credited per paid tier, read as prices[tier - 1] for display and as prices[i] in
     * purchaseCallback, where i is the index of the matched string.
     */
    static final int[] prices = {
        40,
        92,
        260,
        600,
    };

    	
    /**
     * Dollar label per paid tier, parallel to prices.
     */
    private static float[] dollarPrices = {
            0.99f,
            1.99f,
            4.99f,
            9.99f
    };
    
    
    private int tier;
    
    
    public ShopItemPanel(boolean reward, int tier) {
        setTransform(false);
        
        this.tier = tier;
        // Tier 2 shows 92; tier 0 shows 20, the amount that rewardCallback adds.
        int price = tier == 0 ? 20 : prices[tier - 1];
        
        if (reward) {
            background = Assets.createImage("dialog/JM-daoju-di2.png");
            // Only the reward layout has a separate free button; otherwise tier 0 uses the
            // ordinary buy button.
            if (tier != 0)
                 actionButton = Assets.createImage("dialog/JM-goumai-anniu2.png");
            else actionButton = Assets.createImage("dialog/Jm-shop-freeanniu.png");
        }
        else {
            background = Assets.createImage("dialog/JM-daoju-di1.png");
            actionButton = Assets.createImage("dialog/JM-goumai-anniu.png");
        }
        
        setSize(background.getWidth(), background.getHeight());
        addActor(background);
        addActor(actionButton);
        
        // Indexed by tier, so gemImages needs an entry for every tier passed in.
        icon = Assets.createImage(ImagePaths.gemImages[tier]);
        icon.setSize(90, 90);
        icon.setScaling(Scaling.fit);
        addActor(icon);
        
        coinLabel = TextUtil.numberFontLabel(TextUtil.format("%d", price));
        addActor(coinLabel);
        coinLabel.setAlignment(Align.bottomRight);
        coinLabel.setFontScale(.8f);
        
        Assets.prepareActor(icon);
        
        // Only paid tiers get a price label; priceLabel stays null for tier 0, so every later use
        // is guarded by tier != 0.
        if (tier != 0) {
            priceLabel = TextUtil.numberFontLabel(TextUtil.format("$ %.2f", dollarPrices[tier - 1]));
            priceLabel.setFontScale(.5f);
            addActor(priceLabel);
        }
        
        if (!reward) {
            actionButton.setPosition(getWidth() / 2f, 15, Align.bottom);
            
            icon.setPosition(
                    getWidth() / 2,
                    (getHeight() - actionButton.getY() - actionButton.getHeight()) / 2 + actionButton.getY() + actionButton.getHeight(),
                    Align.center);
            
            if (tier != 0) {
                priceLabel.setAlignment(Align.center);
                priceLabel.setPosition(
                        actionButton.getX() + actionButton.getWidth() / 2,
                        actionButton.getY() + actionButton.getHeight() / 2,
                        Align.center);
            }
        }
        else {
            actionButton.setPosition(getWidth() - 13, getHeight() / 2 - 2, Align.right);
            
            icon.setPosition(
                    (getWidth() - actionButton.getWidth() - 27) / 2,
                    getHeight() / 2 + 4,
                    Align.center);
            
            if (tier != 0) {
                priceLabel.setAlignment(Align.center);
                priceLabel.setFontScale(.7f);
                 
                priceLabel.setPosition(
                         actionButton.getX() + actionButton.getWidth() / 2,
                         actionButton.getY() + actionButton.getHeight() / 2,
                         Align.center);
            }
            else {
                coinLabel.setFontScale(.76f);
            }
        }
        
        // Puts the label's bottom-right corner 10 units right of the icon and 8 below its bottom
        // edge.
        coinLabel.setPosition(icon.getX() + icon.getWidth() + 10, icon.getY() - 8, Align.bottomRight); // same for both styles
        
        if (reward && tier == 0) // an exception for the free item
            coinLabel.setPosition(icon.getX() + icon.getWidth() + 14, icon.getY() - 5, Align.bottomRight);
        
        actionButton.addListener(new CallbackListener(new Callback<Object>() {
            @Override
            public void call(Object param) {
                onClick();
            }
        }));
    }

    /**
     * Tier 0 plays a reward video; any other tier requests the string for its index.
     */
    protected void onClick() {
        if (tier == 0)
             AdManager.showRewardVideo("Level", rewardCallback);
        else AdManager.requestString(AdManager.getTestDevices()[tier - 1], purchaseCallback);
    }
    
    private Callback<Boolean> rewardCallback = new Callback<Boolean>() {
        @Override
        public void call(Boolean obj) {
            // A null or false result credits nothing.
            if (obj != null && obj) {
                SaveManager.getSharedData().increaseValue(20f);
                SaveManager.save();
                LayerManager.broadcast(new AnalyticsEvent(201));
            }
        }
    };
    
    private Callback<String> purchaseCallback = new Callback<String>() {
        @Override
        public void call(String obj) {
            // This local shadows the field: the tier comes from the returned string, so the string
            // that comes back decides what is credited. A match with getTestDevices()[2] adds 260
            // and reports tier 3.
            int tier = -1;
            
            for (int i = 0; i < AdManager.getTestDevices().length; i++) {
                if (AdManager.getTestDevices()[i].equals(obj)) {
                    tier = i;
                    break;
                }
            }
            
            // A string that matches no entry leaves tier at -1, so nothing is credited or
            // reported.
            if (tier >= 0) {
                SaveManager.getSharedData().increaseValue(prices[tier]);
                SaveManager.save();
                
                AdManager.sendChargeDone("Home", tier + 1);
            }
        }
    };
}
