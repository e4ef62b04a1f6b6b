package com.evvebex.oldad;

/**
 * Ad settings shared by the screens: the page "More games" opens, the banner view and the
 * listener told about the home interstitial.
 */
public final class AdConfig {

    public static String moreGamesUrl = "https://example.com/more-games";

    public static BannerView adView = new BannerView();

    public static AdListener listener = new AdListener();
}
