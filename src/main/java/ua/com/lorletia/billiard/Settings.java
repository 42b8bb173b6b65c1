/*
 * Saves and restores the game through libGDX Preferences, keeping the GameState as JSON under one
 * key and the started flag under another. Every write flushes at once, so a save persists even if
 * the process ends right after it.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import ua.com.lorletia.billiard.model.GameState;

/**
 * Settings kept in libGDX Preferences: the saved game and whether a game is in progress.
 */
public class Settings {
    private static final String GAME_STARTED = "gameStarted";
    private static final String GAME_STATE = "gameState";

    private Preferences preferences = Gdx.app.getPreferences("ua.com.lorletia.billiard");
    private Json json = new Json();

    public void saveGame(GameState state) {
        preferences.putString(GAME_STATE, json.toJson(state));
        preferences.flush();
    }

    public GameState loadGame() {
        return json.fromJson(GameState.class, preferences.getString(GAME_STATE));
    }

    public void startGame() {
        preferences.putBoolean(GAME_STARTED, true);
        preferences.flush();
    }

    public void finishGame() {
        preferences.putBoolean(GAME_STARTED, false);
        preferences.flush();
    }

    public boolean isGameStarted() {
        // An absent key reads as false, so on a first run PoolGame racks a new game.
        return preferences.getBoolean(GAME_STARTED);
    }
}
