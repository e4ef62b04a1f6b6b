/*
 * Tests AdManager's static entry points against one headless game started at the menu and shared
 * by the whole class. Before each test the remote-config preferences are cleared, the adView is
 * hidden and paused, and a fresh Provider is installed; after it the provider is reset to null.
 * Tests drive frames with GameHarness.step and tap to check delayed actions, the choice between
 * interstitial and in-game ad, remote switches, banner and exit ads, and what reaches the
 * provider.
 */
package com.evvebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evvebex.GameHarness;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdRemoteConfig;
import com.evvebex.popup.ExitGameDialog;
import com.evvebex.popup.InterstitialAd;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.core.GameStage;

public class AdManagerTest {

    /** A provider whose answers the test sets; it records what reaches it. */
    static final class Provider implements AdProvider {
        boolean enabled = true, adsDisabled, loaded, consent;
        final Map<String, String> strings = new HashMap<String, String>();
        final List<String> calls = new ArrayList<String>();
        VoidCallback shown;

        public boolean isEnabled() { return enabled; }
        public void showRewardVideo(Callback<Boolean> cb) { cb.call(consent); }
        public void requestString(String key, Callback<String> cb) { cb.call(strings.get(key)); }
        public String[] getTestDevices() { return new String[0]; }
        public boolean isAdsDisabled() { return adsDisabled; }
        public void hideBanner() { calls.add("hideBanner"); }
        public void showBanner() { calls.add("showBanner"); }
        public void showInterstitial(VoidCallback action) { shown = action; }
        public boolean isInterstitialLoaded() { return loaded; }
        public void reportEvent(String event) { calls.add(event); }
        public boolean isReady() { return true; }
    }

    /**
     * One game for all tests, since starting it runs frames until the menu is on top.
     */
    private static GameHarness h;
    private Provider p;
    /**
     * JUnit makes a new instance per test, so runs starts at 0 in each.
     */
    private int runs;
    private final VoidCallback action = () -> runs++;

    @BeforeClass
    public static void startGame() {
        h = GameHarness.startAtMenu();
    }

    @AfterClass
    public static void stopGame() {
        h.dispose();
    }

    @Before
    public void setUp() {
        // Cleared and flushed so remote switch values stored by an earlier test do not carry over;
        // test order is not fixed.
        AdRemoteConfig.getPreferences().clear();
        AdRemoteConfig.getPreferences().flush();
        AdConfig.adView.hide();
        AdConfig.adView.pause();
        AdManager.setAdProvider(p = new Provider());
    }

    @After
    public void tearDown() {
        AdManager.setAdProvider(null);
    }

    /**
     * Only direct children of the root are searched; returns the first match or null.
     */
    private static <T extends Actor> T onRoot(Class<T> type) {
        for (Actor a : GameStage.root.getChildren()) {
            if (type.isInstance(a)) return type.cast(a);
        }
        return null;
    }

    @Test
    public void defaultProviderRunsTheDelayedActionAfterTheDelayWithNoAdAndAnswersAtOnce() {
        AdManager.setAdProvider(null);
        AdManager.initAds();
        assertFalse(AdRemoteConfig.getPreferences().contains("showInGameFullAd"));
        AdManager.runDelayedAd(0.5f, "PauseDialog", action);
        assertEquals(0, runs);
        // 0.6 s is about 18 frames of 1/30 s, enough to pass the 0.5 s delay.
        h.step(0.6f);
        assertEquals(1, runs);
        assertNull(onRoot(InterstitialAd.class));
        assertFalse(AdManager.canShowInterstitial());
        assertFalse(AdManager.isInGameIconAdEnabled());

        Object[] got = new Object[2];
        AdManager.showRewardVideo("fb", v -> got[0] = v);
        AdManager.requestString("key", v -> got[1] = v);
        assertEquals(Arrays.asList(true, "key"), Arrays.asList(got));
        AdManager.showExitAd();
        assertTrue(AdConfig.adView.isShowing());
        AdManager.hideExitAd();
        assertFalse(AdConfig.adView.isShowing());
        AdManager.openMoreGames();
        assertEquals(AdConfig.moreGamesUrl, GameHarness.openedUris.get(GameHarness.openedUris.size() - 1));
    }

    @Test
    public void runDelayedAdRunsAtOnceWithAdsDisabledAndOnlyAfterTheStageDelayWithAdsOn() {
        p.adsDisabled = true;
        AdManager.runDelayedAd(5, "WinDialog", action);
        // With ads disabled the action runs at once, and a null action is accepted without effect.
        AdManager.runDelayedAd(5, "WinDialog", null);
        assertEquals(1, runs);

        p.adsDisabled = false;
        p.strings.put("showInGameFullAd", "false");
        // refresh rereads the switches from the provider, turning the in-game full ad off.
        AdRemoteConfig.refresh();
        AdManager.runDelayedAd(0.5f, "WinDialog", action);
        AdManager.runDelayedAd(0.5f, "WinDialog", null);
        // 12 frames fall short of the 0.5 s delay; 0.2 s more passes it, and the extra second
        // shows the action runs only once.
        h.step(0.4f);
        assertEquals(1, runs);
        h.step(0.2f);
        assertEquals(2, runs);
        h.step(1);
        assertEquals(2, runs);
    }

