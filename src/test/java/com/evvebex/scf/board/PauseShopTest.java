/*
 * Pause and shop flows, with ad calls routed through a test Provider whose asked, bought, consent
 * and ready fields the tests set and read. While the pause dialog shows, the board stays busy and
 * queued steps wait; the dialog's buttons continue, restart or leave for level select. The shop is
 * opened from the level select's top bar. It adds diamonds only for a granted reward video or a
 * known product.
 */
package com.evvebex.scf.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.evvebex.GameHarness;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.dialogs.PauseDialog;
import com.evvebex.g.scf.dialogs.ShopDialog;
import com.evvebex.g.scf.shop.dialog.DiamondCounter;
import com.evvebex.g.scf.shop.dialog.ShopItemPanel;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import p.sunmes.les.audio.SoundManager;

public class PauseShopTest extends BoardRig {
    static final String FREE = "dialog/Jm-shop-freeanniu.png";

    /**
     * Runs after every test, because the shop tests install their own provider in static state.
     */
    @After
    public void defaultProvider() {
        AdManager.setAdProvider(null);
    }

    /**
     * Returns the pause dialog once it shows with the board busy. It first waits up to 5 seconds
     * for the return button to be visible with no actions left, so taps land on a settled dialog.
     */
    private PauseDialog openedPause() {
        PauseDialog pause = get(b, "pausePanel");
        assertTrue(pause.isVisible());
        assertTrue(b.busy);
        Image menu = image(pause, WinLoseTest.RETURN);
        h.runUntil(() -> menu.isVisible() && !menu.hasActions(), 5);
        return pause;
    }

    @Test
    public void pauseButtonFreezesTheBoardUntilContinueAndItsTogglesAreSaved() {
        level(2);
        // A queued win/lose step is what the pause must hold back: the root action stays
        // unfinished until continue is tapped.
        b.rootAction.addStep(b.winLoseAction());
        h.tap(image(b, "dialog/zanting-anniu.png"));
        PauseDialog pause = get(b, "pausePanel");
        Image go = image(pause, "dialog/JM-jixu-anniu.png");
        assertFalse(go.isVisible());
        openedPause();
        assertFalse(b.rootAction.finished);

        // Both toggles start on and share one image: the first is music, the second sound. The
        // list is taken once, so later taps hit the same actors whatever they draw after
        // switching.
        List<Image> toggles = images(pause, "dialog/JM-kai-anniu.png");
        h.tap(toggles.get(0));
        h.tap(toggles.get(1));
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        assertFalse(SoundManager.getInstance().isSoundEnabled());
        // The settings are read after forgetSave, so they must be in the saved data and not only
        // in the sound manager.
        GameHarness.forgetSave();
        assertFalse(SaveManager.getData().musicEnabled);
        assertFalse(SaveManager.getData().soundEnabled);
        h.step(0.5f);
        h.tap(toggles.get(0));
        h.tap(toggles.get(1));
        assertTrue(SoundManager.getInstance().isMusicEnabled());
        assertTrue(SaveManager.getData().soundEnabled);

        h.tap(go);
        assertFalse(pause.isVisible());
        // Two frames after continue, the board is free again and the held win/lose step has run to
        // its end.
        h.step(GameHarness.FRAME * 2);
        assertFalse(b.busy);
        assertTrue(b.rootAction.finished);
    }

    @Test
    public void backKeyPausesTheBoardReplayRestartsTheLevelAndMenuGoesToLevelSelect() {
        level(2);
        // A second BACK leaves the pause open. Retry then makes a new board for the same stage 2.
        h.key(Input.Keys.BACK);
        h.key(Input.Keys.BACK);
        PauseDialog pause = openedPause();
        GameBoard old = b;
        h.tap(image(pause, WinLoseTest.RETRY));
        b = h.waitForLayer(GameBoard.class);
        assertNotSame(old, b);
        assertEquals(2, GameState.stageIndex);
        idle();

        // Escape also opens the pause, and its return button leads to level select.
        h.key(Input.Keys.ESCAPE);
        h.tap(image(openedPause(), WinLoseTest.RETURN));
        h.waitForLayer(LevelSelectScreen.class);
    }

