/*
 * Draws a white quad, tinted by its own colour, over a strip 800 by 48 base units that spans the
 * button and power row; GameScreen switches its visibility each frame.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Disable control actor.
 */
public class DisableControl extends Actor {
    private TextureRegion whiteQuad = PoolGame.getInstance().getRegion("white-quad");

    public DisableControl() {
        setSize(PoolGame.getInstance().convertToGameScreen(800), PoolGame.getInstance().convertToGameScreen(48));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        batch.draw(whiteQuad, getX(), getY(), getWidth(), getHeight());
    }
}
