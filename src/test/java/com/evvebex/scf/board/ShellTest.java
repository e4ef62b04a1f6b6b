/*
 * End-to-end checks of start-up, the menu, level select and the save file. Each test starts its
 * own game through GameHarness and drives it with taps, keys and swipes on the stage. Screens are
 * found by waiting for a layer type. Buttons are found by the atlas region an Image draws, using
 * the helpers at the bottom. Saved state is checked by reading it again after
 * GameHarness.forgetSave, or after a restart through menu(false).
 */
package com.evvebex.scf.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.evvebex.GameHarness;
import com.evvebex.ads.AdManager;
import com.evvebex.ads.AdProvider;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.ParticleCache;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.data.ProgressData;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.g.scf.dialogs.ShopDialog;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.shop.dialog.DiamondCounter;
import com.evvebex.g.scf.shop.dialog.ItemCarousel;
import com.evvebex.g.scf.shop.dialog.MusicToggle;
import com.evvebex.g.scf.shop.dialog.SoundToggle;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdRemoteConfig;
import com.evvebex.popup.ExitGameDialog;

import org.junit.After;
import p.sunmes.les.actor.ToggleDot;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.manager.ResourceManager;

/**
 * Start, menu, level select and kept progress, driven through the stage.
 */
public class ShellTest {

    /**
     * The region the music and sound toggles draw in their off state.
     */
    private static final String OFF = "dialog/Z-guanbi.png";

    private GameHarness h;
    /**
     * Names of the ad provider methods called, filled by the proxy from recordAds.
     */
    private final List<String> adCalls = new ArrayList<String>();

    @After
    public void tearDown() {
        // unlockAll is static and one test sets it, so it is cleared here; h is still null when a
        // test fails before it starts a game.
        GameConfig.unlockAll = false;
        if (h != null) {
            h.dispose();
        }
    }

    // ---- start

    @Test
    public void startShowsLoadingBarAndLogoLoadsSoundsParticleAndAdsThenFadesToMenu() throws Exception {
        // Both static caches are emptied first, so the asserts below show that start-up itself
        // fills them.
        staticField(AdRemoteConfig.class, "preferences").set(null, null);
        ((Map<?, ?>) staticField(ParticleCache.class, "emitters").get(null)).clear();
        h = GameHarness.start(true);
        LoadingLayer loading = (LoadingLayer) LayerManager.peek();
        assertNotNull(image(loading, "kuyou-logo.png"));
        // At first the progress bar has zero width. Once the asset queue is forced to finish and
        // 0.6 seconds pass, it spans the whole loading layer, which stays on top until the menu
        // takes over.
        assertEquals(0, loading.progressBar.getWidth(), 0);
        assertNotNull(ParticleCache.getEmitter("pe/littleLight.p"));
        assertNotNull(staticField(AdRemoteConfig.class, "preferences").get(null));
        AssetManager assets = ResourceManager.getInstance().getAssetManager();
        assets.finishLoading();
        assertTrue(assets.isLoaded("mfx/sound_button_clicked.mp3", Sound.class));
        assertTrue(assets.isLoaded("mfx/candyMainBgm_1.mp3", Music.class));
        h.step(0.6f);
        assertEquals(loading.getWidth(), loading.progressBar.getWidth(), 0);
        assertSame(loading, LayerManager.peek());
        h.waitForLayer(MenuScreen.class);
    }

    // ---- menu

    @Test
    public void menuPlayOpensLevelSelectAndMoreGamesOpensTheUrl() {
        MenuScreen menu = menu();
        h.tap(image(menu, "dialog/Z-more.png"));
        // The more-games button opens exactly one URI, the configured more-games address; play
        // then leads to level select.
        assertEquals(Arrays.asList(AdConfig.moreGamesUrl), GameHarness.openedUris);
        h.tap(image(menu, "dialog/Z-play.png"));
        h.waitForLayer(LevelSelectScreen.class);
    }

