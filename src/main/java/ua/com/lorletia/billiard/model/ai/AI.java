/*
 * Referees an eight-ball style game between the player and the computer, deciding after each shot
 * who shoots next and whether the game is won or lost. For each shot, startTurn resets the
 * first-touch record and the fallen list, and setTouchState and ballFall record what happens while
 * the balls move. endTurn then judges the shot, sending the first turn to handleFirstTurn and
 * every later turn to handleTurn. Results reach the table through Desk calls (computerTurn,
 * gameOver, win, respotting the beat ball) and through PoolGame's hole chooser. The shared state
 * is the turn counter, the two ball groups, whose turn it is and the fallen list, so startGame or
 * load must run before the first startTurn.
 */
package ua.com.lorletia.billiard.model.ai;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import ua.com.lorletia.billiard.PoolGame;
import ua.com.lorletia.billiard.model.Desk;
import ua.com.lorletia.billiard.model.ObjectData;
import ua.com.lorletia.billiard.model.ObjectType;

/**
 * Holds only the rules state; every question about the balls on the table goes through the Desk
 * passed to the constructor.
 */
public class AI {
    /**
     * Passed to every desk.computerTurn call, so each computer shot is scheduled with the same
     * delay; the unit is whatever Desk.computerTurn expects.
     */
    private static final float COMPUTER_TURN_DELAY = 1.0F;

    /**
     * Has one value per subset of the four ball kinds black, beat, striped and filled, so 16 in
     * all, with NOTNING as the empty subset; getBallsFallState and getBallsState pick the value
     * from four flags.
     */
    public enum BallsState{
        NOTNING,
        BLACK, BEAT, STRIPPED, FILLED,
        BLACK_BEAT, BLACK_STRIPPED, BLACK_FILLED, BEAT_STRIPPED, BEAT_FILLED, STRIPPED_FILLED,
        BLACK_BEAT_STRIPPED, BLACK_BEAT_FILLED, BLACK_STRIPPED_FILLED, BEAT_STRIPPED_FILLED,
        BLACK_BEAT_STRIPPED_FILLED
    }
    /**
     * Records what the beat ball touched first in a shot; NOTHING means no touch yet, and once
     * another value is stored setTouchState keeps it until the next startTurn.
     */
    public enum TouchState{
        NOTHING, STRIPPED_BALL, FILLED_BALL, BLACK_BALL, WALL, HOLE
    }

    /**
     * Null until the first startTurn; because setTouchState only writes over NOTHING, touches
     * reported before that call are dropped.
     */
    private TouchState touchState;
    /* Fields related to game state */
    private int currentTurnNumber;
    /**
     * UNDEFINED_BALL means no group is assigned yet. Only setPlayerBallType, load and the reset
     * methods change these two fields, and each sets both at once, so they are either both
     * UNDEFINED_BALL or both assigned.
     */
    private int playerBalls = ObjectData.UNDEFINED_BALL;
    private int computerBalls = ObjectData.UNDEFINED_BALL;
    /**
     * True when the player shoots. areThereMyBalls reads it to choose which group to look for, so
     * setPlayerTurn must write it before running that check.
     */
    private boolean playerTurn;
    /**
     * Holds the ObjectData of every body reported by ballFall since the last startTurn, in the
     * order they fell. The checks scan it from the front, so the first matching entry decides.
     */
    private Array<ObjectData> fallenBalls = new Array<ObjectData>();

    private Desk desk;


    /**
     * Only keeps the desk, which is used for the life of the object; no game state is set here, so
     * startGame or load has to run next.
     */
    public AI(Desk desk){
        this.desk = desk;
    }

    /**
     * Initialize AI for game start
     */
    public void startGame(){
        // Resetting the counter to zero makes the next startTurn produce turn 1, which endTurn
        // routes to handleFirstTurn.
        currentTurnNumber = 0;
        playerBalls = ObjectData.UNDEFINED_BALL;
        computerBalls = ObjectData.UNDEFINED_BALL;

        playerTurn = true; // Game is always starts with player's turn
    }

    /**
     * Starts turn of player or computer
     */
    public void startTurn(){
        // Both resets are needed at the start of every shot: setTouchState only records while the
        // state is NOTHING, and every fall check reads fallenBalls, so leftover data from the
        // previous shot would otherwise decide this one.
        touchState = TouchState.NOTHING;
        fallenBalls.clear();

        // Rises once per shot, whichever side takes it. For example, after startGame the first
        // call gives 1 and prints the break message, and the second call gives 2.
        currentTurnNumber++;
        if(currentTurnNumber == 1){
            System.out.println("\u0420\u045f\u0420\u00b5\u0421\u0402\u0420\u0406\u0421\u2039\u0420\u2116 \u0421\u2026\u0420\u0455\u0420\u0491. \u0420\ufffd\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454 \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u00b1\u0420\u0451\u0420\u0406\u0420\u00b0\u0420\u00b5\u0421\u201a \u0420\u0457\u0420\u0451\u0421\u0402\u0420\u00b0\u0420\u0458\u0420\u0451\u0420\u0491\u0421\u0453.");
        }
    }

