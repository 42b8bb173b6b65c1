/*
 * Checks the game's jobs end to end in a real window. Each test drives the stage with touches at
 * window pixel positions through GameRunner, which runs code on the render thread and waits for
 * conditions. Assertions then read the Desk, the AI and the popup, some of them by reflection. The
 * window opens once, and every test begins with newGame, laterShot, blackBallLeft or a restart,
 * because the game carries over from the test before. shot plays out a shot's result, its first
 * touch and fallen balls, without striking.
 */
package ua.com.lorletia.billiard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.com.lorletia.billiard.GameRunner.await;
import static ua.com.lorletia.billiard.GameRunner.ball;
import static ua.com.lorletia.billiard.GameRunner.blackBallLeft;
import static ua.com.lorletia.billiard.GameRunner.call;
import static ua.com.lorletia.billiard.GameRunner.click;
import static ua.com.lorletia.billiard.GameRunner.desk;
import static ua.com.lorletia.billiard.GameRunner.field;
import static ua.com.lorletia.billiard.GameRunner.laterShot;
import static ua.com.lorletia.billiard.GameRunner.newGame;
import static ua.com.lorletia.billiard.GameRunner.place;
import static ua.com.lorletia.billiard.GameRunner.popupTitle;
import static ua.com.lorletia.billiard.GameRunner.run;
import static ua.com.lorletia.billiard.GameRunner.screen;
import static ua.com.lorletia.billiard.GameRunner.screenX;
import static ua.com.lorletia.billiard.GameRunner.screenY;
import static ua.com.lorletia.billiard.GameRunner.shot;
import static ua.com.lorletia.billiard.GameRunner.takeOff;
import static ua.com.lorletia.billiard.GameRunner.touchDown;
import static ua.com.lorletia.billiard.GameRunner.touchDragged;
import static ua.com.lorletia.billiard.GameRunner.touchUp;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntArray;

import ua.com.lorletia.billiard.model.Desk;
import ua.com.lorletia.billiard.model.ObjectCreator;
import ua.com.lorletia.billiard.model.ObjectData;
import ua.com.lorletia.billiard.model.ai.AI;

/**
 * One test a job of the game, played in its window through the stage's input where a player
 * would touch. Bottom bar: New game at x 70, Power from x 188 to 612, Strike at x 726.
 */
public class GameJobsTest {

    @BeforeClass
    public static void startGame() throws InterruptedException {
        // Opening the window here lets every test post runnables to Gdx.app; later starts reuse
        // this window.
        GameRunner.startFresh();
    }

    @Test
    public void startOpensTheRackedTableWithTheAimAtABall() throws InterruptedException {
        // Starting fresh again checks the rack and the aim on a newly created game, not on one
        // left behind by an earlier test.
        GameRunner.startFresh();
        run(() -> {
            assertEquals(800, Gdx.graphics.getWidth());
            assertEquals(480, Gdx.graphics.getHeight());
            assertEquals(16, desk().getBalls().size);
            // Positions are the ball's world centre times Desk.WORLD_TO_SCREEN, in window pixels
            // with y up.
            assertEquals(225, screenX(desk().getBeatBall()), 0.01f);
            assertEquals(264, screenY(desk().getBeatBall()), 0.01f);
            // the 8 in the middle of the third row
            assertEquals(570 + 18 * 2.1f, screenX(ball(8)), 0.01f);
            assertEquals(264, screenY(ball(8)), 0.01f);
        });
        // The aim appears only after the game creates it, so it is awaited rather than asserted at
        // once.
        await("the aim at a ball", () -> desk().beatBallCollideWithAnotherBall, 2);
    }