    @Test
    public void rateShowsTheBannerIsSavedAndIsGoneFromTheNextMenu() {
        MenuScreen menu = menu();
        // Recording starts just before the rate tap, so showBanner is the only call seen.
        recordAds();
        float playY = image(menu, "dialog/Z-play.png").getY();
        h.tap(image(menu, "dialog/Z-rate.png"));
        assertEquals(Arrays.asList("showBanner"), adCalls);
        GameHarness.forgetSave();
        assertTrue(SaveManager.getData().rated);
        h.tap(image(menu, "dialog/Z-play.png"));
        h.waitForLayer(LevelSelectScreen.class);
        h.key(Keys.BACK);
        MenuScreen next = h.waitForLayer(MenuScreen.class);
        // Once rated is saved, the next menu has no rate button and its play button sits 50 units
        // lower than before.
        assertNull(image(next, "dialog/Z-rate.png"));
        assertEquals(playY - 50, image(next, "dialog/Z-play.png").getY(), 0.01f);
    }

    @Test
    public void musicAndSoundTogglesSwitchAudioShowTheOffStateAndAreSaved() {
        MenuScreen menu = menu();
        MusicToggle music = child(menu, MusicToggle.class);
        SoundToggle sound = child(menu, SoundToggle.class);
        // drawn renders the toggle and lists its regions, so the off state is checked by what is
        // drawn.
        assertFalse(drawn(music).contains(OFF));
        h.tap(music);
        h.tap(sound);
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        assertFalse(SoundManager.getInstance().isSoundEnabled());
        GameHarness.forgetSave();
        assertFalse(SaveManager.getData().musicEnabled);
        assertFalse(SaveManager.getData().soundEnabled);
        // Both toggles now draw the off region; one more music tap turns music back on, drops the
        // off image and saves true.
        assertTrue(drawn(music).contains(OFF));
        assertTrue(drawn(sound).contains(OFF));
        h.tap(music);
        assertTrue(SoundManager.getInstance().isMusicEnabled());
        assertFalse(drawn(music).contains(OFF));
        GameHarness.forgetSave();
        assertTrue(SaveManager.getData().musicEnabled);
    }

    @Test
    public void backOnMenuOpensExitDialogWhoseCloseRestoresTheBannerAndQuitEndsTheProgram() {
        menu();
        // The banner shows on the menu. BACK opens the exit dialog on the stage root and hides the
        // banner. The dialog's close button brings the banner back without quitting.
        assertTrue(AdConfig.adView.isShowing());
        h.key(Keys.BACK);
        ExitGameDialog dialog = child(GameHarness.stage().getRoot(), ExitGameDialog.class);
        assertFalse(AdConfig.adView.isShowing());
        h.tap(image(dialog, "dialog/JM-guanbi-anniu.png"));
        assertNull(dialog.getParent());
        assertTrue(AdConfig.adView.isShowing());
        assertFalse(GameHarness.exitRequested);

        // When the banner is hidden before ESCAPE, closing the dialog leaves it hidden.
        AdConfig.adView.hide();
        h.key(Keys.ESCAPE);
        dialog = child(GameHarness.stage().getRoot(), ExitGameDialog.class);
        h.tap(image(dialog, "dialog/JM-guanbi-anniu.png"));
        assertFalse(AdConfig.adView.isShowing());

        // The quit button sets GameHarness.exitRequested, which the close button left false.
        h.key(Keys.BACK);
        h.tap(image(child(GameHarness.stage().getRoot(), ExitGameDialog.class), "dialog/JM-tuichu-anniu.png"));
        assertTrue(GameHarness.exitRequested);
    }

    // ---- level select

    @Test
    public void levelSelectOpensAWorldWhereLevelOneStartsTheBoardAndALockedLevelDoesNothing() {
        LevelSelectScreen ls = levelSelect();
        // Tapping the first world picture swaps the world carousel for that world's level pages.
        h.tap(image(ls.rootPage, ImagePaths.changjingImages[0]));
        assertFalse(ls.rootPage.isVisible());
        assertTrue(ls.levelPages[0].isVisible());
        // On a fresh save level 2 is locked: a tap and a second of frames leave level select on
        // top, while level 1 opens a GameBoard with stageIndex 1.
        h.tap(levelButton(ls, 2));
        h.step(1);
        assertSame(ls, LayerManager.peek());
        h.tap(levelButton(ls, 1));
        h.waitForLayer(GameBoard.class);
        assertEquals(1, GameState.stageIndex);
    }