    /**
     * Records the first thing touched during the turn; later touches are ignored
     */
    public void setTouchState(TouchState state){
        // The first touch wins: if the beat ball hits a striped ball and then the wall, the state
        // stays STRIPPED_BALL.
        if(touchState == TouchState.NOTHING){
            touchState = state;
        }
    }

    /**
     * Called when all beats stops
     */
    public void endTurn(){
        // Must follow the startTurn of the same shot, because it reads the counter and the lists
        // that call set up.
        System.out.println("\u0420\u0459\u0420\u0455\u0420\u0405\u0420\u00b5\u0421\u2020 \u0421\u2026\u0420\u0455\u0420\u0491\u0420\u00b0 "+currentTurnNumber);

        // Turn 1 is the break, which is judged by its own rules; every later turn, including one
        // restored by load with a number above 1, goes to handleTurn.
        if(currentTurnNumber == 1){
            handleFirstTurn();
        } else {
            handleTurn();
        }
    }

    /**
     * The break ignores touchState and checks in a fixed priority. A fallen black ball loses, then
     * a fallen beat ball is a foul, then a fallen group ball keeps playerTurn as it is, and
     * otherwise the computer shoots next. Ball groups are never assigned here.
     */
    private void handleFirstTurn() { // First beat
        if(blackBallFallen()){ // first beat has black ball
            // A black ball on the break always ends in desk.gameOver, because startGame gives the
            // first turn to the player.
            desk.gameOver("\u0420\u00a7\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0421\u201a \u0421\u0402\u0420\u00b0\u0420\u0405\u0421\u040a\u0421\u20ac\u0420\u00b5 \u0420\u0406\u0421\u0402\u0420\u00b5\u0420\u0458\u0420\u00b5\u0420\u0405\u0420\u0451");
        } else if(beatBallFallen()){ // first beat has the beat ball fallen
            playerFault();
        } else if(simpleBallsFallen()){
            System.out.println("\u0420\u00a7\u0421\u201a\u0420\u0455-\u0421\u201a\u0420\u0455 \u0421\u0453\u0420\u0457\u0420\u00b0\u0420\u00bb\u0420\u0455 \u0420\u0406 \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453. \u0420\u045c\u0420\u00b5\u0420\u0406\u0420\u00b0\u0420\u00b6\u0420\u0405\u0420\u0455 \u0421\u2021\u0421\u201a\u0420\u0455, \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454 \u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0491\u0420\u0455\u0420\u00bb\u0420\u00b6\u0420\u00b0\u0420\u00b5\u0421\u201a \u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0451\u0421\u201a\u0421\u040a.");
        } else {
            System.out.println("\u0420\u2019 \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453 \u0420\u0405\u0420\u0451\u0421\u2021\u0420\u00b5\u0420\u0456\u0420\u0455 \u0420\u0405\u0420\u00b5 \u0421\u0453\u0420\u0457\u0420\u00b0\u0420\u00bb\u0420\u0455. \u0420\u045f\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0454\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402\u0421\u0453.");
            // Set directly rather than through setPlayerTurn, so the chooser check is skipped;
            // after startGame the groups are unassigned, so that check would return early anyway.
            playerTurn = false;
            desk.computerTurn(COMPUTER_TURN_DELAY);
        }
    }

