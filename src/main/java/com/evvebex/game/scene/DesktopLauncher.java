/*
 * Configures a desktop LWJGL3 window and hands a new MainGame to the backend, which then runs its
 * lifecycle.
 */
package com.evvebex.game.scene;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a portrait desktop window.
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Candy Match");
        // 405 by 720 is a 9:16 portrait ratio.
        config.setWindowedMode(405, 720);
        new Lwjgl3Application(new MainGame(), config);
    }
}