    @Test
    public void worldCarouselFollowsSwipesAndDotsAndAWorldHasPagesOfTwelveLevels() {
        LevelSelectScreen ls = levelSelect();
        ItemCarousel root = ls.rootPage;
        assertEquals(4, root.getItemRow().getChildren().size);
        // Swipes start at x 360, the point page() measures from; a negative dx moves to the next
        // world and a positive one goes back.
        Vector2 centre = new Vector2(360, 640);
        swipe(centre, -200);
        assertEquals(1, page(root));
        assertTrue("a swipe does not open the world", root.isVisible());
        // Two left swipes reach world 2, and a 30-unit swipe back is too short to turn the page;
        // three right swipes then stop at world 0.
        swipe(centre, -200);
        swipe(centre, 30);
        assertEquals(2, page(root));
        for (int i = 0; i < 3; i++) {
            swipe(centre, 200);
        }
        assertEquals(0, page(root));
        // Even a 500-unit swipe moves just one world, from 0 to 1.
        swipe(new Vector2(600, 640), -500);
        assertEquals("a long swipe moves one world", 1, page(root));
        Group dots = root.getDotRow();
        // A dot tap jumps straight to its world, here 3, and selects that dot rather than dot 0.
        h.tap(dots.getChild(3));
        h.step(0.5f);
        assertEquals(3, page(root));
        assertTrue(((ToggleDot) dots.getChild(3)).isSelected());
        assertFalse(((ToggleDot) dots.getChild(0)).isSelected());
        h.tap(dots.getChild(0));
        h.step(0.5f);
        h.tap(image(root, ImagePaths.changjingImages[0]));
        ItemCarousel world = ls.levelPages[0];
        // The first world has 4 pages of 12 level buttons; the third world has one page.
        assertEquals(4, world.getItemRow().getChildren().size);
        for (Actor p : world.getItemRow().getChildren()) {
            assertEquals(12, levelImages((Group) p, 1).size());
        }
        assertEquals(1, ls.levelPages[2].getItemRow().getChildren().size);
        Image level1 = levelButton(ls, 1);
        // A swipe starting on level 1's button turns the world's page and does not start the
        // level.
        swipe(level1.localToStageCoordinates(new Vector2(level1.getWidth() / 2, level1.getHeight() / 2)), -200);
        assertEquals(1, page(world));
        h.step(1);
        assertSame("a swipe does not start the level under it", ls, LayerManager.peek());
    }

    @Test
    public void aLevelIsOpenOnceThePreviousHasAStarAndShowsItsStars() {
        menu();
        ProgressData data = SaveManager.getData();
        // Stars are set before level select is built: level 1 has 3, 2 has 1, 3 has 0 and 48 has
        // 2. A level after the first is open when the previous one has at least one star. So 2, 3
        // and 49 open, while 4, 5, 48, 50 and 97 stay locked.
        data.levelStars.put(1, 3);
        data.levelStars.put(2, 1);
        data.levelStars.put(3, 0);
        data.levelStars.put(48, 2);
        LevelSelectScreen ls = levelSelect();
        for (int level : new int[]{1, 2, 3, 49}) {
            assertFalse("level " + level, locked(ls, level));
        }
        for (int level : new int[]{4, 5, 48, 50, 97}) {
            assertTrue("level " + level, locked(ls, level));
            // A locked button carries no listeners, so a tap on it does nothing.
            assertTrue(levelButton(ls, level).getListeners().isEmpty());
        }
        // Each pair is filled then empty stars: level 1 shows 3 and 0, level 3 with a saved 0
        // shows 0 and 3, and locked level 4 shows none.
        assertEquals(Arrays.asList(3, 0), stars(ls, 1));
        assertEquals(Arrays.asList(1, 2), stars(ls, 2));
        assertEquals(Arrays.asList(0, 3), stars(ls, 3));
        assertEquals(Arrays.asList(0, 0), stars(ls, 4));
        h.key(Keys.BACK);
        h.waitForLayer(MenuScreen.class);
        h.step(1);
        GameConfig.unlockAll = true;
        ls = levelSelect();
        assertFalse(locked(ls, 5));
        assertFalse(locked(ls, 97));
    }

