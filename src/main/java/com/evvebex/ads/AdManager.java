/*
 * Routes every ad, remote-string and analytics request through one static AdProvider, with the
 * static methods here delegating to whichever provider was set or to the built-in fallback.
 * Scheduling goes through runDelayedAd, which puts a hidden Actor on the game stage so that a
 * DelayedAdAction runs after a delay. AdConfig.adView is hidden and restored around the exit
 * dialog. Remote flags come from AdRemoteConfig preferences and are combined with the provider's
 * enabled state. A separate instance side, built with create(Context), answers screen and
 * action-bar size queries from Android resources.
 */
package com.evvebex.ads;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.v4.content.res.ConfigurationHelper;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdRemoteConfig;
import com.evvebex.popup.ExitGameDialog;
import com.facebook.ads.R;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.core.GameStage;
import p.sunmes.les.util.TextUtil;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AdManager {
    /**
     * Shared by every static method; it stays null until setAdProvider is called or getAdProvider
     * fills in the fallback, and it is read and written without synchronization.
     */
    private static AdProvider adProvider;

    /**
     * Lazily builds a fallback provider when none was set. It keeps ads off, grants the video reward at
     * once, echoes the key for remote strings and always reports ready. Passing null to
     * setAdProvider brings this default back on the next call.
     */
    public static AdProvider getAdProvider() {
        if(adProvider==null) {    //default adProvider
            adProvider = new AdProvider() {
                @Override
                public boolean isEnabled() { return false; }

                @Override
                public void showRewardVideo(Callback<Boolean> callback) {
                    callback.call(true);
                }

                @Override
                public void requestString(String key, Callback<String> callback) {
                    callback.call(key);
                }

                @Override
                public String[] getTestDevices() {
                    return new String[]{"", "", "", ""
                            ,"", "", "", ""
                            ,"", "", "", ""
                            ,"", "", "", ""
                            ,"", "", "", ""
                            ,"",""
                    };
                }

                @Override
                public boolean isAdsDisabled() {
                    return false;
                }

                @Override
                public void hideBanner() {

                }

                @Override
                public void showBanner() {

                }

                @Override
                public void showInterstitial(VoidCallback action) {

                }

                @Override
                public boolean isInterstitialLoaded() {
                    return false;
                }

                @Override
                public void reportEvent(String event) {

                }

                @Override
                public boolean isReady() {
                    return true;
                }
            };
        }
        return adProvider;
    }

    public static void setAdProvider(AdProvider adProvider) {
        AdManager.adProvider = adProvider;
    }

    public static boolean isAdReady() {
        return getAdProvider().isReady();
    }

    public static boolean canShowInterstitial() {
        // Needs the provider enabled and ads not disabled, then either a loaded provider
        // interstitial or the remote in-game full-ad flag; the flag case lets DelayedAdAction show
        // its own InterstitialAd instead. With the fallback provider isEnabled is false, so this
        // always returns false there.
        return getAdProvider().isEnabled() && !isAdsDisabled() && (getAdProvider().isInterstitialLoaded() || isInGameFullAdEnabled());
    }

    public static boolean isAdsDisabled() {
        return getAdProvider().isAdsDisabled();
    }

    public static void hideBanner() {
        getAdProvider().hideBanner();
    }

    public static void showRewardVideo(String placement, Callback<Boolean> callback) {
        getAdProvider().showRewardVideo(callback);
    }

    public static void showBanner() {
        getAdProvider().showBanner();
    }

    public static String[] getTestDevices() {
        return getAdProvider().getTestDevices();
    }

    private static void reportEvent(String screen, String event) {
        getAdProvider().reportEvent(event);
    }

    public static void requestString(String key, Callback<String> callback) {
        getAdProvider().requestString(key, callback);
    }

    public static void sendRetryLevel(int level) {
        reportEvent("GameLayer", TextUtil.format("retryLevel%d", level));
    }

    public static void sendUseItem(int itemId) {
        reportEvent("GameLayer", TextUtil.format("useItem%d", itemId));
    }

    public static void onLevelStart() {
        reportEvent("GameLayer", "levelStart");
    }

    public static void sendChargeDone(String chargePoint, int amount) {
        reportEvent(chargePoint, TextUtil.format("chargeDoneId%d", amount));
    }

    public static void runDelayedAd(float delay, String placement, VoidCallback action) {
        // When ads are disabled the action runs at once and synchronously, with no delay, so
        // callers get their callback either way.
        if(getAdProvider().isAdsDisabled()) {
            if(action != null) action.call();
        } else {
            // The Actor only carries the action sequence: once on GameStage.root it is updated as
            // the stage acts, waits delay seconds, runs DelayedAdAction, then removes itself from
            // the stage.
            Actor actor = new Actor();
            actor.addAction( Actions.sequence(
                    Actions.delay(delay),
                    new DelayedAdAction(action, placement),
                    Actions.removeActor()
            ) );
            GameStage.root.addActor(actor);
        }
    }

    public static void initAds() {
        // Remote config is loaded before it is refreshed, and the banner is hidden last.
        AdRemoteConfig.load();
        AdRemoteConfig.refresh();

        hideBanner();
    }

    public static void openMoreGames() {
        Application.ApplicationType type = Gdx.app.getType();
        if(type == Application.ApplicationType.Android) {
            Gdx.net.openURI(AdConfig.moreGamesUrl);
        } else {
            Gdx.net.openURI(AdConfig.moreGamesUrl);
        }
    }

    public static boolean isInGameIconAdEnabled() {
        // The remote flag is read as a string that defaults to true; only the exact value true
        // enables it, so false or TRUE both turn it off. The provider must also be enabled.
        return "true".equals( AdRemoteConfig.getPreferences().getString("showInGameIconAd", "true") ) && getAdProvider().isEnabled();
    }

    /**
     * Same rule as the icon flag, read from the showInGameFullAd key.
     */
    public static boolean isInGameFullAdEnabled() {
        return "true".equals( AdRemoteConfig.getPreferences().getString("showInGameFullAd", "true") ) && getAdProvider().isEnabled();
    }

    public static ExitGameDialog createExitGameDialog() {
        // The dialog is already attached to the stage root when it is returned.
        ExitGameDialog dialog = new ExitGameDialog("ExitGame");
        GameStage.root.addActor(dialog);
        // The view's visibility is captured first, so the close callback shows it again only if it
        // was showing before; a view that was hidden stays hidden.
        boolean wasShown = AdConfig.adView.isShowing();
        if(wasShown) AdConfig.adView.hide();
        dialog.setCloseCallback(new Callback() {
            @Override
            public void call(Object obj) {
                if(wasShown) AdConfig.adView.show();
            }
        });
        return dialog;
    }

    public static void showExitAd() {
        // Shows the view only when ads are not disabled, while hideExitAd hides it
        // unconditionally.
        if(!isAdsDisabled()) AdConfig.adView.show();
    }

    public static void hideExitAd() {
        AdConfig.adView.hide();
    }





    /**
     * Instance side of the class: these methods need a Context and do not use the static provider.
     */
    public static AdManager create(Context ctx) {
        return new AdManager(ctx);
    }

    private Context context;
    private AdManager(Context context) {
        this.context = context;
    }

    /**
     * Maps the current dp configuration to a class from 2 to 5. A 411x731 dp phone passes the
     * first test, then width >= 360 gives 3; a 320x480 dp screen gives 2; a 540 dp wide one fails
     * width < 500 and gives 4; a smallest width or width above 600 gives 5.
     */
    public int getScreenSizeClass() {
        Resources res = context.getResources();
        int width = ConfigurationHelper.getScreenWidthDp(res);
        int height = ConfigurationHelper.getScreenHeightDp(res);
        if (ConfigurationHelper.getSmallestScreenWidthDp(res) <= 600 && width <= 600 &&
                (width <= 960 || height <= 720) && (width <= 720 || height <= 960)) {
            return width < 500 &&
                    (width <= 640 || height <= 480) && (width <= 480 ||
                    height <= 640) ?
                    width >= 360 ? 3 : 2 : 4;
        }
        return 5;
    }

    /**
     * True on KitKat and later whatever the hardware keys; on older versions true only when the
     * device has no permanent menu key.
     */
    public boolean hasSoftKeys() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ||
                !ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(context));
    }

    public int getHalfScreenWidth() {
        // Integer division, so an odd width rounds down: 1081 px gives 540.
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean embedsTabs() {
        return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public int getActionBarHeight() {
        // Reads the ActionBar attributes of the theme's actionBarStyle; the layout height falls
        // back to 0 when the style does not set it.
        TypedArray styleAttrs = context.obtainStyledAttributes(null, android.support.v7.appcompat.R.styleable.ActionBar,
                R.attr.actionBarStyle, 0);
        int headerHeight = styleAttrs.getLayoutDimension(android.support.v7.appcompat.R.styleable.ActionBar_height, 0);
        final Resources res = context.getResources();
        // Without embedded tabs the height is capped at the stacked maximum, e.g. a 56 px style
        // height under a 48 px cap becomes 48.
        if (!embedsTabs()) {
            headerHeight = Math.min(headerHeight,
                    res.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        // Recycled only after the last read, because a recycled TypedArray must not be read again.
        styleAttrs.recycle();
        return headerHeight;
    }

    public boolean targetsOldSdk() {
        // API level 14 is Android 4.0, Ice Cream Sandwich.
        return context.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getStackedTabMaxWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
    }


}
