/*
 * Holds the game's shared resources: one texture atlas, five named sounds, the Settings store and
 * the single GameScreen. Other classes reach them through a static instance that the constructor
 * sets. create first derives the scaled design area, then loads the assets, then builds the screen
 * and either resumes the saved game or racks a new one. The remaining public methods forward to
 * the game screen, so actors and model classes can drive it without holding a reference. Sizes
 * given in design units become window pixels through convertToGameScreen.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The game: holds the atlas, the sounds, the settings and the game screen. The design area of
 * GameScreen.BASE_W x BASE_H is scaled to the largest area of that shape that fits the window and
 * centred in it.
 */
public class PoolGame extends Game {
    private static final String[] SOUNDS = {"click", "knock", "pocket", "strike", "finish"};
    /**
     * Each constructor call overwrites this, so the PoolGame built last wins, and getInstance
     * returns null until one is built.
     */
    private static PoolGame instance;

    private float gameWidth;
    private float gameHeight;
    private float gameDx;
    private float gameDy;
    private TextureAtlas atlas;
    private ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
    private Settings settings;
    private GameScreen gameScreen;

    public PoolGame() {
        instance = this;
    }

    public static PoolGame getInstance() {
        return instance;
    }

    @Override
    public void create() {
        // must be ready before GameScreen and ObjectCreator load, their statics read it
        float scale = Math.min(Gdx.graphics.getWidth() / GameScreen.BASE_W, Gdx.graphics.getHeight() / GameScreen.BASE_H);
        gameWidth = GameScreen.BASE_W * scale;
        gameHeight = GameScreen.BASE_H * scale;
        gameDx = (Gdx.graphics.getWidth() - gameWidth) / 2;
        gameDy = (Gdx.graphics.getHeight() - gameHeight) / 2;

        atlas = new TextureAtlas("pool.atlas");
        for (String name : SOUNDS) {
            // Each sound is loaded from sounds/<name>.wav under the same name. playSound therefore
            // knows only the names in SOUNDS; for any other name the map gives null and the play
            // call throws.
            sounds.put(name, Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav")));
        }
        settings = new Settings();

        gameScreen = new GameScreen(new SpriteBatch());
        // setScreen runs show, which hands input to the stage before any game state is set up.
        setScreen(gameScreen);
        // The state is cleared before either branch. The stored started flag then chooses between
        // resuming the saved game and racking a new one.
        gameScreen.clearGameState();
        if (settings.isGameStarted()) {
            gameScreen.loadSavedGame();
        } else {
            gameScreen.startNewGame();
        }
    }

    public TextureRegion getRegion(String name) {
        return atlas.findRegion(name);
    }

    public void playSound(String name) {
        sounds.get(name).play();
    }

    public Settings sets() {
        return settings;
    }

    public float getGameWidth() {
        return gameWidth;
    }

    public float getGameHeight() {
        return gameHeight;
    }

    public float getGameDx() {
        return gameDx;
    }

    public float getGameDy() {
        return gameDy;
    }

    public float convertToGameScreen(float value) {
        // Multiplies a design-unit length by gameWidth / BASE_W to get window pixels.
        // unconvertFromGameScreen below divides by the same factor, and the height uses it too
        // because gameHeight keeps the design area's shape.
        return value * gameWidth / GameScreen.BASE_W;
    }

    public float unconvertFromGameScreen(float value) {
        return value * GameScreen.BASE_W / gameWidth;
    }

    public void startNewGame() {
        // The order is: clear the table, mark in the preferences that no game is in progress, then
        // rack the new game.
        gameScreen.clearGameState();
        settings.finishGame();
        gameScreen.startNewGame();
    }

    public boolean computerPlayNow() {
        return gameScreen.computerPlayNow();
    }

    public void setHoleForBlackBall(int number) {
        gameScreen.setHoleForBlackBall(number);
    }

    public void showPopupScreen(int mode) {
        gameScreen.showPopupScreen(mode);
    }

    public void fadeBall(Body ball) {
        gameScreen.fadeBall(ball);
    }

    public void showBlackHoleChooser() {
        gameScreen.showBlackHoleChooser();
    }

    public void visualizeHoleNumber(int number) {
        gameScreen.visualizeHoleNumber(number);
    }

    public void addBallToPlayerCollector(int ballNumber) {
        gameScreen.addBallToPlayerCollector(ballNumber);
    }

    public void addBallToComputerCollector(int ballNumber) {
        gameScreen.addBallToComputerCollector(ballNumber);
    }

    public IntArray getPlayerBalls() {
        return gameScreen.getPlayerBalls();
    }

    public IntArray getComputerBalls() {
        return gameScreen.getComputerBalls();
    }
}