    /**
     * True if any ball of type BLACK_BALL fell during this shot.
     */
    public boolean blackBallFallen() {
        // An empty list, meaning nothing fell, gives false.
        for(ObjectData data: fallenBalls){
            if(data.type == ObjectType.BALL && data.ballType == ObjectData.BLACK_BALL){
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on the object type rather than ballType, so any fallen body typed BEAT_BALL counts;
     * an empty fallenBalls gives false.
     */
    private boolean beatBallFallen() {
        for(ObjectData data: fallenBalls){
            if(data.type == ObjectType.BEAT_BALL){
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one striped or filled BALL fell. Black and beat balls are excluded, so
     * the third branch of the break only fires for group balls.
     */
    private boolean simpleBallsFallen() {
        for(ObjectData data: fallenBalls){
            if( data.type == ObjectType.BALL &&
                    (data.ballType == ObjectData.FILLED_BALL || data.ballType == ObjectData.STRIPED_BALL)){
                return true;
            }
        }
        return false;
    }

    /**
     * Splits into three top-level cases: the black ball fell; the first touch was something other
     * than the black ball; or the first touch was nothing or the black ball. Wins and losses are
     * judged from the shooter's side: on the player's turn a loss is gameOver, and on the
     * computer's turn the computer's loss is desk.win.
     */
    private void handleTurn() {
        if(blackBallFallen()){
            // If it's the end
            if(areThereMyBalls()){
                System.out.println("\u0420\u00a7\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0421\u201a \u0421\u0402\u0420\u00b0\u0420\u0405\u0421\u040a\u0421\u20ac\u0420\u00b5 \u0420\u0406\u0421\u0402\u0420\u00b5\u0420\u0458\u0420\u00b5\u0420\u0405\u0420\u0451!");
                if(playerTurn) desk.gameOver("black-ball");
                else desk.win("comp-black-ball");
            } else {
                System.out.println("\u0420\u00a7\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0421\u201a \u0420\u0457\u0420\u0455\u0421\u0403\u0420\u00bb\u0420\u00b5\u0420\u0491\u0420\u0405\u0420\u0451\u0420\u0458. \u0420\u040e\u0420\u0458\u0420\u0455\u0421\u201a\u0421\u0402\u0420\u0451\u0420\u0458, \u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u0451\u0420\u00bb\u0421\u040a\u0420\u0405\u0420\u0455 \u0420\u00bb\u0420\u0451 \u0420\u0455\u0420\u0405 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0421\u201a");
                if(beatBallFallen()){
                    System.out.println("\u0420\u2018\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0421\u201a \u0421\u201a\u0420\u00b0\u0420\u0454\u0420\u00b6\u0420\u00b5. \u0420\u00ad\u0421\u201a\u0420\u0455 \u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u0456\u0421\u0402\u0421\u2039\u0421\u20ac \u0420\u0491\u0420\u00bb\u0421\u040f \u0421\u0453\u0420\u0491\u0420\u00b0\u0421\u0402\u0420\u0451\u0420\u0406\u0421\u20ac\u0420\u00b5\u0420\u0456\u0420\u0455");
                    // Potting black together with the beat ball loses for the shooter, even when
                    // the shooter's group is cleared.
                    if(playerTurn) desk.gameOver("black-and-beat-ball");
                    else desk.win("black-and-beat-ball");
                } else {
                    System.out.println("\u0420\u2018\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u0405\u0420\u00b0 \u0421\u0403\u0421\u201a\u0420\u0455\u0420\u00bb\u0420\u00b5. \u0420\u040e\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u040f\u0420\u00b5\u0420\u0458 \u0420\u00b7\u0420\u00b0\u0420\u0454\u0420\u00b0\u0420\u00b7\u0420\u00b0\u0420\u0405\u0420\u0405\u0421\u0453\u0421\u040b \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453");
                    // getBlackBall cannot return null here, because blackBallFallen was true for
                    // the same list. The hole the black ball fell into is compared with the hole
                    // the desk reports for the black ball.
                    int holeNumber = getBlackBall().fallenHole;
                    if(holeNumber == desk.getHoleForBlackBall()){
                        System.out.println("\u0420\u201d\u0420\u00b0, \u0420\u0405\u0420\u0455\u0420\u0458\u0420\u00b5\u0421\u0402\u0420\u00b0 \u0421\u0403\u0420\u0455\u0420\u0406\u0420\u0457\u0420\u00b0\u0420\u0491\u0420\u00b0\u0421\u040b\u0421\u201a. \u0420\u045e\u0420\u0455\u0421\u201a, \u0420\u0454\u0421\u201a\u0420\u0455 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0420\u00bb \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402, \u0420\u0406\u0421\u2039\u0420\u0451\u0420\u0456\u0421\u0402\u0420\u00b0\u0420\u00bb");
                        // Black into the desk's chosen hole, with the group cleared and the beat
                        // ball still on the table, is the only winning shot: the player wins on
                        // their turn, and the computer's win shows as gameOver.
                        if(playerTurn) desk.win("black-ball-good");
                        else desk.gameOver("comp-black-ball-good");
                    } else {
                        System.out.println("\u0420\u0408\u0420\u0406\u0421\u2039, \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u00b7\u0420\u00b0\u0420\u0454\u0420\u00b0\u0421\u201a\u0420\u0451\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u0405\u0420\u00b5 \u0420\u0406 \u0420\u00b7\u0420\u00b0\u0420\u0454\u0420\u00b0\u0420\u00b7\u0420\u00b0\u0420\u0405\u0420\u0405\u0421\u0453\u0421\u040b \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453. \u0420\u045e\u0420\u0455\u0421\u201a, \u0420\u0454\u0421\u201a\u0420\u0455 \u0420\u00b1\u0420\u0451\u0420\u00bb, \u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u0456\u0421\u0402\u0420\u00b0\u0420\u00bb");
                        if(playerTurn) desk.gameOver("bad-black-ball");
                        else desk.win("comp-bad-black-ball");
                    }
                }
            }
        }
        // the beat ball first touched something other than the black ball
        else if(touchState != TouchState.NOTHING &&
                touchState != TouchState.BLACK_BALL) {

            // In this branch the first touch was a wall, a group ball or a hole. A fallen beat
            // ball is checked first and overrides the kind of touch: the turn passes and the beat
            // ball is respotted.
            if(beatBallFallen()){
                System.out.println("\u0420\u2018\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0421\u0453\u0420\u0457\u0420\u00b0\u0420\u00bb \u0420\u0406 \u0420\u0491\u0421\u2039\u0421\u0402\u0421\u0453. \u0420\u00ad\u0421\u201a\u0420\u0455 \u0421\u201e\u0420\u0455\u0420\u00bb, \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u00b0\u0420\u0406\u0420\u00bb\u0420\u0451\u0420\u0406\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0420\u00b1\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u0451 \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0491\u0421\u0402\u0421\u0453\u0420\u0456\u0420\u0455\u0420\u0458\u0421\u0453 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454\u0421\u0453.");

                // Respotting follows setPlayerTurn. When the player takes over, dragging is
                // enabled so they can place the beat ball; when the computer takes over, its shot
                // is simply scheduled.
                if(playerTurn){
                    setPlayerTurn(false);
                    desk.situateBeatBallAtRandomPosition();
                    desk.computerTurn(COMPUTER_TURN_DELAY);
                } else {
                    setPlayerTurn(true);
                    desk.situateBeatBallAtRandomPosition();
                    desk.setBeatBallDragging(true);
                }
            }
            // if user touched some wall. Fault
            else if(touchState == TouchState.WALL){
                System.out.println("\u0420\u2018\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0421\u0403\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b0\u0420\u00bb\u0420\u00b0 \u0420\u0454\u0420\u0455\u0421\u0403\u0420\u0405\u0421\u0453\u0420\u00bb\u0421\u0403\u0421\u040f \u0421\u0403\u0421\u201a\u0420\u00b5\u0420\u0405\u0421\u2039. \u0420\u00ad\u0421\u201a\u0420\u0455 \u0421\u201e\u0420\u0455\u0420\u00bb, \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0491\u0421\u0402\u0421\u0453\u0420\u0456\u0420\u0455\u0420\u0458\u0421\u0453 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454\u0421\u0453");
                // A first touch on the wall is a foul with no further condition: the turn flips,
                // and the computer is scheduled only if the flip gave it the turn.
                setPlayerTurn(!playerTurn);

                if(beatBallFallen()){
                    System.out.println("\u0420\u045f\u0420\u0455\u0421\u0403\u0420\u0454\u0420\u0455\u0420\u00bb\u0421\u040a\u0420\u0454\u0421\u0453 \u0420\u00b1\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0421\u0453\u0420\u0457\u0420\u00b0\u0420\u00bb, \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u00b0\u0420\u0406\u0420\u00bb\u0420\u0451\u0420\u0406\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0420\u00b5\u0420\u0456\u0420\u0455 \u0421\u0403 \u0421\u0402\u0421\u0453\u0420\u0454\u0420\u0451.");
                    desk.situateBeatBallAtRandomPosition();
                }

                if(!playerTurn) {
                    desk.computerTurn(COMPUTER_TURN_DELAY);
                }
            }
            // if balls crashed.
            else if( touchState == TouchState.FILLED_BALL ||
                    touchState == TouchState.STRIPPED_BALL){
                // A legal first touch on a group ball; what fell during the shot now decides the
                // turn.
                System.out.println("\u0420\u2018\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u0454\u0420\u0455\u0421\u0403\u0420\u0405\u0421\u0453\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u0457\u0421\u0402\u0420\u0455\u0421\u0403\u0421\u201a\u0420\u0455\u0420\u0456\u0420\u0455 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u00b0");

                // Only the first fallen entry of type BALL matters. If a filled ball fell before a
                // striped one, fallenBall is FILLED_BALL even though both fell.
                int fallenBall = getFirstFallenBallType();
                // NOTNING means the list held no black, beat, striped or filled entry, so nothing
                // was potted and the turn flips.
                if(getBallsFallState() == BallsState.NOTNING){
                    System.out.println("...\u0420\u0405\u0420\u0455 \u0420\u0405\u0420\u0451\u0421\u2021\u0420\u00b5\u0420\u0456\u0420\u0455 \u0420\u0405\u0420\u00b5 \u0420\u00b7\u0420\u00b0\u0420\u0454\u0420\u00b0\u0421\u201a\u0420\u0451\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0406 \u0420\u0491\u0421\u2039\u0421\u0402\u0420\u0454\u0421\u0453. \u0420\u045f\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0491\u0420\u00b0\u0420\u00bb\u0421\u040a\u0421\u20ac\u0420\u00b5");
                    setPlayerTurn(!playerTurn);

                    if(!playerTurn) desk.computerTurn(COMPUTER_TURN_DELAY);

                } else if(fallenBall == ObjectData.UNDEFINED_BALL){
                    // Reached when something fell but no entry had type BALL. On the player's turn
                    // play passes to the computer; on the computer's turn nothing is changed here.
                    System.out.println("\u0420\u045c\u0420\u0451 \u0420\u0455\u0420\u0491\u0420\u0451\u0420\u0405 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u0405\u0420\u00b5 \u0420\u00b7\u0420\u00b0\u0420\u0454\u0420\u00b0\u0421\u201a\u0420\u0451\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u0406 \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453");

                    if(playerTurn){
                        setPlayerTurn(false);
                        desk.computerTurn(COMPUTER_TURN_DELAY);
                    }
                } else {
                    System.out.println(ObjectData.toReadable(fallenBall)+" \u0420\u00b7\u0420\u00b0\u0420\u0454\u0420\u00b0\u0421\u201a\u0420\u0451\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u0406 \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u0453");
                    if(playerTurn){		// The player's turn
                        if(playerBalls == ObjectData.UNDEFINED_BALL){ // It's a beginning of the game. No one has assigned balls
                            // The first group ball the player pots becomes the player's group,
                            // whatever was touched first, and the player shoots again;
                            // setPlayerTurn then checks whether that group is already cleared.
                            setPlayerBallType(fallenBall);
                            setPlayerTurn(true);
                        } else if(playerBalls == fallenBall && touchState == getPlayerNeedTouchState()){// Player's balls fall
                            // Keeping the turn needs both the first fallen ball to be in the
                            // player's group and the first touch to be on that group. For example,
                            // a player on stripes who touches a filled ball first and pots a
                            // stripe loses the turn.
                            setPlayerTurn(true);
                            System.out.println("\u0420\ufffd\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0420\u00bb \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402. \u0420\u045b\u0420\u0405 \u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0491\u0420\u0455\u0420\u00bb\u0420\u00b6\u0420\u00b0\u0420\u00b5\u0421\u201a \u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0451\u0421\u201a\u0421\u040a");

                        } else {
                            System.out.println("\u0420\ufffd\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0420\u00bb \u0420\u0405\u0420\u00b5 \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u0451\u0420\u00bb\u0420\u0451 \u0420\u00b6\u0420\u00b5 \u0420\u0454\u0420\u0455\u0421\u0403\u0420\u0405\u0421\u0453\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u0405\u0420\u00b5 \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u00b5\u0420\u0456\u0420\u0455 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u00b0 \u0420\u0406\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b0\u0420\u00bb\u0420\u00b5. \u0420\u00ad\u0421\u201a\u0420\u0455 \u0421\u201e\u0420\u0455\u0420\u00bb, \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0454\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u201a\u0420\u00b5\u0421\u0402\u0421\u0453");
                            setPlayerTurn(false);
                            desk.computerTurn(COMPUTER_TURN_DELAY);
                        }


                    } else {		// It's the computer's turn
                        if(computerBalls == ObjectData.UNDEFINED_BALL){ // It's a beginning of the game. Assign balls
                            // The computer's potted ball becomes its own group, so the player
                            // receives the opposite one, and setPlayerBallType derives
                            // computerBalls back as fallenBall. The computer then shoots again.
                            setPlayerBallType(ObjectData.oppositeBall(fallenBall));
                            setPlayerTurn(false);
                            desk.computerTurn(COMPUTER_TURN_DELAY);

                        } else if(computerBalls == fallenBall &&	// Computer balls fall
                                touchState == getComputerNeedTouchState()){
                            System.out.println("\u0420\u0459\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0420\u00bb \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402. \u0420\u045b\u0420\u0405 \u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0491\u0420\u0455\u0420\u00bb\u0420\u00b6\u0420\u00b0\u0420\u00b5\u0421\u201a \u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0451\u0421\u201a\u0421\u040a");
                            setPlayerTurn(false);
                            desk.computerTurn(COMPUTER_TURN_DELAY);

                        } else {
                            System.out.println("\u0420\u0459\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402 \u0420\u00b7\u0420\u00b0\u0420\u00b1\u0420\u0451\u0420\u00bb \u0420\u0405\u0420\u00b5 \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402 \u0420\u0451\u0420\u00bb\u0420\u0451 \u0420\u00b6\u0420\u00b5 \u0420\u0454\u0420\u0455\u0421\u0403\u0420\u0405\u0421\u0453\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u0405\u0420\u00b5 \u0421\u0403\u0420\u0406\u0420\u0455\u0420\u00b5\u0420\u0456\u0420\u0455 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u00b0 \u0420\u0406\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b0\u0420\u00bb\u0420\u00b5. \u0420\u00ad\u0421\u201a\u0420\u0455 \u0421\u201e\u0420\u0455\u0420\u00bb, \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454\u0421\u0453.");
                            // Play passes to the player; no Desk call is made, because the player
                            // starts the next shot.
                            setPlayerTurn(true);
                        }
                    }
                }

            }
        } else {
            // Reached when the beat ball touched nothing, or touched the black ball first without
            // potting it; this is a foul. The beat ball is respotted if it fell and the turn goes
            // to the other side, with dragging enabled only when the player receives a respotted
            // beat ball.
            System.out.println("\u0420\u2018\u0420\u0451\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u0405\u0420\u0451 \u0420\u0454 \u0421\u2021\u0420\u00b5\u0420\u0458\u0421\u0453 \u0420\u0405\u0420\u00b5 \u0420\u0457\u0421\u0402\u0420\u0451\u0420\u0454\u0420\u0455\u0421\u0403\u0420\u0405\u0421\u0453\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u0451\u0420\u00bb\u0420\u0451 \u0420\u0454\u0420\u0455\u0421\u0403\u0420\u0405\u0421\u0453\u0420\u00bb\u0421\u0403\u0421\u040f \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0420\u0455\u0420\u0456\u0420\u0455 \u0421\u20ac\u0420\u00b0\u0421\u0402\u0420\u00b0. \u0420\u00ad\u0421\u201a\u0420\u0455 \u0421\u201e\u0420\u0455\u0420\u00bb, \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0491\u0421\u0402\u0421\u0453\u0420\u0456\u0420\u0455\u0420\u0458\u0421\u0453 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454\u0421\u0453");
            if(beatBallFallen()) desk.situateBeatBallAtRandomPosition();
            if(playerTurn){
                setPlayerTurn(false);
                desk.computerTurn(COMPUTER_TURN_DELAY);
            } else {
                setPlayerTurn(true);
                if(beatBallFallen()) desk.setBeatBallDragging(true);
            }
        }
    }

    /**
     * Returns the first fallen ball of type BLACK_BALL, or null if none fell this shot.
     */
    private ObjectData getBlackBall() {
        for(ObjectData data: fallenBalls){
            if(data.type == ObjectType.BALL && data.ballType == ObjectData.BLACK_BALL){
                return data;
            }
        }
        return null;
    }

    /**
     * STRIPED_BALL requires a first touch on a stripped ball. Any other value, including
     * UNDEFINED_BALL, maps to FILLED_BALL.
     */
    private TouchState getPlayerNeedTouchState() {
        return playerBalls == ObjectData.STRIPED_BALL ? TouchState.STRIPPED_BALL : TouchState.FILLED_BALL;
    }
    /**
     * The computer's counterpart of getPlayerNeedTouchState: stripes require a first touch on a
     * stripped ball, and any other value maps to FILLED_BALL.
     */
    private TouchState getComputerNeedTouchState() {
        return computerBalls == ObjectData.STRIPED_BALL ? TouchState.STRIPPED_BALL : TouchState.FILLED_BALL;
    }

    /**
     * Assigns both groups in one step, with the computer getting oppositeBall of the argument.
     * Once the groups are assigned, later calls are ignored, so they last until startGame, load or
     * clearGameState.
     */
    private void setPlayerBallType(int ballType){
        if(playerBalls == ObjectData.UNDEFINED_BALL){
            System.out.println("\u0420\u040e\u0421\u201a\u0420\u0455\u0420\u00bb \u0420\u0455\u0421\u201a\u0420\u0454\u0421\u0402\u0421\u2039\u0421\u201a. \u0420\u040e\u0421\u201a\u0420\u00b0\u0420\u0406\u0420\u0451\u0420\u0458 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454\u0421\u0453 "+ObjectData.toReadable(ballType)+", \u0420\u0454\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402\u0421\u0453 - "+ObjectData.toReadable(ObjectData.oppositeBall(ballType)));
            playerBalls = ballType;
            // get the computers opposite balls
            computerBalls = ObjectData.oppositeBall(ballType);
        }
    }

    /**
     * Returns the ballType of the earliest fallen entry typed BALL, skipping beat balls. It gives
     * UNDEFINED_BALL when there is no such entry, including when the list is empty.
     */
    public int getFirstFallenBallType() {
        for(ObjectData data: fallenBalls){
            if(data.type == ObjectType.BALL){
                return data.ballType;
            }
        }
        return ObjectData.UNDEFINED_BALL;
    }

    /**
     * Folds fallenBalls into four flags by ballType, then maps the combination of flags to the
     * matching BallsState. A duplicate only sets a flag again, and ballType values outside the
     * four constants are ignored. For example, a striped ball plus the beat ball gives
     * BEAT_STRIPPED, and an empty list gives NOTNING.
     */
    public BallsState getBallsFallState(){
        boolean isBlack = false,
                isBeat = false,
                isStripped = false,
                isFilled = false;
        for(ObjectData data: fallenBalls){
            switch (data.ballType){
                case ObjectData.BLACK_BALL:
                    isBlack = true;
                    break;
                case ObjectData.BEAT_BALL:
                    isBeat = true;
                    break;
                case ObjectData.STRIPED_BALL:
                    isStripped = true;
                    break;
                case ObjectData.FILLED_BALL:
                    isFilled = true;
                    break;
            }
        }
        // Each branch tests all four flags, so exactly one condition matches any combination and
        // the order of the branches does not change the result; only the all-false case reaches
        // NOTNING.
        if(isBlack && !isBeat && !isStripped && !isFilled)
            return BallsState.BLACK;
        else if(!isBlack && isBeat && !isStripped && !isFilled)
            return BallsState.BEAT;
        else if(!isBlack && !isBeat && isStripped && !isFilled)
            return BallsState.STRIPPED;
        else if(!isBlack && !isBeat && !isStripped && isFilled)
            return BallsState.FILLED;

        else if(isBlack && isBeat && !isStripped && !isFilled)
            return BallsState.BLACK_BEAT;
        else if(isBlack && !isBeat && isStripped && !isFilled)
            return BallsState.BLACK_STRIPPED;
        else if(isBlack && !isBeat && !isStripped && isFilled)
            return BallsState.BLACK_FILLED;
        else if(!isBlack && isBeat && isStripped && !isFilled)
            return BallsState.BEAT_STRIPPED;
        else if(!isBlack && isBeat && !isStripped && isFilled)
            return BallsState.BEAT_FILLED;
        else if(!isBlack && !isBeat && isStripped && isFilled)
            return BallsState.STRIPPED_FILLED;

        else if(isBlack && isBeat && isStripped && !isFilled)
            return BallsState.BLACK_BEAT_STRIPPED;
        else if(isBlack && isBeat && !isStripped && isFilled)
            return BallsState.BLACK_BEAT_FILLED;
        else if(isBlack && !isBeat && isStripped && isFilled)
            return BallsState.BLACK_STRIPPED_FILLED;
        else if(!isBlack && isBeat && isStripped && isFilled)
            return BallsState.BEAT_STRIPPED_FILLED;
        else if(isBlack && isBeat && isStripped && isFilled)
            return BallsState.BLACK_BEAT_STRIPPED_FILLED;
        else
            return BallsState.NOTNING;
    }

    /**
     * Describes which kinds of ball are still on the table, rather than what fell this shot, using
     * the bodies the desk reports.
     */
    public BallsState getDeskBallsState(){
        return getBallsState(desk.getBalls());
    }

    /**
     * Uses the same flag-and-map scheme as getBallsFallState, but over Box2D bodies. Each body's
     * user data is cast directly to ObjectData, so every body passed in must carry one.
     */
    public BallsState getBallsState(Array<Body> balls){
        boolean isBlack = false,
                isBeat = false,
                isStripped = false,
                isFilled = false;
        for(Body ball: balls){
            ObjectData oData = (ObjectData) ball.getUserData();
            switch (oData.ballType){
                case ObjectData.BLACK_BALL:
                    isBlack = true;
                    break;
                case ObjectData.BEAT_BALL:
                    isBeat = true;
                    break;
                case ObjectData.STRIPED_BALL:
                    isStripped = true;
                    break;
                case ObjectData.FILLED_BALL:
                    isFilled = true;
                    break;
            }
        }
        if(isBlack && !isBeat && !isStripped && !isFilled)
            return BallsState.BLACK;
        else if(!isBlack && isBeat && !isStripped && !isFilled)
            return BallsState.BEAT;
        else if(!isBlack && !isBeat && isStripped && !isFilled)
            return BallsState.STRIPPED;
        else if(!isBlack && !isBeat && !isStripped && isFilled)
            return BallsState.FILLED;

        else if(isBlack && isBeat && !isStripped && !isFilled)
            return BallsState.BLACK_BEAT;
        else if(isBlack && !isBeat && isStripped && !isFilled)
            return BallsState.BLACK_STRIPPED;
        else if(isBlack && !isBeat && !isStripped && isFilled)
            return BallsState.BLACK_FILLED;
        else if(!isBlack && isBeat && isStripped && !isFilled)
            return BallsState.BEAT_STRIPPED;
        else if(!isBlack && isBeat && !isStripped && isFilled)
            return BallsState.BEAT_FILLED;
        else if(!isBlack && !isBeat && isStripped && isFilled)
            return BallsState.STRIPPED_FILLED;

        else if(isBlack && isBeat && isStripped && !isFilled)
            return BallsState.BLACK_BEAT_STRIPPED;
        else if(isBlack && isBeat && !isStripped && isFilled)
            return BallsState.BLACK_BEAT_FILLED;
        else if(isBlack && !isBeat && isStripped && isFilled)
            return BallsState.BLACK_STRIPPED_FILLED;
        else if(!isBlack && isBeat && isStripped && isFilled)
            return BallsState.BEAT_STRIPPED_FILLED;
        else if(isBlack && isBeat && isStripped && isFilled)
            return BallsState.BLACK_BEAT_STRIPPED_FILLED;
        else
            return BallsState.NOTNING;
    }


    /**
     * Called whenever a ball falls to the hole
     */
    public void ballFall(Body ball){
        // Only the body's user data is stored, cast to ObjectData, and the entry stays until the
        // next startTurn clears the list.
        fallenBalls.add((ObjectData)ball.getUserData());
    }

    /**
     * Called when player faults and it is computers turn
     */
    public void playerFault() {
        // Hands play to the computer without the chooser check that setPlayerTurn runs, respots
        // the beat ball, then schedules the computer's shot; handleFirstTurn calls it when the
        // beat ball falls on the break.
        System.out.println("\u0420\u00a4\u0420\u0455\u0420\u00bb \u0421\u0453 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454\u0420\u00b0. \u0420\u0490\u0420\u0455\u0420\u0491 \u0420\u0454\u0420\u0455\u0420\u0458\u0420\u0457\u0421\u040a\u0421\u040b\u0421\u201a\u0420\u00b5\u0421\u0402\u0420\u00b0.");
        playerTurn = false;
        desk.situateBeatBallAtRandomPosition();
        desk.computerTurn(COMPUTER_TURN_DELAY);
    }

    public int getComputerBalls() {
        return computerBalls;
    }

    /**
     * Writes the field before calling areThereMyBalls, which reads it to decide which group to
     * look for; reversing the order would check the side that has just finished.
     */
    public void setPlayerTurn(boolean playerTurn){
        this.playerTurn = playerTurn;

        // Only the black ball is left for the side to move. Need set black ball hole
        if(!areThereMyBalls()){
            System.out.println("\u0420\u045b\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u00bb\u0421\u0403\u0421\u040f \u0420\u00bb\u0420\u0451\u0421\u20ac\u0421\u040a \u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u2116 \u0421\u20ac\u0420\u00b0\u0421\u0402. \u0420\u045f\u0420\u0455\u0420\u0454\u0420\u00b0\u0420\u00b7\u0421\u2039\u0420\u0406\u0420\u00b0\u0420\u00b5\u0420\u0458 \u0420\u0491\u0420\u0451\u0420\u00b0\u0420\u00bb\u0420\u0455\u0420\u0456 \u0420\u0406\u0421\u2039\u0420\u00b1\u0420\u0455\u0421\u0402\u0420\u00b0 \u0420\u00bb\u0421\u0453\u0420\u00b7\u0421\u2039");
            // Shown every time the side now shooting has no group balls left, so repeated calls in
            // that state show it again.
            PoolGame.getInstance().showBlackHoleChooser();
        }
    }

    /**
     * True while either group is unassigned. Otherwise it scans the desk bodies for a BALL whose
     * ballType equals the shooter's group and returns at the first hit; for example, a player on
     * filled with one filled ball left gets true, and with none left gets false.
     */
    public boolean areThereMyBalls() {
        if(playerBalls == ObjectData.UNDEFINED_BALL || computerBalls == ObjectData.UNDEFINED_BALL)
            return true;

        int ballType;
        if(playerTurn) ballType = playerBalls;
        else ballType = computerBalls;

        for(Body body: desk.getBalls()){
            ObjectData data = (ObjectData)body.getUserData();
            if(data.type == ObjectType.BALL && data.ballType == ballType){
                return true;
            }
        }
        return false;
    }

    public boolean isPlayerTurn() {
        return playerTurn;
    }

    /**
     * Restores a saved game: the computer's group is derived from the player's, and setPlayerTurn
     * may show the hole chooser. If the computer is to move, its shot is scheduled at once.
     * touchState and fallenBalls are left untouched until the next startTurn.
     */
    public void load(int currentTurn, int playerBalls, boolean playerTurn) {
        this.currentTurnNumber = currentTurn;
        this.playerBalls = playerBalls;
        this.computerBalls = ObjectData.oppositeBall(playerBalls);
        setPlayerTurn(playerTurn);

        if(!playerTurn){
            desk.computerTurn(COMPUTER_TURN_DELAY);
        }
    }

    /**
     * The number of startTurn calls since startGame, or the value given to load; this getter,
     * getPlayerBalls and isPlayerTurn return the three values that load takes.
     */
    public int getCurrentTurn() {
        return currentTurnNumber;
    }

    public int getPlayerBalls() {
        return playerBalls;
    }

    /**
     * Resets the same fields as startGame, but leaves playerTurn false rather than true and does
     * not touch touchState or fallenBalls.
     */
    public void clearGameState() {
        currentTurnNumber = 0;
        playerBalls = ObjectData.UNDEFINED_BALL;
        computerBalls = ObjectData.UNDEFINED_BALL;
        playerTurn = false;
    }
}