    @Test
    public void touchingAndDraggingOnTheTableTurnsTheAim() throws InterruptedException {
        newGame();
        // The bodies are fetched on the render thread, and the later lambdas compare them by
        // identity.
        Body[] targets = call(() -> new Body[] {ball(1), ball(2)});
        run(() -> {
            place(targets[0], 400, 380);
            place(targets[1], 400, 150);
            // the random aim may be at ball 1 already
            desk().ballBodyToCollide = null;
            touchDown(400, 380);
        });
        await("the aim at the touched ball", () -> desk().ballBodyToCollide == targets[0], 2);
        run(() -> {
            Desk desk = desk();
            assertTrue(desk.beatBallCollideWithAnotherBall);
            // the ghost ball stands against the struck ball, and the green line leads on through it
            Vector2 ghost = new Vector2(desk.ballDrawX, desk.ballDrawY);
            Vector2 struck = new Vector2(screenX(targets[0]), screenY(targets[0]));
            // The ghost ball touches the struck ball, so their centres should be two ball radii
            // apart, give or take 1.5 pixels.
            assertEquals(2 * ObjectCreator.BALL_RADIUS, ghost.dst(struck), 1.5f);
            float toStruck = struck.cpy().sub(ghost).angleRad();
            // The line from the ghost ball to ballOutPoint should point the same way as the line
            // from the ghost ball to the struck ball, within 0.1 radians.
            assertEquals(toStruck, desk.ballOutPoint.cpy().sub(ghost).angleRad(), 0.1f);
            touchDragged(400, 150);
            touchUp(400, 150);
        });
        // Dragging to ball 2 and lifting should move the aim to it.
        await("the aim follows the drag", () -> desk().ballBodyToCollide == targets[1], 2);
    }

    @Test
    public void powerSetsTheDeflectionLinesAndTheStrike() throws InterruptedException {
        newGame();
        Power power = call(() -> (Power) field(screen(), "power"));
        run(() -> {
            // x 188 is the bar's left edge, so power starts at 0 before the popup opens.
            click(188, 25);
            PoolGame.getInstance().showPopupScreen(1);
        });
        // x 506 is 188 + 0.75 * 424, which would set power 75 if the bar received the touch. The
        // popup covers the bar, so the value has to stay 0.
        run(() -> click(506, 25));
        assertEquals("untouchable under the popup", 0, power.getValue(), 0.01f);

        newGame();
        run(() -> {
            // Touching down at 400 sets power (400 - 188) / 424 * 100 = 50, and the drag to 506
            // raises it to 75.
            touchDown(400, 25);
            touchDragged(506, 25);
            touchUp(506, 25);
        });
        assertEquals(75, power.getValue(), 0.01f);
        // the deflection lines are 800 * (75 + 100) / 2000 long
        await("deflection lines of power 75",
                () -> Math.abs(desk().ballOutPoint.dst(desk().ballDrawX, desk().ballDrawY) - 70) < 0.1f, 2);
        run(() -> {
            // The strike takes effect during the click, so the momentum is read in the same
            // runnable: 600 * (0.1 + 0.75) = 510, within 0.5.
            click(726, 25);
            Body cueBall = desk().getBeatBall();
            assertEquals(600 * (0.1f + 0.75f), cueBall.getLinearVelocity().len() * cueBall.getMass(), 0.5f);
        });
    }

    @Test
    public void strikeShootsAlongTheAimAndPotsIntoTheShootersRow() throws InterruptedException {
        newGame();
        Actor disableControl = call(() -> (Actor) field(screen(), "disableControl"));
        run(() -> {
            // The cue ball sits 100 units straight above ball 3. Clicking on ball 3 aims straight
            // down, and x 294 sets power (294 - 188) / 424 * 100 = 25.
            place(desk().getBeatBall(), 396, 230);
            place(ball(3), 396, 130);
            click(396, 130);
            click(294, 25);
        });
        run(() -> {
            click(726, 25);
            // 270 degrees points straight down with y up, toward ball 3.
            assertEquals(270, desk().getBeatBall().getLinearVelocity().angleDeg(), 0.5f);
        });
        await("the controls covered while balls roll", () -> disableControl.isVisible(), 2);
        // The rolling can last a while, so the limit is 30 seconds.
        await("balls at rest", () -> !desk().isRoundRunning(), 30);
        run(() -> {
            // Ball 3 must be off the table and counted only in the player's row.
            assertNull(ball(3));
            assertEquals(IntArray.with(3), PoolGame.getInstance().getPlayerBalls());
            assertEquals(0, PoolGame.getInstance().getComputerBalls().size);
        });
    }

    @Test
    public void computerShootsByItselfAndTheTurnComesBack() throws InterruptedException {
        newGame();
        Actor disableControl = call(() -> (Actor) field(screen(), "disableControl"));
        // the softest shot at the far cushion, away from the balls
        run(() -> {
            click(188, 25);
            click(225, 400);
        });
        run(() -> click(726, 25));
        await("the computer's turn, the controls covered",
                () -> !desk().getAI().isPlayerTurn() && disableControl.isVisible(), 30);
        run(() -> {
            // A strike click during the computer's turn must leave the turn counter at 1.
            click(726, 25);
            assertEquals("the player can't strike", 1, desk().getAI().getCurrentTurn());
        });
        // A counter of 2 or more means the computer has shot.
        await("the computer's shot", () -> desk().getAI().getCurrentTurn() >= 2, 30);
        // The check passes either when the turn comes back to the player with the balls at rest or
        // when a popup shows the game has ended.
        await("the player's turn, or the game's end",
                () -> desk().getAI().isPlayerTurn() && !desk().isRoundRunning() || popupTitle() != null, 120);
    }

