/*
 * Starts the game in a fixed 800 by 480 window titled Pool. Resizing is off because PoolGame works
 * out its scaled layout only once, when it is created.
 */
package com.dalritra.pool;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import ua.com.lorletia.billiard.PoolGame;

/**
 * Desktop start: opens the 800x480 game window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Pool");
        config.setWindowedMode(800, 480);
        config.setResizable(false);
        new Lwjgl3Application(new PoolGame(), config);
    }
}