    @Test
    public void backWalksFromTheShopToWorldPagesToWorldsToTheMenu() {
        LevelSelectScreen ls = levelSelect();
        DiamondCounter bar = child(ls, DiamondCounter.class);
        h.tap(bar.getBuyButton());
        ShopDialog shop = child(ls, ShopDialog.class);
        assertTrue(shop.isVisible());
        assertFalse(bar.isVisible());
        // BACK first closes the shop and shows the diamond counter again, then takes an open world
        // back to the world carousel.
        h.key(Keys.BACK);
        assertNull(shop.getParent());
        assertTrue(bar.isVisible());

        h.tap(image(ls.rootPage, ImagePaths.changjingImages[0]));
        h.key(Keys.BACK);
        assertTrue(ls.rootPage.isVisible());
        assertFalse(ls.levelPages[0].isVisible());
        h.tap(image(ls.rootPage, ImagePaths.changjingImages[0]));
        // The back image also returns from a world's pages without leaving the layer; on the world
        // carousel, BACK and the back image both go to the menu.
        h.tap(image(ls, "dialog/XG-fanhui.png"));
        assertTrue(ls.rootPage.isVisible());
        assertSame(ls, LayerManager.peek());
        h.key(Keys.BACK);
        h.waitForLayer(MenuScreen.class);
        h.step(1);
        ls = levelSelect();
        h.tap(image(ls, "dialog/XG-fanhui.png"));
        h.waitForLayer(MenuScreen.class);
    }

    // ---- progress kept

    @Test
    public void starsDiamondsBoostersAndSettingsSurviveARestart() {
        MenuScreen menu = menu();
        SaveManager.getData().levelStars.put(1, 2);
        SaveManager.getSharedData().setValue(57);
        SaveManager.getItemData(ItemType.Hammer).setValue(3);
        h.tap(child(menu, MusicToggle.class));
        h.tap(child(menu, SoundToggle.class));
        // After dispose, the sound manager is switched back on by hand, so the off states seen
        // after menu(false) can only come from the save.
        h.dispose();
        SoundManager.getInstance().enableMusic();
        SoundManager.getInstance().enableSound();

        menu(false);
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        assertFalse(SoundManager.getInstance().isSoundEnabled());
        assertEquals(3, SaveManager.getItemData(ItemType.Hammer).getIntValue());
        LevelSelectScreen ls = levelSelect();
        assertEquals(Arrays.asList(2, 1), stars(ls, 1));
        // Level 2 opens because level 1's two saved stars survive, and the counter shows the saved
        // 57 diamonds.
        assertFalse(locked(ls, 2));
        assertNotNull(label(child(ls, DiamondCounter.class), "57"));
    }

    @Test
    public void saveWritesEveryFieldAndReadsItBack() {
        menu();
        ProgressData data = SaveManager.getData();
        data.counters.put("wins", 4);
        data.labels.put("name", "a b");
        data.counts.put(7, 9);
        data.levelStars.put(12, 3);
        data.rated = true;
        data.soundEnabled = false;
        data.musicEnabled = false;
        data.isnaFlag = true;
        // A fractional booster value checks that item data keeps more than whole numbers.
        SaveManager.getItemData(ItemType.Bomb).setValue(2.5f);
        SaveManager.save();
        GameHarness.forgetSave();
        ProgressData read = SaveManager.getData();
        assertEquals(data.counters, read.counters);
        assertEquals(data.labels, read.labels);
        assertEquals(data.counts, read.counts);
        assertEquals(data.levelStars, read.levelStars);
        assertEquals(2.5f, SaveManager.getItemData(ItemType.Bomb).getValue(), 0);
        // rated, soundEnabled and musicEnabled are set opposite to the fresh values assertFresh
        // expects, so a field not written and read back fails here.
        assertEquals(Arrays.asList(true, false, false, true),
                Arrays.asList(read.rated, read.soundEnabled, read.musicEnabled, read.isnaFlag));
    }