    @Test
    public void cueBallInHandIsDraggedToAFreeSpot() throws InterruptedException {
        // The player holds the filled group, and the computer is to shoot.
        laterShot(ObjectData.FILLED_BALL, false);
        // the computer's cue ball drops
        shot(AI.TouchState.HOLE, 1, 0);
        run(() -> {
            Body cueBall = desk().getBeatBall();
            assertTrue(desk().getAI().isPlayerTurn());
            // After the computer's cue ball falls, the player has it in hand, and it lies more
            // than two radii from every other ball.
            assertTrue(desk().isBeatBallDragging());
            for (Body body : desk().getBalls()) {
                if (body != cueBall) {
                    assertTrue("a free spot", cueBall.getWorldCenter().dst(body.getWorldCenter())
                            * Desk.WORLD_TO_SCREEN > 2 * ObjectCreator.BALL_RADIUS);
                }
            }
            // Dragging the cue ball onto ball 5 leaves it on a taken spot.
            Body taken = ball(5);
            touchDown(screenX(cueBall), screenY(cueBall));
            touchDragged(screenX(taken), screenY(taken));
            touchUp(screenX(taken), screenY(taken));
            assertFalse("grey arrows", desk().canBeatBallBeAtTouchedPlace());
            // from a taken spot a touch away moves the ball, from a free one it ends the placement
            click(300, 200);
            assertTrue(desk().isBeatBallDragging());
            click(300, 350);
            assertFalse(desk().isBeatBallDragging());
            // The ball stays where the first click put it, at 300, 200, because the second click
            // only ended the placement.
            assertEquals(300, screenX(cueBall), 0.5f);
            assertEquals(200, screenY(cueBall), 0.5f);
        });
    }

    @Test
    public void blackBallsPocketIsCalledOnTheChooser() throws InterruptedException {
        // It is the player's turn with only the 8 left in the player's group, so the pocket
        // chooser is open.
        blackBallLeft(true);
        Actor chooser = call(() -> (Actor) field(screen(), "blackHoleChooser"));
        run(() -> {
            assertTrue(chooser.hasParent());
            // the marker of pocket 3, the top right one
            click(750, 430);
            assertEquals(3, desk().getHoleForBlackBall());
        });
        // The chooser closes only after the click is handled, so its closing is awaited.
        await("the chooser closes", () -> !chooser.hasParent(), 2);
        run(() -> {
            // Removing the computer's group and passing it the turn makes the chooser open again,
            // this time for the computer.
            takeOff(9, 10, 11, 12, 13, 14, 15);
            desk().getAI().setPlayerTurn(false);
            assertTrue(chooser.hasParent());
        });
        run(() -> {
            click(50, 98);
            // The player's touch on a marker must not change the computer's called pocket, while
            // visualizeHoleNumber still sets it directly.
            assertEquals("the player can't call for the computer", 3, desk().getHoleForBlackBall());
            PoolGame.getInstance().visualizeHoleNumber(5);
            assertEquals(5, desk().getHoleForBlackBall());
        });
    }

    @Test
    public void blackBallInTheCalledPocketWinsAndClearsTheTable() throws InterruptedException {
        blackBallLeft(true);
        // The 8 drops into pocket 2, the pocket blackBallLeft called, after the shot's first touch
        // on the 8.
        shot(AI.TouchState.BLACK_BALL, 2, 8);
        run(() -> {
            // A win shows the win title, empties the table and clears the started flag.
            assertEquals("win-title", popupTitle());
            assertEquals(0, desk().getBalls().size);
            assertFalse(PoolGame.getInstance().sets().isGameStarted());
        });
    }

