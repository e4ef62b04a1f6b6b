package com.evvebex.scf.board;

import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.GameHarness;
import com.evvebex.ads.AdProvider;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.scf.element.Elem;
import com.evvebex.scf.element.ElemBox;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;

/**
 * Helpers of the booster, win/lose, pause and shop tests, on top of the board test base.
 */
abstract class BoardRig extends BoardTestBase {

    Elem[] snapshot() {
        Elem[] s = new Elem[b.columns * b.rows];
        for (int i = 0; i < s.length; i++) {
            ElemBox box = b.cells[i % b.columns][i / b.columns];
            s[i] = box == null ? null : box.getElem();
        }
        return s;
    }

    /** Presses the item's slot, drags until the lifted icon is over the cell and lets go. */
    void dragItem(ItemType it, ElemBox target) {
        Image icon = b.itemIcons[it.getItemId() - 2];
        Vector2 from = icon.localToStageCoordinates(new Vector2(icon.getWidth() / 2, icon.getHeight() / 2));
        Vector2 to = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, target.getHeight() / 2))
                .sub(0, 70 + icon.getHeight() / 2);
        Stage stage = GameHarness.stage();
        stage.stageToScreenCoordinates(from);
        stage.stageToScreenCoordinates(to);
        stage.touchDown((int) from.x, (int) from.y, 0, 0);
        h.step(GameHarness.FRAME);
        stage.touchDragged((int) to.x, (int) to.y, 0);
        h.step(GameHarness.FRAME);
        stage.touchUp((int) to.x, (int) to.y, 0, 0);
        h.step(GameHarness.FRAME);
    }

    /** Taps a button near its right end, clear of the price label and diamond icon drawn on it. */
    static void tapEdge(Actor button) {
        Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() * 0.85f, button.getHeight() / 2));
        h.touch(p.x, p.y);
    }

    /** Images under the group showing the atlas region of that name, in drawing order. */
    static List<Image> images(Group g, String region) {
        List<Image> found = new ArrayList<>();
        for (Actor a : find(g, a -> region.equals(name(a)))) {
            found.add((Image) a);
        }
        return found;
    }

    static Image image(Group g, String region) {
        List<Image> found = images(g, region);
        assertFalse(region, found.isEmpty());
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A platform ad provider: ads on, the reward video answered with consent, product ids as test devices. */
    static final class Provider implements AdProvider {
        Boolean consent = true;
        boolean ready = true;
        String bought;
        final List<String> asked = new ArrayList<>();

        public boolean isEnabled() { return false; }
        public void showRewardVideo(Callback<Boolean> callback) { asked.add("rewardVideo"); callback.call(consent); }
        public void requestString(String key, Callback<String> callback) { asked.add(key); callback.call(bought); }
        public String[] getTestDevices() { return new String[]{"gems40", "gems92", "gems260", "gems600"}; }
        public boolean isAdsDisabled() { return false; }
        public void hideBanner() { }
        public void showBanner() { }
        public void showInterstitial(VoidCallback action) { action.call(); }
        public boolean isInterstitialLoaded() { return false; }
        public void reportEvent(String event) { }
        public boolean isReady() { return ready; }
    }
}
