/*
 * Paged horizontal carousel: items sit in itemRow at multiples of spacing, with one ToggleDot per
 * item in a row below. Dragging with the first pointer moves itemRow directly. On release,
 * scrollTo snaps to the nearest item, stepping one further when the drag went past 50 units, and a
 * short touch on another item scrolls to that item. Whenever itemRow moves, act recomputes the
 * current index from its offset to homeX and scales and fades the items by their distance from the
 * centre. Spacing must be set to a non-zero value before items are added, because addItem lays
 * them out with it.
 */
package com.evvebex.g.scf.shop.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import p.sunmes.les.actor.ToggleDot;
import p.sunmes.les.util.Assets;
import p.sunmes.les.action.Task;

public final class ItemCarousel extends Group {
    
    /**
     * Page order; the same index addresses dots and the position i * spacing inside itemRow.
     */
    private Array<Group> items = new Array<Group>();
    
    private Array<ToggleDot> dots = new Array<ToggleDot>();
    private float dotSpacing = 15;
    private Group dotRow = new Group();
    
    private Group itemRow = new Group();
    /**
     * itemRow x seen on the previous act; scaling is only recomputed when it differs.
     */
    private float lastScrollX;
    private InputListener dragListener;
    private InputListener tapListener;
    /**
     * itemRow x at which item 0 is centred; item i is centred when itemRow x equals homeX - i *
     * spacing.
     */
    private float homeX;
    
    private int index;
    /**
     * Set when a touch ends as a drag and reset on each new touchDown; tapListener reads it so
     * that the end of a drag is not taken as a tap.
     */
    private boolean dragging;
    
    private float spacing;
    
    
    public ItemCarousel() {
        dragListener = new InputListener() {
            private float startX, startY, startItemX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer is tracked; returning true makes this listener receive
                // the drag and up events of that touch.
                if (pointer != 0) return false;
                
                startX = x;
                startY = y;
                startItemX = itemRow.getX();
                dragging = false;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer != 0) return;
                // Once the touch has moved 5 units on either axis, every other listener loses
                // touch focus, so the item under the finger no longer gets this touch as a tap.
                if (Math.abs(x - startX) >= 5 || Math.abs(y - startY) >= 5) event.getStage().cancelTouchFocusExcept(this, ItemCarousel.this);
                itemRow.setPosition(
                        startItemX + (x - startX),
                        itemRow.getY());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) return;
                
                // Movement under 5 units on both axes leaves index unchanged, so the scrollTo
                // below snaps back to the current item.
                if (Math.abs(x - startX) < 5 && Math.abs(y - startY) < 5) {
                    dragging = false;
                    // small movement counts as a tap
                } else {
                    dragging = true;
                    event.cancel();
                    
                    // act has followed the drag: step from the item the drag began on
                    index = Math.round((homeX - startItemX) / spacing);
                    if (x - startX > 50) {
                        index--;
                    } else if (x - startX < -50) {
                        index++;
                    }
                }
                
