/*
 * Builds the table screen: it centres the game area inside the window and adds the background,
 * buttons, power slider, covering strip and two ball collectors to the stage. It also owns the
 * Desk that simulates and draws the balls. Each render first works out from desk state, and from
 * whether the popup or black-hole chooser is attached, which controls are touchable, blinking or
 * covered; it then draws the stage with the desk on top. Overlays count as shown exactly while
 * they have a parent, so showing means addActor and hiding means remove.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntArray;

import ua.com.lorletia.billiard.model.Desk;
import ua.com.lorletia.billiard.model.ObjectCreator;
import ua.com.lorletia.billiard.model.ObjectData;

/**
 * Main game screen.
 */
public class GameScreen extends BaseScreen {
    public static final float BASE_W = 800;
    public static final float BASE_H = 480;
    /**
     * These bounds are computed once, when the class is first loaded, from PoolGame's scale and
     * offsets at that moment. The start is inset by one ball radius and the end by two, so a ball
     * centred anywhere in range stays inside the area. With an identity scale, zero offset and a
     * radius of 10, x runs from 60 to 737.
     */
    public static final float TOUCHABLE_DESK_WIDTH = PoolGame.getInstance().convertToGameScreen(697);
    public static final float TOUCHABLE_DESK_START_X = PoolGame.getInstance().convertToGameScreen(50)
            + PoolGame.getInstance().getGameDx() + ObjectCreator.BALL_RADIUS;
    public static final float TOUCHABLE_DESK_END_X = TOUCHABLE_DESK_START_X + TOUCHABLE_DESK_WIDTH - ObjectCreator.BALL_RADIUS * 2;
    public static final float TOUCHABLE_DESK_HEIGHT = PoolGame.getInstance().convertToGameScreen(327);
    public static final float TOUCHABLE_DESK_START_Y = PoolGame.getInstance().convertToGameScreen(100)
            + PoolGame.getInstance().getGameDy() + ObjectCreator.BALL_RADIUS;
    public static final float TOUCHABLE_DESK_END_Y = TOUCHABLE_DESK_START_Y + TOUCHABLE_DESK_HEIGHT - ObjectCreator.BALL_RADIUS * 2;

    public static final float BUTTON_WIDTH = PoolGame.getInstance().convertToGameScreen(141);
    public static final float BUTTON_HEIGHT = PoolGame.getInstance().convertToGameScreen(45);
    public static final float BUTTON_Y = PoolGame.getInstance().convertToGameScreen(2);

    private Desk desk;
    private TextureRegion whiteRegion = PoolGame.getInstance().getRegion("white-quad");
    private Power power;
    private PopupScreen popupScreen;
    private Button strikeButton;
    private Actor disableControl;
    private BlackHoleChooser blackHoleChooser;
    private BallCollector playerCollector;
    private BallCollector computerCollector;

    public GameScreen(SpriteBatch batch) {
        super(batch);

        setupGameSize();
        initBackground();

        desk = new Desk();

        // The listener sits on the stage, so it receives touches anywhere, not only on the table.
        stage.addListener(new FingerListener());

        initUi();
    }

    private void initUi() {
        // Order here is draw order: the covering strip is added after the buttons and power slider
        // so it lies over them. The popup and chooser are only created here and are attached
        // later.
        initButtons();
        initPower();
        initDisableControl();
        initPopupControl();
        initBlackHoleChooser();
        initCollectors();
    }


    // tune buttons control actor
    private void initButtons() {
        // Only the down and disabled drawables are set, so the buttons draw nothing at rest and
        // show the white quad only while pressed or disabled.
        Button.ButtonStyle whiteQuadButtonStyle = new Button.ButtonStyle();
        whiteQuadButtonStyle.down = new TextureRegionDrawable(whiteRegion);
        whiteQuadButtonStyle.disabled = whiteQuadButtonStyle.down;

        float newGameButtonX = PoolGame.getInstance().convertToGameScreen(3);
        Button newGameButton = new Button(whiteQuadButtonStyle);
        newGameButton.addListener(new NewGameListener());
        newGameButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        newGameButton.setPosition(newGameButtonX, BUTTON_Y);
        addActor(newGameButton);

        // Mirrors the new-game button at the right edge with the same 3-unit margin.
        float strikeButtonX = PoolGame.getInstance().getGameWidth() - BUTTON_WIDTH - PoolGame.getInstance().convertToGameScreen(3);
        strikeButton = new Button(whiteQuadButtonStyle);
        strikeButton.addListener(new StrikeListener());
        strikeButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        strikeButton.setPosition(strikeButtonX, BUTTON_Y);
        addActor(strikeButton);
    }