    @Test
    public void aMissingOrBrokenSaveFileStartsFresh() {
        menu();
        SaveManager.getData().levelStars.put(1, 3);
        SaveManager.getData().musicEnabled = false;
        SaveManager.save();
        // The local file save.js.dat is read after SaveManager.save. Each broken copy replaces it
        // and must load as a fresh save: empty, plain text, NUL characters, the first half of a
        // good file, and a good file missing its last character.
        String good = Gdx.files.local("save.js.dat").readString();
        for (String broken : new String[]{"", "garbage", "\0\0\0\0", good.substring(0, good.length() / 2),
                good.substring(0, good.length() - 1)}) {
            Gdx.files.local("save.js.dat").writeString(broken, false);
            GameHarness.forgetSave();
            assertFresh(broken);
        }
        // The same must hold with a broken file in place before a start that keeps the save, and
        // for a fresh start, labelled missing.
        h.dispose();
        Gdx.files.local("save.js.dat").writeString("garbage", false);
        menu(false);
        assertFresh("garbage at start");
        h.dispose();
        menu(true);
        assertFresh("missing");
    }

    // ---- helpers

    private static void assertFresh(String file) {
        // A fresh save has no stars on level 1, music and sound on, not rated and no diamonds; the
        // file string names the case in a failure message.
        ProgressData data = SaveManager.getData();
        assertEquals(file, 0, data.getStars(1));
        assertTrue(file, data.musicEnabled && data.soundEnabled && !data.rated);
        assertEquals(file, 0, SaveManager.getSharedData().getIntValue());
    }

    private MenuScreen menu() {
        return menu(true);
    }

    /** The game started as the launcher starts it; the loading layer's queue is let finish at once. */
    private MenuScreen menu(boolean fresh) {
        // fresh is passed to GameHarness.start, and menu(false) is the restart that keeps the
        // saved file. The asset queue is finished at once, then one more second of frames runs
        // before the menu is returned.
        h = GameHarness.start(fresh);
        ResourceManager.getInstance().getAssetManager().finishLoading();
        MenuScreen menu = h.waitForLayer(MenuScreen.class);
        h.step(1);
        return menu;
    }

    private LevelSelectScreen levelSelect() {
        // Starts a game only when the test has none; play is then tapped on whatever layer is on
        // top, which must be the menu.
        if (h == null) {
            menu();
        }
        h.tap(image(LayerManager.peek(), "dialog/Z-play.png"));
        return h.waitForLayer(LevelSelectScreen.class);
    }

    private void recordAds() {
        AdManager.setAdProvider((AdProvider) Proxy.newProxyInstance(AdProvider.class.getClassLoader(),
                new Class[]{AdProvider.class}, (proxy, method, args) -> {
                    adCalls.add(method.getName());
                    return method.getReturnType() == boolean.class ? method.getName().equals("isReady") : null;
                }));
    }

    private void swipe(Vector2 from, float dx) {
        // Stage input events take screen coordinates, so both ends are converted from copies. A
        // frame runs after touch down and after the drag, and half a second after touch up lets
        // the carousel settle.
        Vector2 a = GameHarness.stage().stageToScreenCoordinates(new Vector2(from));
        Vector2 b = GameHarness.stage().stageToScreenCoordinates(new Vector2(from.x + dx, from.y));
        GameHarness.stage().touchDown((int) a.x, (int) a.y, 0, 0);
        h.step(GameHarness.FRAME);
        GameHarness.stage().touchDragged((int) b.x, (int) b.y, 0);
        h.step(GameHarness.FRAME);
        GameHarness.stage().touchUp((int) b.x, (int) b.y, 0, 0);
        h.step(0.5f);
    }

    /** The carousel's current item, from where its row has come to rest. */
    private static int page(ItemCarousel carousel) {
        // The row rests at x = 360 - 720 * page, so x 360 gives page 0, -360 gives 1, and -1080
        // gives (360 + 1080) / 720 = 2.
        return Math.round((360 - carousel.getItemRow().getX()) / 720);
    }