    /**
     * Taps the diamond counter's buy button and returns the first ShopDialog child of the level
     * select, failing if there is none.
     */
    private ShopDialog openShop(LevelSelectScreen select) {
        h.tap(((DiamondCounter) get(select, "topBar")).getBuyButton());
        for (Actor a : select.getChildren()) {
            if (a instanceof ShopDialog) {
                assertTrue(a.isVisible());
                return (ShopDialog) a;
            }
        }
        throw new AssertionError("no shop");
    }

    /**
     * Depth-first search through nested groups for the first label with exactly this text, or
     * null.
     */
    private static Label label(Group g, String text) {
        for (Actor a : g.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) {
                return (Label) a;
            }
            Label found = a instanceof Group ? label((Group) a, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Image buy(ShopItemPanel panel) {
        return get(panel, "actionButton");
    }

    @Test
    public void shopGivesFreeDiamondsForAVideoSellsPacksAndItsCountersShowTheNewTotal() {
        Provider ads = new Provider();
        AdManager.setAdProvider(ads);
        SaveManager.getSharedData().setValue(5);
        LayerManager.transitionTo(new LevelSelectScreen());
        LevelSelectScreen select = h.waitForLayer(LevelSelectScreen.class);
        DiamondCounter bar = get(select, "topBar");
        ShopDialog shop = openShop(select);
        assertFalse(bar.isVisible());
        ShopItemPanel[] items = get(shop, "items");

        // Free video: 5 + 20 = 25 diamonds. The provider is asked for a reward video, slot 4
        // leaves the shop, and the counters show +20 and 25 one frame later.
        tapEdge(image(shop, FREE));
        assertEquals(25, SaveManager.getSharedData().getIntValue());
        assertTrue(ads.asked.contains("rewardVideo"));
        assertNull(items[4].getParent());
        image(shop, "dialog/zuanshi1-huise.png");
        h.step(GameHarness.FRAME);
        assertTrue(label(shop, "+20") != null);
        assertTrue(label(shop, "25") != null);

        // The provider reports gems92 as bought: 25 + 92 = 117. The total holds after the save is
        // read again, and the top bar shows it once the shop closes.
        ads.bought = "gems92";
        tapEdge(buy(items[1]));
        assertEquals("gems92", ads.asked.get(ads.asked.size() - 1));
        assertEquals(117, SaveManager.getSharedData().getIntValue());
        h.step(GameHarness.FRAME);
        assertTrue(label(shop, "117") != null);
        GameHarness.forgetSave();
        SaveManager.getData();
        assertEquals(117, SaveManager.getSharedData().getIntValue());

        h.tap(image(shop, "dialog/JM-guanbi-anniu.png"));
        assertNull(shop.getParent());
        assertTrue(bar.isVisible());
        h.step(GameHarness.FRAME);
        assertTrue(label(bar, "117") != null);
    }

    @Test
    public void unknownProductsAndRefusedVideosAddNoDiamondsAndNoAdReadyLocksTheFreeSlot() {
        Provider ads = new Provider();
        // Consent is refused for the video, slot 0 gets an unknown product name and slot 3 gets
        // none. That makes three provider calls; the total stays at 5 and slot 4 stays in place.
        ads.consent = false;
        ads.bought = "gems9999";
        AdManager.setAdProvider(ads);
        SaveManager.getSharedData().setValue(5);
        LayerManager.transitionTo(new LevelSelectScreen());
        LevelSelectScreen select = h.waitForLayer(LevelSelectScreen.class);
        ShopDialog shop = openShop(select);
        ShopItemPanel[] items = get(shop, "items");
        tapEdge(image(shop, FREE));
        tapEdge(buy(items[0]));
        ads.bought = null;
        tapEdge(buy(items[3]));
        assertEquals(3, ads.asked.size());
        assertEquals(5, SaveManager.getSharedData().getIntValue());
        assertTrue(items[4].getParent() != null);
        h.tap(image(shop, "dialog/JM-guanbi-anniu.png"));

        // With no ad ready, the reopened shop has slot 4 removed and no free button.
        ads.ready = false;
        shop = openShop(select);
        assertNull(((ShopItemPanel[]) get(shop, "items"))[4].getParent());
        assertTrue(images(shop, FREE).isEmpty());
    }
}
