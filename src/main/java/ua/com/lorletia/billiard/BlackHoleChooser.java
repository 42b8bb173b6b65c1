/*
 * Shows a dimmed panel with a centred title and six pulsing ball images, one per pocket, and lets
 * the player pick the pocket for the black ball. A click is ignored while the computer moves.
 * Otherwise the click, or setHoleNumber for a number chosen elsewhere, reports the number to
 * PoolGame, grows that image threefold over half a second and then removes the whole chooser from
 * its parent. prepare restores the scales before the chooser is shown again.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ua.com.lorletia.billiard.model.ObjectCreator;

/**
 * Black hole chooser actor.
 */
public class BlackHoleChooser extends Group {
    private TextureRegion darkRegion = PoolGame.getInstance().getRegion("dark-quad");
    private TextureRegion chooseHoleRegion = PoolGame.getInstance().getRegion("choose-hole-title");

    private float titleWidth = PoolGame.getInstance().convertToGameScreen(chooseHoleRegion.getRegionWidth());
    private float titleHeight = PoolGame.getInstance().convertToGameScreen(chooseHoleRegion.getRegionHeight());

    public BlackHoleChooser() {
        float width = PoolGame.getInstance().convertToGameScreen(GameScreen.BASE_W);
        float height = PoolGame.getInstance().convertToGameScreen(432);
        setSize(width, height);
        setPosition(0, PoolGame.getInstance().convertToGameScreen(48));

        initBalls();

        addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.5f), Actions.fadeOut(0.5f))));
    }

    private void initBalls() {
        // Positions are pocket centres in the 800-wide base layout; numbers run 1 to 3 along the
        // top and 4 to 6 back along the bottom.
        addActor(createBall(1, 50, 382));
        addActor(createBall(2, 395, 396));
        addActor(createBall(3, 750, 382));
        addActor(createBall(4, 750, 50));
        addActor(createBall(5, 395, 36));
        addActor(createBall(6, 50, 50));
    }

    private Image createBall(int number, float x, float y) {
        Image result = new Image(PoolGame.getInstance().getRegion("b0"));
        // setHoleNumber matches against this user object, so every child must carry an Integer.
        result.setUserObject(number);
        result.setSize(ObjectCreator.HOLE_RADIUS * 1.5f, ObjectCreator.HOLE_RADIUS * 1.5f);
        result.setOrigin(result.getWidth() / 2, result.getHeight() / 2);
        result.setPosition(PoolGame.getInstance().convertToGameScreen(x) - result.getWidth() / 2,
                PoolGame.getInstance().convertToGameScreen(y) - result.getWidth() / 2);
        result.addListener(new RemoveListener(number));
        return result;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The panel and title are drawn in white so that the pulsing alpha in this group's colour
        // reaches only the ball images.
        batch.setColor(Color.WHITE);
        batch.draw(darkRegion, getX(), getY(), getWidth(), getHeight());
        batch.draw(chooseHoleRegion, getX() + (getWidth() - titleWidth) / 2, getY() + (getHeight() - titleHeight) / 2);
        batch.setColor(getColor());
        super.draw(batch, parentAlpha);
    }

    public void prepare() {
        for (Actor actor : getChildren()) {
            // A previous choice leaves one image scaled to 3, so scales are reset before reuse.
            actor.setScale(1);
        }
    }

    public void setHoleNumber(int holeNumber) {
        for (Actor actor : getChildren()) {
            int number = (Integer)actor.getUserObject();
            if (number == holeNumber) {
                // A bare event carrying the matching image lets the same removal path run without
                // a click. Only the first match is used, and an unknown number changes nothing.
                InputEvent event = new InputEvent();
                event.setListenerActor(actor);
                new RemoveListener(number).performRemove(event);
                break;
            }
        }
    }


    class RemoveListener extends ClickListener {
        private int number;

        public RemoveListener(int number) {
            this.number = number;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!PoolGame.getInstance().computerPlayNow()) {
                performRemove(event);
            }
        }

        public void performRemove(InputEvent event) {
            PoolGame.getInstance().setHoleForBlackBall(number);
            event.getListenerActor().addAction(Actions.scaleTo(3, 3, 0.5f));
            // This action is added to the enclosing chooser, not the image, so after the
            // half-second growth the chooser itself leaves the stage.
            addAction(Actions.sequence(Actions.delay(0.5f), Actions.removeActor()));
        }
    }
}