    private static Group pageOf(LevelSelectScreen ls, int level) {
        // Pages stand one screen apart; the carousel brings the current one to the front.
        for (Actor page : ls.levelPages[(level - 1) / 48].getItemRow().getChildren()) {
            // The world is (level - 1) / 48 and the page (level - 1) % 48 / 12: level 30 is world
            // 0, page 29 / 12 = 2, and level 49 is world 1, page 0.
            if (Math.round(page.getX() / 720) == (level - 1) % 48 / 12) {
                return (Group) page;
            }
        }
        return null;
    }

    /** The button images of a level page, open and locked, in level order. */
    private static List<Image> levelImages(Group page, int world) {
        List<Image> list = new ArrayList<Image>();
        for (Actor a : page.getChildren()) {
            String name = region(a);
            if ("dialog/XG-weijiesuo.png".equals(name) || ImagePaths.guankaDiImages[world - 1].equals(name)) {
                list.add((Image) a);
            }
        }
        return list;
    }

    private static Image levelButton(LevelSelectScreen ls, int level) {
        // Within its page a level is button (level - 1) % 12: level 50 is world 2, page 0, button
        // 1.
        return levelImages(pageOf(ls, level), (level - 1) / 48 + 1).get((level - 1) % 12);
    }

    private static boolean locked(LevelSelectScreen ls, int level) {
        return "dialog/XG-weijiesuo.png".equals(region(levelButton(ls, level)));
    }

    /** Filled and empty stars on the level's button. */
    private static List<Integer> stars(LevelSelectScreen ls, int level) {
        Image button = levelButton(ls, level);
        List<Integer> counts = new ArrayList<Integer>();
        for (String name : new String[]{"dialog/JM-xingxing.png", "dialog/JM-xingxin2.png"}) {
            int count = 0;
            for (Image star : images(pageOf(ls, level), name)) {
                // A star counts when its y + 25 is within 10 of the button's y and its x + 25
                // within 50 of the button's horizontal centre; the first region gives the filled
                // count, the second the empty one.
                if (Math.abs(star.getY() + 25 - button.getY()) < 10
                        && Math.abs(star.getX() + 25 - button.getX() - button.getWidth() / 2) < 50) {
                    count++;
                }
            }
            counts.add(count);
        }
        return counts;
    }

    private static String region(Actor a) {
        // Only an Image drawing an atlas region has a name; anything else gives null, which never
        // equals a searched name.
        if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() instanceof AtlasRegion) {
            return ((AtlasRegion) ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion()).name;
        }
        return null;
    }

    private static List<Image> images(Group group, String name) {
        List<Image> list = new ArrayList<Image>();
        // Depth first with children in order; image() takes the first match, or null.
        for (Actor a : group.getChildren()) {
            if (name.equals(region(a))) {
                list.add((Image) a);
            } else if (a instanceof Group) {
                list.addAll(images((Group) a, name));
            }
        }
        return list;
    }

    private static Image image(Group group, String name) {
        List<Image> list = images(group, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Label label(Group group, String text) {
        // Searches direct children only, unlike the nested searches; the diamond counter's total
        // label is found this way.
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) {
                return (Label) a;
            }
        }
        return null;
    }

    private static <T extends Actor> T child(Group group, Class<T> type) {
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a)) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** Names of the atlas regions the actor draws. */
    private static List<String> drawn(Actor actor) {
        List<String> names = new ArrayList<String>();
        // The actor draws into a proxy Batch, with parent alpha 1. The proxy records the region of
        // each call whose first argument is an AtlasRegion. Methods returning Color get a new
        // white Color, and other calls return null.
        actor.draw((Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[]{Batch.class},
                (proxy, method, args) -> {
                    if (args != null && args[0] instanceof AtlasRegion) {
                        names.add(((AtlasRegion) args[0]).name);
                    }
                    return method.getReturnType() == Color.class ? new Color(Color.WHITE) : null;
                }), 1);
        return names;
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // setAccessible lets the tests read and replace private static fields such as the ad
        // preferences and the particle emitters.
        field.setAccessible(true);
        return field;
    }
}
