/*
 * Takes the item type chosen in a reward dialog and stores it on the board as the pending item. It
 * hides the dialog by setting its alpha to zero rather than removing it, frees the board and
 * queues a wait step. It then flies a picture of that item from the dialog's item spot to the
 * board icon for the same type, and bursts it there.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.scf.dialogs.RewardDialog;
import com.evvebex.g.scf.data.types.ItemType;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.util.Assets;

final class GameBoard$41 implements Callback
{
    final GameBoard owner;
    final RewardDialog dialog;

    @Override
    public final void call(final Object o) {
        final ItemType itemType = (ItemType)o;
        this.owner.hasPendingItem = true;
        this.owner.pendingItemType = itemType;
        this.dialog.getColor().a = 0.0f;
        this.owner.busy = false;
        this.owner.rootAction.addStep(this.owner.waitActorsAction());
        final Image image = Assets.createImage(itemType.getPicPath());
        this.owner.dialogGroup.addActor(image);
        // A centered origin makes the later 3x scale grow around the middle of the picture instead
        // of from its corner.
        image.setOrigin(Align.center);
        this.owner.addPendingActors(image);
        image.setPosition(this.dialog.getItemX(), this.dialog.getItemY());
        final Image icon = this.owner.itemIcons[this.owner.indexOfItemType(itemType)];
        // The picture moves to the icon in 0.2s, then scales to 3x over 0.2s while fading out in
        // 0.19s, so it is already invisible when the nested callback runs and the actor is
        // removed.
        image.addAction(Actions.sequence(Actions.moveTo(icon.getX(), icon.getY(), 0.2f), Actions.parallel(Actions.scaleTo(3.0f, 3.0f, 0.2f), Actions.fadeOut(0.19f)), new GameBoard$41$1(this), Actions.removeActor()));
    }
    
    GameBoard$41(final GameBoard owner, final RewardDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
}
