package com.evvebex.oldad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.evvebex.ads.AdManager;

import p.sunmes.les.callback.Callback;

/**
 * Stand-in for the remote ad switches: the values live in libGDX Preferences. refresh asks the ad
 * provider for each switch and stores only a "true" or "false" answer; it reaches no server.
 */
public final class AdRemoteConfig {

    private static final String[] KEYS = {"showInGameIconAd", "showInGameFullAd"};

    private static Preferences preferences;

    public static void load() {
        preferences = Gdx.app.getPreferences("AdRemoteConfig");
    }

    public static void refresh() {
        for (final String key : KEYS) {
            AdManager.requestString(key, new Callback<String>() {
                @Override
                public void call(String value) {
                    if ("true".equals(value) || "false".equals(value)) {
                        getPreferences().putString(key, value);
                        getPreferences().flush();
                    }
                }
            });
        }
    }

    public static Preferences getPreferences() {
        if (preferences == null) {
            load();
        }
        return preferences;
    }
}
