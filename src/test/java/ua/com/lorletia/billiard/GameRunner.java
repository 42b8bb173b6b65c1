package ua.com.lorletia.billiard;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;

import ua.com.lorletia.billiard.model.Desk;
import ua.com.lorletia.billiard.model.ObjectCreator;
import ua.com.lorletia.billiard.model.ObjectData;
import ua.com.lorletia.billiard.model.ai.AI;

/**
 * Test helper: runs the game in its real 800x480 window (under Xvfb) with its Preferences in
 * target/, and lets a test act on the render thread, touch the stage and wait for the game.
 */
class GameRunner {
    private static PoolGame game;

    /**
     * Starts the game. The first start opens the window; a later one stops the game's timer tasks
     * and creates a new game in the same window, as the next process of the game would.
     */
    static void start() throws InterruptedException {
        restart(false);
    }

    /** Starts with no game in progress. */
    static void startFresh() throws InterruptedException {
        restart(true);
    }

    private static void restart(boolean fresh) throws InterruptedException {
        if (game == null) {
            new File("target/test-prefs/ua.com.lorletia.billiard").delete();
            launch();
            return;
        }
        // timer tasks posted before the clear still run ahead of the new game, on the old one
        run(() -> Timer.instance().clear());
        run(() -> {
            if (fresh) {
                game.sets().finishGame();
            }
            // a pooled Timer.Task posts to the app it was made in
            for (String task : new String[] {"BeatTask", "ComputerFindTask", "ComputerTurnTask"}) {
                try {
                    Pools.get(Class.forName("ua.com.lorletia.billiard.model.task." + task)).clear();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            game = new PoolGame();
            game.create();
        });
    }

    private static void launch() throws InterruptedException {
        final CountDownLatch created = new CountDownLatch(1);
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        config.setResizable(false);
        config.setPreferencesConfig(new File("target/test-prefs").getAbsolutePath(), FileType.Absolute);
        Thread thread = new Thread(() -> new Lwjgl3Application(new ApplicationAdapter() {
            @Override
            public void create() {
                game = new PoolGame();
                game.create();
                created.countDown();
            }

            @Override
            public void render() {
                game.render();
            }
        }, config));
        thread.setDaemon(true);
        thread.start();
        assertTrue("game started", created.await(30, TimeUnit.SECONDS));
    }

    static <T> T call(Callable<T> action) {
        FutureTask<T> task = new FutureTask<T>(action);
        Gdx.app.postRunnable(task);
        try {
            return task.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void run(Runnable action) {
        call(() -> {
            action.run();
            return null;
        });
    }

    static void await(String what, Callable<Boolean> condition, float seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!call(condition)) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** What the New game button does; the button itself is covered while a round runs. */
    static void newGame() {
        run(() -> PoolGame.getInstance().startNewGame());
    }

    /**
     * Plays out one shot's result as the contact listener reports it: the first touch, then the
     * balls that drop into the given pocket. The physics task takes them off, and the round ends as
     * the desk ends it when all balls stop.
     */
    static void shot(AI.TouchState firstTouch, int pocket, int... fallen) throws InterruptedException {
        run(() -> {
            desk().getAI().startTurn();
            desk().setTouchState(firstTouch);
            for (int number : fallen) {
                ((ObjectData) ball(number).getUserData()).fallenHole = pocket;
                desk().removeBall(ball(number));
            }
            desk().setNeedShowBeatline(false);
        });
        await("balls taken off", () -> {
            for (int number : fallen) {
                if (ball(number) != null) {
                    return false;
                }
            }
            return true;
        }, 5);
        run(() -> desk().endRound());
    }

    /** A new game on its second shot: the player with the given group, the given side to shoot. */
    static void laterShot(int playerGroup, boolean playerTurn) {
        newGame();
        run(() -> {
            desk().getAI().load(1, playerGroup, true);
            desk().getAI().setPlayerTurn(playerTurn);
        });
    }

    /**
     * A later shot with the player on the filled balls, where the side to shoot has only the black
     * ball left, called for pocket 2.
     */
    static void blackBallLeft(boolean playerTurn) {
        laterShot(ObjectData.FILLED_BALL, playerTurn);
        run(() -> {
            if (playerTurn) {
                takeOff(1, 2, 3, 4, 5, 6, 7);
            } else {
                takeOff(9, 10, 11, 12, 13, 14, 15);
            }
            desk().getAI().setPlayerTurn(playerTurn);
            desk().setHoleForBlackBall(2);
        });
    }

    /** Takes balls off the table, for a table later in the game. */
    static void takeOff(int... numbers) {
        for (int number : numbers) {
            Body body = ball(number);
            desk().getWorld().destroyBody(body);
            desk().getBalls().removeValue(body, true);
        }
    }

    /** The shown popup's title region, null while no popup is shown. */
    static String popupTitle() {
        Actor popup = (Actor) field(screen(), "popupScreen");
        return popup.hasParent() ? ((AtlasRegion) field(popup, "titleRegion")).name : null;
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static GameScreen screen() {
        return (GameScreen) game.getScreen();
    }

    static Desk desk() {
        return (Desk) field(screen(), "desk");
    }

    static Body ball(int number) {
        for (Body body : desk().getBalls()) {
            if (((ObjectData) body.getUserData()).number == number) {
                return body;
            }
        }
        return null;
    }

    /** Moves a ball to a point in design units, as ObjectCreator places balls. */
    static void place(Body ball, float x, float y) {
        PoolGame game = PoolGame.getInstance();
        ball.setTransform((game.convertToGameScreen(x) + ObjectCreator.DX) * Desk.SCREEN_TO_WORLD,
                (game.convertToGameScreen(y) + ObjectCreator.DY) * Desk.SCREEN_TO_WORLD, 0);
    }

    static float screenX(Body ball) {
        return ball.getWorldCenter().x * Desk.WORLD_TO_SCREEN;
    }

    static float screenY(Body ball) {
        return ball.getWorldCenter().y * Desk.WORLD_TO_SCREEN;
    }

    // input in window pixels with y up, as the game draws; the stage takes y down
    static void touchDown(float x, float y) {
        Gdx.input.getInputProcessor().touchDown((int) x, (int) (Gdx.graphics.getHeight() - y), 0, Buttons.LEFT);
    }

    static void touchDragged(float x, float y) {
        Gdx.input.getInputProcessor().touchDragged((int) x, (int) (Gdx.graphics.getHeight() - y), 0);
    }

    static void touchUp(float x, float y) {
        Gdx.input.getInputProcessor().touchUp((int) x, (int) (Gdx.graphics.getHeight() - y), 0, Buttons.LEFT);
    }

    static void click(float x, float y) {
        touchDown(x, y);
        touchUp(x, y);
    }
}