                // scrollTo clamps the index, so a step past either end stays on the first or last
                // item.
                scrollTo(index);
            }
        };
        
        tapListener = new InputListener() {
            
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // accept so that touchUp is received
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (dragging) return; // ignore the end of a drag
                
                // The listener actor is the item this shared listener was added to, found by
                // identity to get its page.
                int i = items.indexOf((Group) event.getListenerActor(), true);
                if (index != i) // not current
                    scrollTo(i);
            }
        };
                
        setTransform(false);
        
        Assets.prepareActor(this);
        addActor(itemRow);
        addActor(dotRow);
        
        // itemRow is centred in this group, and that x becomes the reference that all scrolling is
        // measured from.
        itemRow.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        homeX = itemRow.getX();
        
        dotRow.setPosition(getWidth() / 2, 80);
        
        addListener(dragListener);
    }
    
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }
    
    public Group getDotRow() {
        return dotRow;
    }
    
    public Group getItemRow() {
        return itemRow;
    }
    
    public void addItem(final Group item) {
        items.add(item);
        // One listener instance is shared by all items; it tells them apart through
        // getListenerActor.
        item.addListener(tapListener);
        
        // Items and dots are rebuilt from scratch on every add, so the dot row stays centred for
        // the new count.
        itemRow.clear();
        dotRow.clear();
        dots.clear();
        // Keeps the current page in range for the rebuilt row.
        if (index < 0) index = 0;
        if (index >= items.size) index = items.size - 1;
        for (int i = 0; i < items.size; ++i) {
            final Group rowItem = items.get(i);
            itemRow.addActor(rowItem);
                  rowItem.setPosition(i * spacing, 0, Align.center);
            
            System.out.println("G: " + rowItem.getX() + "-" + rowItem.getY());
            final int slot = i;
            ToggleDot dot = new ToggleDot(
                    Assets.createImage("dialog/dian-di.png"),
                    Assets.createImage("dialog/dian-liang.png"),
                    new Task() {
                        @Override
                        public void run() {
                            scrollTo(slot);
                        }
                    });
            dotRow.addActor(dot);
            dots.add(dot);
            
            // manage positions between dots
            if (items.size % 2 == 0) {
                // Centres the dots around x 0 of dotRow: with 4 items the offsets are -1.5, -0.5,
                // 0.5 and 1.5 dot steps; with 3 items the integer 3 / 2 = 1 gives -1, 0 and 1.
                dot.setPosition(
                        (i - (items.size / 2) + .5f) * (dot.getWidth() + dotSpacing),
                        dotRow.getHeight() / 2,
                        Align.center);
            } else {
                dot.setPosition(
                        (i - items.size / 2) * (dot.getWidth() + dotSpacing),
                        dotRow.getHeight() / 2,
                        Align.center);
            }
        }
    }
    
    /**
     * Clamps the page, drops any running scroll, and animates itemRow over 0.2s with sineOut until
     * the target item sits at homeX. The matching dot is selected only if it is not already.
     */
    public void scrollTo(int i) {
        index = i;
        if (index < 0) index = 0;
        if (index >= items.size) index = items.size - 1;
        
        itemRow.clearActions();
        itemRow.addAction(Actions.sequence(Actions.moveTo(homeX - index * spacing, itemRow.getY(), .2f, Interpolation.sineOut)));
        
        ToggleDot dot = dots.get(index);
        if (!dot.isSelected()) {
            dot.select();
        }
    }

    public void setDotSpacing(float dotSpacing) {
        this.dotSpacing = dotSpacing;
    }
    
    // check scroll to smooth-scale items
    
    @Override
    public void act(float delta) {
        // Runs actions first so that this frame's scroll movement is applied before itemRow x is
        // read.
        super.act(delta);
        
        if (lastScrollX != itemRow.getX()) {
            lastScrollX = itemRow.getX();
            
            // How far itemRow has moved left of home, clamped to [0, (items.size - 1) * spacing]
            // so that overscroll does not pick a page outside the list.
            float scroll = -(itemRow.getX() - homeX);
            
            if (scroll < 0) scroll = 0;
            if (scroll > (items.size - 1) * spacing)
                scroll = (items.size - 1) * spacing;
            
            // Nearest page; with spacing 300, a scroll of 420 gives 1.4, which rounds to 1.
            index = Math.round(scroll / spacing);
            
            if (index < 0) index = 0;
            if (index >= items.size) index = items.size - 1;
            
            // fade and scale the items next to the current one
            for (int i = 0; i < items.size; ++i) {
                Group item = items.get(i);
                item.setOrigin(Align.center);
                
                // Items more than one page away stay at a fixed 0.7 scale and alpha.
                if (Math.abs(i - index) > 1) {
                    item.getColor().a = .7f;
                    item.setScale(.7f);
                } else {
                    // Distance from the centre in pages: with scroll 420, item 1 gets 0.4 and a
                    // scale of 0.88, and item 2 gets 0.6 and a scale of 0.82.
                    float progress = Math.abs(i * spacing - scroll) / spacing;
                    if (progress < 0) progress = 0;
                    if (progress > 1) progress = 1;
                    
                    // lerp between 1.0 and .7
                    float scale = 1f + progress * (.7f - 1f);
                    
                    // Alpha follows the same value as scale, so nearer items are both larger and
                    // more opaque.
                    item.getColor().a = scale;
                    item.setScale(scale);
                    
                    // An item within 0.15 of a page from the centre is drawn on top; libGDX clamps
                    // this z-index to the last child.
                    if (progress < .15f)
                        item.setZIndex(item.getParent().getChildren().size);
                }
            }
        }
    }
}
