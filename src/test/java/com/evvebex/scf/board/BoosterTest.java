/*
 * Booster checks on level 2, with the five booster stocks set through SaveManager before the board
 * is built. A stocked booster takes effect and spends one from the saved count. A drop on an
 * unsuitable cell leaves the board and stocks unchanged. An empty stock opens the board's no-item
 * panel, whose packs trade diamonds for boosters or open the shop once the diamonds run out.
 */
package com.evvebex.scf.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evvebex.GameHarness;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.g.scf.dialogs.ShopDialog;
import com.evvebex.g.scf.shop.dialog.ItemPurchasePanel;
import com.evvebex.scf.element.BreadElem;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.Elem;
import com.evvebex.scf.element.IcecreamElem;
import org.junit.Test;

public class BoosterTest extends BoardRig {

    /**
     * Sets all five booster counts to n; every test calls it before level(2), so the counts are in
     * place when the board is shown.
     */
    private void stock(int n) {
        for (ItemType it : new ItemType[]{ItemType.StepAppend, ItemType.Hammer, ItemType.Magic, ItemType.Switcher, ItemType.Bomb}) {
            SaveManager.getItemData(it).setValue(n);
        }
    }

    private int count(ItemType it) {
        return SaveManager.getItemData(it).getIntValue();
    }

    @Test
    public void eachBoosterTakesEffectAndSpendsOneFromTheSavedStock() {
        stock(1);
        level(2);
        // The five slots follow the order of the stock array above; with one of each, every count
        // label reads 1 and no buy button shows.
        for (int i = 0; i < 5; i++) {
            assertEquals("1", b.itemCountLabels[i].getText().toString());
            assertFalse(b.itemBuyButtons[i].isVisible());
        }
        // Slot 0 is the move-adding booster: the move count is checked at 30 at once, the moves
        // label only after two seconds of frames.
        h.tap(b.itemIcons[0]);
        assertEquals(30, GameState.moves.getIntValue());
        h.step(2);
        assertEquals("30", b.movesLabel.getText().toString());

        Elem hammered = put(0, 0, new ColorBombElem(1));
        dragItem(ItemType.Hammer, b.cells[0][0]);
        idle();
        assertNull(hammered.getStage());

        // The nine cells of the 3 by 3 block centred on (2,2), taken before the bomb lands: i % 3
        // gives the column offset and i / 3 the row, so i = 0 is (1,1), i = 4 is the centre and i
        // = 8 is (3,3).
        Elem[] around = new Elem[9];
        for (int i = 0; i < 9; i++) {
            around[i] = b.cells[1 + i % 3][1 + i / 3].getElem();
        }
        dragItem(ItemType.Bomb, b.cells[2][2]);
        idle();
        for (Elem e : around) {
            assertNull(e.getStage());
        }

        ColorBombElem magic = (ColorBombElem) put(6, 6, new ColorBombElem(3));
        dragItem(ItemType.Magic, b.cells[6][6]);
        assertNotNull(magic.getBombType());

        Elem left = put(0, 7, new ColorBombElem(1));
        Elem right = put(1, 7, new ColorBombElem(2));
        dragItem(ItemType.Switcher, b.cells[0][7]);
        idle();
        assertSame(right, b.cells[0][7].getElem());
        assertSame(left, b.cells[1][7].getElem());

        // Boosters leave the move count at 30, and item ids i + 2, that is 2 to 6, line up with
        // the five slots, each now at zero with its buy button shown.
        assertEquals(30, GameState.moves.getIntValue());
        for (int i = 0; i < 5; i++) {
            assertEquals(0, count(ItemType.getItemTypeById(i + 2)));
            assertTrue(b.itemBuyButtons[i].isVisible());
        }
    }

    @Test
    public void refusedUsesChangeNothingAndSpendNothing() {
        stock(1);
        level(2);
        put(0, 0, null);
        put(3, 0, new IcecreamElem(0));
        put(5, 0, new BreadElem());
        Elem[] before = snapshot();
        dragItem(ItemType.Hammer, b.cells[0][0]);
        dragItem(ItemType.Hammer, b.cells[3][0]);
        dragItem(ItemType.Bomb, b.cells[0][0]);
        dragItem(ItemType.Magic, b.cells[0][0]);
        dragItem(ItemType.Magic, b.cells[5][0]);
        dragItem(ItemType.Switcher, b.cells[8][4]);
        dragItem(ItemType.Switcher, b.cells[0][0]);
        h.step(1);
        assertTrue(b.rootAction.finished);
        assertArrayEquals(before, snapshot());
        for (int i = 0; i < 5; i++) {
            assertEquals(1, count(ItemType.getItemTypeById(i + 2)));
        }

        // With the hammer stock at zero, a drop on a cell opens the no-item panel and leaves the
        // board untouched.
        SaveManager.getItemData(ItemType.Hammer).setValue(0);
        dragItem(ItemType.Hammer, b.cells[4][4]);
        h.step(1);
        assertArrayEquals(before, snapshot());
        assertTrue(b.noItemPanel.isVisible());
    }

    @Test
    public void noStockOpensTheBoosterDialogWhosePacksCostDiamondsOrOpenTheShop() {
        stock(0);
        SaveManager.getSharedData().setValue(94);
        level(2);
        h.tap(b.itemIcons[1]);
        assertTrue(b.noItemPanel.isVisible());
        ItemPurchasePanel[] slots = get(b.noItemPanel, "slots");

        // Slot 1 takes 69 of the 94 diamonds for 3 hammers, and slot 0 the other 25 for one more;
        // the values are read again after forgetSave, and a third tap with 0 diamonds adds nothing
        // and opens the shop while hiding the panel's diamond counter.
        tapEdge(get(slots[1], "buyButton"));
        assertEquals(25, SaveManager.getSharedData().getIntValue());
        assertEquals(3, count(ItemType.Hammer));
        tapEdge(get(slots[0], "buyButton"));
        assertEquals(0, SaveManager.getSharedData().getIntValue());
        assertEquals(4, count(ItemType.Hammer));
        GameHarness.forgetSave();
        SaveManager.getData();
        assertEquals(0, SaveManager.getSharedData().getIntValue());
        assertEquals(4, count(ItemType.Hammer));

        tapEdge(get(slots[0], "buyButton"));
        assertEquals(4, count(ItemType.Hammer));
        ShopDialog shop = null;
        for (Object a : b.getChildren()) {
            if (a instanceof ShopDialog) {
                shop = (ShopDialog) a;
            }
        }
        assertNotNull(shop);
        assertTrue(shop.isVisible());
        assertFalse(((Actor) get(b.noItemPanel, "diamondCounter")).isVisible());
    }
}