    @Test
    public void newGameClearsTheTableBothRowsAndThePopup() throws InterruptedException {
        // a game whose first turn has ended is no longer in progress once New game is pressed
        newGame();
        // The break: the first touch is a filled ball, and ball 3 falls into pocket 5.
        shot(AI.TouchState.FILLED_BALL, 5, 3);
        run(() -> click(70, 25));
        // Pressing the New game button at x 70 leaves the stored flag unset.
        assertFalse(call(() -> PoolGame.getInstance().sets().isGameStarted()));

        laterShot(ObjectData.FILLED_BALL, false);
        // the computer pots the player's ball, then the player the black ball too early
        shot(AI.TouchState.STRIPPED_BALL, 5, 3);
        // The 8 falls while the player's filled balls remain, so the player loses.
        shot(AI.TouchState.FILLED_BALL, 2, 8);
        assertEquals("lose-title", call(() -> popupTitle()));
        // New game is pressed through its button while the popup is showing, because the popup
        // leaves the bottom bar uncovered.
        run(() -> click(70, 25));
        run(() -> {
            // After the reset, all 16 balls are back on the table, with the 8 at 264, both rows
            // are empty, and it is the player's turn 0 with group -1.
            assertNull(popupTitle());
            assertEquals(0, PoolGame.getInstance().getPlayerBalls().size);
            assertEquals(0, PoolGame.getInstance().getComputerBalls().size);
            assertEquals(16, desk().getBalls().size);
            assertEquals(264, screenY(ball(8)), 0.01f);
            assertTrue(desk().getAI().isPlayerTurn());
            assertEquals(0, desk().getAI().getCurrentTurn());
            assertEquals(-1, desk().getAI().getPlayerBalls());
        });
    }

    @Test
    public void gameIsSavedAfterEveryShotAndResumedAtTheNextStart() throws InterruptedException {
        // a game left on the player's turn resumes with the aim shown
        newGame();
        shot(AI.TouchState.FILLED_BALL, 5, 3);
        // start builds a new PoolGame, and with the started flag set it loads the saved game.
        GameRunner.start();
        await("the aim at a ball", () -> desk().beatBallCollideWithAnotherBall, 2);

        // the player's cushion foul leaves the computer's turn, which resumes with the round
        // running until its shot
        shot(AI.TouchState.WALL, 0);
        GameRunner.start();
        // Until the computer's shot moves the counter to 3, every poll must find the round
        // running.
        await("the computer's shot", () -> {
            if (desk().getAI().getCurrentTurn() >= 3) {
                return true;
            }
            assertTrue("the round runs", desk().isRoundRunning());
            return false;
        }, 30);

        // the break pots 3, then 5 gives the player the filled balls, then the computer pots 12
        // with its cue ball, which leaves the cue ball in the player's hand
        GameRunner.startFresh();
        shot(AI.TouchState.FILLED_BALL, 5, 3);
        shot(AI.TouchState.FILLED_BALL, 5, 5);
        // The turn is handed to the computer by hand so that the next shot counts as the
        // computer's.
        run(() -> desk().getAI().setPlayerTurn(false));
        // Ball 12 and the cue ball, number 0, fall into pocket 4.
        shot(AI.TouchState.STRIPPED_BALL, 4, 12, 0);
        // The positions are recorded before the restart and compared within 1 pixel; NaN matches
        // NaN for balls off the table.
        float[] saved = call(() -> positions());
        GameRunner.start();
        run(() -> {
            assertArrayEquals(saved, positions(), 1);
            assertEquals(IntArray.with(3, 5), PoolGame.getInstance().getPlayerBalls());
            assertEquals(IntArray.with(12), PoolGame.getInstance().getComputerBalls());
            assertEquals(3, desk().getAI().getCurrentTurn());
            assertEquals(ObjectData.FILLED_BALL, desk().getAI().getPlayerBalls());
            assertTrue(desk().getAI().isPlayerTurn());
            assertTrue(desk().isBeatBallDragging());
        });

        // once a game has ended, the next start is a new game
        shot(AI.TouchState.FILLED_BALL, 2, 8);
        GameRunner.start();
        run(() -> {
            assertEquals(16, desk().getBalls().size);
            assertEquals(0, desk().getAI().getCurrentTurn());
        });
    }

    // screen x and y of balls 0 to 15, NaN for a ball off the table
    private static float[] positions() {
        // Two floats per ball, x then y, at index twice the ball's number.
        float[] result = new float[32];
        for (int number = 0; number < 16; number++) {
            Body body = ball(number);
            result[number * 2] = body == null ? Float.NaN : screenX(body);
            result[number * 2 + 1] = body == null ? Float.NaN : screenY(body);
        }
        return result;
    }
}