    @Test
    public void delayedAdShowsLoadedInterstitialElseInGameFullAdElseRunsTheAction() {
        p.loaded = true;
        AdManager.runDelayedAd(0, "GiftClick", action);
        h.step(0.1f);
        // A loaded interstitial gets the action itself; AdManager neither runs it nor adds its own
        // ad.
        assertSame(action, p.shown);
        assertEquals(0, runs);
        assertNull(onRoot(InterstitialAd.class));

        p.loaded = false;
        // The view is shown first so the test can see the in-game ad hide it while open and bring
        // it back, playing, when closed.
        AdConfig.adView.show();
        AdManager.runDelayedAd(0, "GiftClick", action);
        h.step(0.1f);
        InterstitialAd ad = onRoot(InterstitialAd.class);
        assertNotNull(ad);
        assertFalse(AdConfig.adView.isShowing() || AdConfig.adView.isPlaying());
        assertEquals(0, runs);
        // Tapping the ad's last child closes it and runs the action.
        h.tap(ad.getChildren().peek());
        assertNull(ad.getParent());
        assertTrue(AdConfig.adView.isShowing() && AdConfig.adView.isPlaying());
        assertEquals(1, runs);

        // Hidden beforehand, the view stays hidden after close.
        AdConfig.adView.hide();
        AdManager.runDelayedAd(0, "GiftClick", null);
        h.step(0.1f);
        onRoot(InterstitialAd.class).requestClose();
        assertFalse(AdConfig.adView.isShowing());

        // A disabled provider means no ad: the action runs directly.
        p.enabled = false;
        AdManager.runDelayedAd(0, "GiftClick", action);
        h.step(0.1f);
        assertEquals(2, runs);
        assertNull(onRoot(InterstitialAd.class));
    }

    @Test
    public void remoteSwitchesCountMissingAsTrueStoreOnlyTrueOrFalseAndGateCanShowInterstitial() {
        // With the preferences empty, both switches read as true.
        assertTrue(AdManager.isInGameIconAdEnabled() && AdManager.isInGameFullAdEnabled());
        assertTrue(AdManager.canShowInterstitial());

        p.strings.put("showInGameIconAd", "false");
        p.strings.put("showInGameFullAd", "TRUE");
        AdManager.initAds();
        // Icon ad off makes initAds hide the banner, and nothing else reaches the provider.
        assertEquals(Arrays.asList("hideBanner"), p.calls);
        assertFalse(AdManager.isInGameIconAdEnabled());
        assertTrue(AdManager.isInGameFullAdEnabled());

        p.strings.put("showInGameFullAd", "false");
        AdRemoteConfig.refresh();
        assertFalse(AdManager.isInGameFullAdEnabled());
        // Without the full ad, only a loaded interstitial allows one, and ads disabled or a
        // disabled provider forbid it.
        assertFalse(AdManager.canShowInterstitial());
        p.loaded = true;
        assertTrue(AdManager.canShowInterstitial());
        p.adsDisabled = true;
        assertFalse(AdManager.canShowInterstitial());
        p.adsDisabled = false;
        p.enabled = false;
        assertFalse(AdManager.canShowInterstitial());

        p.strings.put("showInGameIconAd", "true");
        AdRemoteConfig.refresh();
        // The icon ad also needs an enabled provider, whatever the remote switch says.
        assertFalse(AdManager.isInGameIconAdEnabled());
        p.enabled = true;
        assertTrue(AdManager.isInGameIconAdEnabled());
    }

    @Test
    public void bannerExitAdAndExitDialogReachTheProviderAndTheBannerView() {
        AdManager.showBanner();
        AdManager.hideBanner();
        assertEquals(Arrays.asList("showBanner", "hideBanner"), p.calls);

        p.adsDisabled = true;
        AdManager.showExitAd();
        // Disabled ads keep the exit ad from showing.
        assertFalse(AdConfig.adView.isShowing());
        p.adsDisabled = false;
        AdManager.showExitAd();
        assertTrue(AdConfig.adView.isShowing());

        // The dialog sits on the root and hides the adView while open; tapping its last child
        // closes it, shows the view again and asks for no exit.
        ExitGameDialog dialog = AdManager.createExitGameDialog();
        assertSame(GameStage.root, dialog.getParent());
        assertFalse(AdConfig.adView.isShowing());
        h.tap(dialog.getChildren().peek());
        assertNull(dialog.getParent());
        assertTrue(AdConfig.adView.isShowing());
        assertFalse(GameHarness.exitRequested);

        AdManager.hideExitAd();
        AdManager.createExitGameDialog().requestClose();
        assertFalse(AdConfig.adView.isShowing());
    }

    @Test
    public void rewardVideoStringsAndEventsReachTheSetProvider() {
        p.strings.put("sku", "paid");
        Object[] got = new Object[2];
        AdManager.showRewardVideo("fb", v -> got[0] = v);
        AdManager.requestString("sku", v -> got[1] = v);
        assertEquals(Arrays.asList(false, "paid"), Arrays.asList(got));

        AdManager.sendRetryLevel(3);
        AdManager.sendUseItem(5);
        AdManager.onLevelStart();
        AdManager.sendChargeDone("Home", 2);
        // Event names are a fixed prefix with the number appended directly.
        assertEquals(Arrays.asList("retryLevel3", "useItem5", "levelStart", "chargeDoneId2"), p.calls);
    }
}
