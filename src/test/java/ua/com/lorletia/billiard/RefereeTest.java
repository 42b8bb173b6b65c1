package ua.com.lorletia.billiard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ua.com.lorletia.billiard.GameRunner.ball;
import static ua.com.lorletia.billiard.GameRunner.blackBallLeft;
import static ua.com.lorletia.billiard.GameRunner.desk;
import static ua.com.lorletia.billiard.GameRunner.laterShot;
import static ua.com.lorletia.billiard.GameRunner.newGame;
import static ua.com.lorletia.billiard.GameRunner.popupTitle;
import static ua.com.lorletia.billiard.GameRunner.run;
import static ua.com.lorletia.billiard.GameRunner.shot;
import static ua.com.lorletia.billiard.model.ObjectData.FILLED_BALL;
import static ua.com.lorletia.billiard.model.ObjectData.STRIPED_BALL;
import static ua.com.lorletia.billiard.model.ObjectData.UNDEFINED_BALL;
import static ua.com.lorletia.billiard.model.ai.AI.TouchState.BLACK_BALL;
import static ua.com.lorletia.billiard.model.ai.AI.TouchState.NOTHING;
import static ua.com.lorletia.billiard.model.ai.AI.TouchState.STRIPPED_BALL;
import static ua.com.lorletia.billiard.model.ai.AI.TouchState.WALL;

import org.junit.BeforeClass;
import org.junit.Test;

import ua.com.lorletia.billiard.model.ai.AI;

/**
 * The rules that AI.endTurn applies when all balls stop, a shot's result at a time.
 */
public class RefereeTest {

    @BeforeClass
    public static void startGame() throws InterruptedException {
        GameRunner.startFresh();
    }


    @Test
    public void breakShot() throws InterruptedException {
        newGame();
        shot(AI.TouchState.FILLED_BALL, 2, 8);
        assertGameEnd("lose-title");

        newGame();
        shot(AI.TouchState.FILLED_BALL, 2, 0);
        assertComputersTurn();
        run(() -> assertFalse(desk().isBeatBallDragging()));

        newGame();
        shot(AI.TouchState.FILLED_BALL, 2, 3);
        assertPlayersTurn();
        run(() -> assertEquals("no groups yet", UNDEFINED_BALL, desk().getAI().getPlayerBalls()));

        newGame();
        shot(AI.TouchState.FILLED_BALL, 0);
        assertComputersTurn();
    }

    @Test
    public void foulsPassTheTurn() throws InterruptedException {
        // the cue ball pocketed after an own first touch
        laterShot(FILLED_BALL, true);
        shot(AI.TouchState.FILLED_BALL, 1, 0);
        assertComputersTurn();

        laterShot(FILLED_BALL, true);
        shot(WALL, 0);
        assertComputersTurn();

        laterShot(FILLED_BALL, false);
        shot(WALL, 0);
        assertPlayersTurn();

        laterShot(FILLED_BALL, true);
        shot(NOTHING, 0);
        assertComputersTurn();

        // the black ball first, then the cue ball drops: the computer shoots a cue ball on the table
        laterShot(FILLED_BALL, true);
        shot(BLACK_BALL, 6, 0);
        assertComputersTurn();

        // the computer's turn: the player takes the cue ball in hand
        laterShot(FILLED_BALL, false);
        shot(BLACK_BALL, 6, 0);
        assertPlayersTurn();
        run(() -> assertTrue(desk().isBeatBallDragging()));

        // an own first touch that pots nothing
        laterShot(FILLED_BALL, true);
        shot(AI.TouchState.FILLED_BALL, 0);
        assertComputersTurn();
    }

    @Test
    public void potsGiveTheGroupsAndAnotherShot() throws InterruptedException {
        // the first pot after the break gives its group to the shooter
        laterShot(UNDEFINED_BALL, true);
        shot(STRIPPED_BALL, 5, 12);
        assertPlayersTurn();
        assertGroups(STRIPED_BALL, FILLED_BALL);

        laterShot(UNDEFINED_BALL, false);
        shot(AI.TouchState.FILLED_BALL, 5, 3);
        assertComputersTurn();
        assertGroups(STRIPED_BALL, FILLED_BALL);

        // an own ball after an own first touch
        laterShot(FILLED_BALL, true);
        shot(AI.TouchState.FILLED_BALL, 5, 3);
        assertPlayersTurn();

        laterShot(FILLED_BALL, false);
        shot(STRIPPED_BALL, 5, 12);
        assertComputersTurn();

        // an own ball after touching the other group first
        laterShot(FILLED_BALL, true);
        shot(STRIPPED_BALL, 5, 3);
        assertComputersTurn();

        // the other group's ball
        laterShot(FILLED_BALL, true);
        shot(AI.TouchState.FILLED_BALL, 5, 12);
        assertComputersTurn();

        laterShot(FILLED_BALL, false);
        shot(STRIPPED_BALL, 5, 3);
        assertPlayersTurn();
    }

    @Test
    public void blackBallEndsTheGame() throws InterruptedException {
        // with own balls left
        laterShot(FILLED_BALL, true);
        shot(AI.TouchState.FILLED_BALL, 2, 8);
        assertGameEnd("lose-title");

        laterShot(FILLED_BALL, false);
        shot(STRIPPED_BALL, 2, 8);
        assertGameEnd("win-title");

        // own balls cleared, but not into the called pocket
        blackBallLeft(true);
        shot(BLACK_BALL, 3, 8);
        assertGameEnd("lose-title");

        blackBallLeft(false);
        shot(BLACK_BALL, 3, 8);
        assertGameEnd("win-title");

        // own balls cleared, into the called pocket, with the cue ball
        blackBallLeft(true);
        shot(BLACK_BALL, 2, 8, 0);
        assertGameEnd("lose-title");
    }

    // the computer's shot is on its way, with a cue ball on the table
    private static void assertComputersTurn() {
        run(() -> {
            assertFalse(desk().getAI().isPlayerTurn());
            assertTrue(desk().isRoundRunning());
            assertNotNull(ball(0));
        });
    }

    private static void assertPlayersTurn() {
        run(() -> {
            assertTrue(desk().getAI().isPlayerTurn());
            assertFalse(desk().isRoundRunning());
            assertNotNull(ball(0));
        });
    }

    private static void assertGroups(int player, int computer) {
        run(() -> {
            assertEquals(player, desk().getAI().getPlayerBalls());
            assertEquals(computer, desk().getAI().getComputerBalls());
        });
    }

    private static void assertGameEnd(String title) {
        run(() -> {
            assertEquals(title, popupTitle());
            assertEquals(0, desk().getBalls().size);
        });
    }
}
