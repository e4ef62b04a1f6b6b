/*
 * Builds the shop: a diamond counter with its buy button removed, a titled panel, and five
 * ShopItemPanel slots. Three slots form a row, one sits below the row and one above it. The top
 * slot is swapped for a grey locked image when no ad is ready at construction or when event 201
 * arrives. Closing removes the dialog from its parent and broadcasts analytics event 101.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.layer.AnalyticsEvent;
import com.evvebex.g.scf.shop.dialog.DiamondCounter;
import com.evvebex.g.scf.shop.dialog.ShopItemPanel;
import p.sunmes.les.util.Assets;

public final class ShopDialog extends BaseDialog {
  private ShopItemPanel[] items;

  public ShopDialog() {
    // Slots 0 to 2 form the middle row, slot 3 sits below it and slot 4 above it.
    items = new ShopItemPanel[5];
    DiamondCounter diamondCounter = new DiamondCounter();
    addActor(diamondCounter);
    diamondCounter.getBuyButton().remove();
    diamondCounter.alignToCorner();

    panel = Assets.createImage("xpic/JM-tongyong-di2.png");
    content.addActor(panel);
    panel.setPosition(getWidth() / 2, getHeight() / 2 + 50, Align.center);

    Image title = Assets.createImage("dialog/Jm-shop-zi.png");
    content.addActor(title);
    title.setPosition(getWidth() / 2, panel.getY() + panel.getHeight() - 40, Align.top);

    closeButton.setPosition(panel.getX() + panel.getWidth() - 35, panel.getY() + panel.getHeight() - 40, Align.top);
    content.addActor(closeButton);

    for(int i = 0; i < 3; ++i) {
      ShopItemPanel itemPanel = new ShopItemPanel(false, i + 1);
      items[i] = itemPanel;
      content.addActor(itemPanel);
    }

    ShopItemPanel itemPanel = new ShopItemPanel(true, 4);
    items[3] = itemPanel;
    content.addActor(itemPanel);

    ShopItemPanel freePanel = new ShopItemPanel(true, 0);
    items[4] = freePanel;
    content.addActor(freePanel);

    // The middle slot is centred 10 above centre, and its neighbours keep a 10-pixel gap. Slot 3's
    // top is 15 below the row, and slot 4's bottom is 30 above it, sharing slot 3's left x.
    items[1].setPosition(getWidth() / 2, getHeight() / 2 + 10, Align.center);
    items[0].setPosition(items[1].getX() - 10, items[1].getY(), Align.bottomRight);
    items[2].setPosition(items[1].getX() + items[1].getWidth() + 10, items[1].getY());
    items[3].setPosition(getWidth() / 2, items[1].getY() - 15, Align.top);
    items[4].setPosition(items[3].getX(), items[1].getY() + items[1].getHeight() + 30);

    if(!AdManager.isAdReady()) {
      showLockedSlot();
    }
  }

  private void showLockedSlot() {
    // The slot leaves the stage but stays in the array, so its coordinates still centre the grey
    // image. A null parent then marks the slot as already locked.
    items[4].remove();

    Image locked = Assets.createImage("dialog/zuanshi1-huise.png");
    content.addActor(locked);
    locked.setPosition(items[4].getX() + items[4].getWidth()/2, items[4].getY() + items[4].getHeight()/2, Align.center);
  }

  @Override
  public final void close() {
    super.close();
    // Unlike the base close, which only hides, this also detaches the dialog from its parent.
    remove();
    LayerManager.broadcast(new AnalyticsEvent(101));
  }

  @Override
  public final void onEvent(AnalyticsEvent event) {
    if(201 == event.code) {
      // The parent check stops a second grey image being added when the slot was already locked.
      if(items[4].getParent() != null) {
        showLockedSlot();
      }
    }
  }

}
