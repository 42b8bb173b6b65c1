/*
 * Shows the strike power as a bar filled from the left over a dark background, in proportion to a
 * value from 0 to 100. A touch or drag sets the value from the touch's x position across the
 * actor's width. While setPowerBlinking is on, act accumulates a timer that draw uses to dim the
 * whole control.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Strike power actor, the player drags along it to set the power from 0 to 100.
 */
public class Power extends Actor {
    private TextureRegion darkRegion = PoolGame.getInstance().getRegion("dark-quad");
    private TextureRegion powerRegion = PoolGame.getInstance().getRegion("power");
    private float value;
    private boolean powerBlinking;
    private float blinkTime;

    public Power() {
        // fills the bottom bar between the two buttons
        setSize(PoolGame.getInstance().convertToGameScreen(424), GameScreen.BUTTON_HEIGHT);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x is local to the actor, so the left edge gives 0 and the right edge 100, and
                // setValue clamps a drag that goes past either edge. Example: x 318 on a width of
                // 424 gives 318 / 424 * 100 = 75.
                setValue(x / getWidth() * 100);
                // Returning true claims the touch, so the stage sends the drags that follow to
                // this listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                setValue(x / getWidth() * 100);
            }
        });
    }

    public void setValue(float value) {
        this.value = MathUtils.clamp(value, 0, 100);
    }

    public float getValue() {
        return value;
    }

    public void setPowerBlinking(boolean blinking) {
        powerBlinking = blinking;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Turning blinking off resets the timer to 0, so the next blink starts at full brightness.
        blinkTime = powerBlinking ? blinkTime + delta : 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // while blinking the control is dimmed every other half second
        batch.setColor(1, 1, 1, blinkTime % 1 > 0.5f ? 0.4f : 1);
        batch.draw(darkRegion, getX(), getY(), getWidth(), getHeight());
        // The fill is value percent of the actor's width and is drawn with the same tint as the
        // background.
        batch.draw(powerRegion, getX(), getY(), getWidth() * value / 100, getHeight());
    }
}
