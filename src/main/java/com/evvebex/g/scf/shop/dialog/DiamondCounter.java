/*
 * Shows the shared saved integer value as a badge with an icon, a centred number and a buy button,
 * and keeps the badge in step with the save data. Each frame, act compares the cached count with
 * SaveManager.getSharedData(). On a change it updates the label and, while the badge is visible,
 * spawns a short-lived "+n" or "-n" label in the parent group that rises and fades out. Tapping
 * the buy button, or calling the static openPurchase from other panels, adds a ShopDialog to the
 * top layer and broadcasts an AnalyticsEvent.
 */
package com.evvebex.g.scf.shop.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.layer.AnalyticsEvent;
import com.evvebex.g.scf.dialogs.ShopDialog;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

public final class DiamondCounter extends Group {
    
    private Image background, coinIcon, buyButton;
    private Label countLabel;
    
    /**
     * Value currently shown; act compares it with the saved value to detect a change and to work
     * out the difference for the floating label.
     */
    private int coins;

    public DiamondCounter() {
        setTransform(false);
        background = Assets.createImage("dialog/zuanshishuliang-di.png");
        addActor(background);
        // The group takes the background's size, and every child below is placed relative to that
        // size, so this call must come first.
        setSize(background.getWidth(), background.getHeight());
        
        coinIcon = Assets.createImage("dialog/zuanshi.png");
        addActor(coinIcon);
        coinIcon.setPosition(7, getHeight() / 2, Align.center);
        
        buyButton = Assets.createImage("dialog/zuanshigoumai-annniu.png");
        addActor(buyButton);
        buyButton.setPosition(getWidth() - 7, getHeight() / 2 - 3, Align.center);
        
        // Starts with placeholder text that is replaced right after with the saved value.
        countLabel = TextUtil.numberFontLabel("99999");
        addActor(countLabel);
        countLabel.setAlignment(Align.center);
        countLabel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        
        coins = SaveManager.getSharedData().getIntValue();
        countLabel.setText(String.valueOf(coins));
        
        buyButton.addListener(new CallbackListener(new Callback<Object>() {
            @Override
            public void call(Object param) {
            	openPurchase();
            }
        }));
    }
    
    @Override
    public void act(float delta) {
        if (coins != SaveManager.getSharedData().getIntValue()) {
            // Computed before the cache is overwritten; going from 120 to 100 gives -20, shown as
            // '-' followed by Math.abs(diff), so "-20". It is never zero here because the values
            // differ.
            int diff = SaveManager.getSharedData().getIntValue() - coins;
            coins = SaveManager.getSharedData().getIntValue();
            countLabel.setText(String.valueOf(coins));
            
            if (isVisible()) {
                // show +x, -x
                Group counter = new Group();
                Label amountLabel = TextUtil.numberFontLabel(TextUtil.format("%c%d", diff > 0 ? '+' : '-', Math.abs(diff)));
                
                counter.addActor(amountLabel);
                Image coin = Assets.createImage("dialog/zuanshi.png");
                coin.setSize(40, 40);
                coin.setScaling(Scaling.fit);
                
                counter.setWidth(amountLabel.getPrefWidth() + coin.getWidth());
                
                counter.addActor(coin);
                coin.setPosition(amountLabel.getPrefWidth(), amountLabel.getPrefHeight() / 2, Align.left);
                
                // Added to the parent, not to this group, so it can rise past the badge's bounds;
                // getX and getY are already parent coordinates, so the position below lines up
                // with the badge.
                getParent().addActor(counter);
                counter.setPosition(getX() + getWidth() / 2, getY() + getHeight() - 10, Align.bottom);
                // Waits 0.2s, then fades out while moving 50 units up over 0.4s, then removes
                // itself so the floating labels do not pile up in the parent.
                counter.addAction(Actions.sequence(
                        Actions.delay(.2f),
                        Actions.parallel(Actions.fadeOut(.4f), Actions.moveBy(0, 50, .4f)),
                        Actions.removeActor()));
            }
        }
        
        super.act(delta);
    }
    
    public Image getBuyButton() {
        return buyButton;
    }
    
    /**
     * Anchors the badge's top-right corner 10 units plus half the buy button's size in from the
     * top layer's corner, which leaves room for the part of the button that sticks out past the
     * badge's right edge.
     */
    public void alignToCorner() {
        setPosition(
                LayerManager.peek().getWidth() - 10 - buyButton.getWidth() / 2,
                LayerManager.peek().getHeight() - 10 - buyButton.getHeight() / 2,
                Align.topRight);
    }
    
    /**
     * Static so that panels that find the balance too low can open the shop without holding a
     * counter.
     */
    public static void openPurchase() {
    	LayerManager.peek().addActor(new ShopDialog());
        LayerManager.broadcast(new AnalyticsEvent(100));
    }
}