    // tune power control actor
    private void initPower() {
        float sliderX = PoolGame.getInstance().convertToGameScreen(188);
        float sliderY = PoolGame.getInstance().convertToGameScreen(2);
        power = new Power() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                GameScreen.this.desk.setBeatPower(getValue());
            }
        };
        power.setPosition(sliderX, sliderY);
        addActor(power);
    }

    // disable control
    private void initDisableControl() {
        disableControl = new DisableControl();
        addActor(disableControl);
    }

    private void initPopupControl() {
        popupScreen = new PopupScreen();
    }

    private void initBlackHoleChooser() {
        blackHoleChooser = new BlackHoleChooser();
    }

    private void initCollectors() {
        playerCollector = new BallCollector(true);
        // The position is set before any addBall, since each row is laid out from the collector's
        // position at the time a ball is added.
        playerCollector.setPosition(PoolGame.getInstance().convertToGameScreen(80), PoolGame.getInstance().convertToGameScreen(56));
        // Fills the collector with ball numbers 0 to 14 at start-up; clearGameState empties it.
        for (int i = 0; i < 15; i++) {
            playerCollector.addBall(i);
        }
        addActor(playerCollector);

        computerCollector = new BallCollector(false);
        // The computer's row starts near the top right and grows leftwards.
        computerCollector.setPosition(PoolGame.getInstance().convertToGameScreen(700), PoolGame.getInstance().convertToGameScreen(445));
        for (int i = 0; i < 15; i++) {
            computerCollector.addBall(i);
        }
        addActor(computerCollector);

    }

    public void clearGameState() {
        playerCollector.clear();
        computerCollector.clear();
        popupScreen.remove();
        disableControl.setVisible(false);
        blackHoleChooser.remove();
        desk.clearGameState();
    }

    @Override
    public void show() {
        super.show();
    }

    private void setupGameSize() {
        float gameWidth = PoolGame.getInstance().getGameWidth();
        float gameHeight = PoolGame.getInstance().getGameHeight();
        // Centres the game area in the window; a 1280-pixel-wide window with a 1200-wide game area
        // gives dx = 40.
        float dx = (Gdx.graphics.getWidth() - gameWidth) / 2;
        float dy = (Gdx.graphics.getHeight() - gameHeight) / 2;
        stage.getRoot().setSize(gameWidth, gameHeight);
        stage.getRoot().setPosition(dx, dy);
    }

    // tune background actor
    private void initBackground() {
        Image background = new Image(PoolGame.getInstance().getRegion("background"));
        background.setSize(PoolGame.getInstance().convertToGameScreen(GameScreen.BASE_W),
                PoolGame.getInstance().convertToGameScreen(GameScreen.BASE_H));
        addActor(background);
    }

    @Override
    public void render(float delta) {
        // These flags are recomputed every frame from current state, so nothing else has to keep
        // them in step. The slider is frozen while either overlay is attached and blinks only when
        // no round is running and no overlay is shown.
        power.setTouchable(!popupScreen.hasParent() && !blackHoleChooser.hasParent() ? Touchable.enabled : Touchable.disabled);
        power.setPowerBlinking(!desk.isRoundRunning() && !popupScreen.hasParent() && !blackHoleChooser.hasParent());
        disableControl.setVisible(desk.isRoundRunning() || blackHoleChooser.hasParent() || desk.isBeatBallDragging());
        // The desk is drawn after the stage so balls appear above the UI. With the popup attached
        // no balls are drawn, and with the chooser attached only renderBlackAndWhiteBalls runs.
        super.render(delta);
        if (!blackHoleChooser.hasParent() && !popupScreen.hasParent()) {
            desk.render(batch);
        } else if (blackHoleChooser.hasParent()) {
            desk.renderBlackAndWhiteBalls(batch);
        }
    }

    public void fadeBall(Body ball) {
        ObjectData data = (ObjectData) ball.getUserData();
        Image ballImage = new Image(data.sprite);
        ballImage.setSize(data.sprite.getWidth(), data.sprite.getHeight());
        ballImage.setPosition(data.sprite.getX() - PoolGame.getInstance().getGameDx(),
                data.sprite.getY() - PoolGame.getInstance().getGameDy());
        ballImage.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addActor(ballImage);

        // The beat ball is only faded; every other ball number also goes to a collector.
        if (data.ballType != ObjectData.BEAT_BALL) {
            addBallToBallCollector(data.number);
        }
    }

    public void showPopupScreen(int mode) {
        PoolGame.getInstance().playSound("finish");
        popupScreen.setMode(mode);
        addActor(popupScreen);
    }

    public void startNewGame() {
        desk.startNewGame();
    }

    public void showBlackHoleChooser() {
        blackHoleChooser.prepare();
        addActor(blackHoleChooser);
    }

    public void setHoleForBlackBall(int number) {
        desk.setHoleForBlackBall(number);
    }

    /**
     * Lets a pocket choice made elsewhere play out through the chooser's own removal path.
     */
    public void visualizeHoleNumber(int number) {
        blackHoleChooser.setHoleNumber(number);
    }

    public void addBallToBallCollector(int ballNumber) {
        // The collector is chosen by isPlayerTurn at the moment of the call.
        if (desk.getAI().isPlayerTurn()) {
            playerCollector.addBall(ballNumber);
        } else {
            computerCollector.addBall(ballNumber);
        }
    }

    public void addBallToPlayerCollector(int ballNumber) {
        playerCollector.addBall(ballNumber);
    }

    public void addBallToComputerCollector(int ballNumber) {
        computerCollector.addBall(ballNumber);
    }

    public void loadSavedGame() {
        desk.loadGame();
    }

    public IntArray getPlayerBalls() {
        return playerCollector.getBallNumbers();
    }

    public IntArray getComputerBalls() {
        return computerCollector.getBallNumbers();
    }

    public boolean computerPlayNow() {
        return !desk.getAI().isPlayerTurn();
    }

    // tune finger control actor
    class FingerListener extends InputListener {
        // listen for touches
        @Override
        public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            // Touches are ignored entirely while the popup is attached, and returning false also
            // means no touchDragged follows for this touch.
            if (popupScreen.getParent() == null) {
                float correctTouchX = x;
                float correctTouchY = y;
                // When only one coordinate lies inside the touchable range, the other is replaced
                // by the beat ball's current centre converted from world units. A touch beside the
                // table therefore still moves the target along one axis.
                if (canTouchX(x) && !canTouchY(y)) {
                    correctTouchY = desk.getBeatBall().getWorldCenter().y * Desk.WORLD_TO_SCREEN;
                } else if (!canTouchX(x) && canTouchY(y)) {
                    correctTouchX = desk.getBeatBall().getWorldCenter().x * Desk.WORLD_TO_SCREEN;
                }
                // While the beat ball is being dragged, a touch in range on either axis is
                // accepted; if it lands away from the ball at a place the desk allows, dragging
                // stops there. Without dragging, the touch must be fully inside the rectangle.
                if (desk.isBeatBallDragging()) {
                    if (canTouch(x, y) || canTouchX(x) || canTouchY(y)) {
                        if (desk.isBeatBallDragging() && !desk.touchedToBeatBall(correctTouchX, correctTouchY) && desk.canBeatBallBeAtTouchedPlace()) {
                            desk.setBeatBallDragging(false);
                        }
                        desk.setNeedShowBeatline(true);
                        desk.setTouchPosition(correctTouchX, correctTouchY);
                        // Returning true claims the touch so that later drags arrive in
                        // touchDragged.
                        return true;
                    }
                } else if (canTouch(x, y)) {
                    desk.setNeedShowBeatline(true);
                    desk.setTouchPosition(x, y);
                    return true;
                }
            }
            return false;
        }

        private boolean canTouch(float x, float y) {
            // All three checks fail while desk.isRoundRunning(), which blocks aiming and dragging
            // during a round.
            return x >= TOUCHABLE_DESK_START_X && x <= TOUCHABLE_DESK_END_X &&
                    y >= TOUCHABLE_DESK_START_Y && y <= TOUCHABLE_DESK_END_Y
                    && !desk.isRoundRunning();
        }

        private boolean canTouchX(float x) {
            return x >= TOUCHABLE_DESK_START_X && x <= TOUCHABLE_DESK_END_X && !desk.isRoundRunning();
        }

        private boolean canTouchY(float y) {
            return y >= TOUCHABLE_DESK_START_Y && y <= TOUCHABLE_DESK_END_Y && !desk.isRoundRunning();
        }

        @Override
        public void touchDragged(final InputEvent event, final float x, final float y, final int pointer) {
            // Repeats touchDown's one-axis correction but updates the touch position whether or
            // not the beat ball is being dragged.
            float correctTouchX = x;
            float correctTouchY = y;
            if (canTouchX(x) && !canTouchY(y)) {
                correctTouchY = desk.getBeatBall().getWorldCenter().y * Desk.WORLD_TO_SCREEN;
            } else if (!canTouchX(x) && canTouchY(y)) {
                correctTouchX = desk.getBeatBall().getWorldCenter().x * Desk.WORLD_TO_SCREEN;
            }
            if (canTouch(x, y) || canTouchX(x) || canTouchY(y)) {
                desk.setTouchPosition(correctTouchX, correctTouchY);
            }
            super.touchDragged(event, x, y, pointer);
        }

    }

    class NewGameListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Unlike the strike button, this one has no popup check, so it works while the popup
            // is attached.
            PoolGame.getInstance().startNewGame();
        }
    }

    class StrikeListener extends ClickListener {
        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            // The strike is ignored while the popup is attached; otherwise the desk is struck with
            // the slider's current value.
            if (popupScreen.getParent() == null) {
                desk.beat(power.getValue());
                super.clicked(event, x, y);
            }
        }
    }
}
