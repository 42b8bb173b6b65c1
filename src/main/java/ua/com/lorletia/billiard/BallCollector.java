/*
 * Holds the numbers of balls handed to it in order and shows each as a square sprite from region
 * "b" plus the number, sized to the actor height. Every addBall re-lays the whole row from the
 * actor's current position, so the position must be set before balls are added; draw only paints
 * the stored sprites.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import ua.com.lorletia.billiard.model.ObjectCreator;

/**
 * Ball collector, keeps the numbers of collected balls and draws them as an overlapping row of sprites.
 */
public class BallCollector extends Actor {
    private Array<Sprite> sprites = new Array<Sprite>();
    private IntArray ballNumbers = new IntArray();
    private boolean leftToRightDirection;

    public BallCollector(boolean leftToRightDirection) {
        this.leftToRightDirection = leftToRightDirection;
        setHeight(ObjectCreator.BALL_RADIUS * 2);
        setWidth(5);
    }

    public void addBall(final int ballNumber) {
        ballNumbers.add(ballNumber);
        sprites.add(new Sprite(PoolGame.getInstance().getRegion("b" + ballNumber)));
        sprites.peek().setSize(getHeight(), getHeight());
        // Each sprite after the first sits three quarters of its predecessor's width further
        // along, so neighbours overlap by a quarter. With a height of 20, the third ball starts 30
        // units right of the actor, or 30 units left when leftToRightDirection is false.
        for (int i = 0; i < this.sprites.size; i++) {
            Sprite currentSprite = sprites.get(i);
            if (i == 0) {
                currentSprite.setPosition(getX(), getY());
            } else {
                Sprite predecessorSprite = sprites.get(i - 1);
                if (leftToRightDirection) {
                    currentSprite.setPosition(predecessorSprite.getX() + predecessorSprite.getWidth() / 4 * 3,
                            predecessorSprite.getY());
                } else {
                    currentSprite.setPosition(predecessorSprite.getX() - predecessorSprite.getWidth() / 4 * 3,
                            predecessorSprite.getY());
                }
            }
        }
    }

    public void clear() {
        sprites.clear();
        ballNumbers.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        super.draw(batch, parentAlpha);
        for (Sprite sprite : sprites) {
            sprite.draw(batch);
        }
    }

    /**
     * Returns the live array, not a copy, so callers see later additions and the effect of
     * clear().
     */
    public IntArray getBallNumbers() {
        return ballNumbers;
    }
}
