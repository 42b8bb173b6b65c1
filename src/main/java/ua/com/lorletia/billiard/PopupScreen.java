/*
 * A full-width actor that dims the table with a stretched dark region and centres a win or lose
 * title over it. setMode must run before the first draw, because draw reads titleRegion, which
 * starts out null.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * End of game popup actor, covers the table and leaves the bottom bar free.
 */
public class PopupScreen extends Actor {
    private TextureRegion darkRegion = PoolGame.getInstance().getRegion("dark-quad");
    private TextureRegion titleRegion;

    public PopupScreen() {
        // In design units it spans the full width and 432 units of height, starting 48 units above
        // the bottom.
        setSize(PoolGame.getInstance().convertToGameScreen(GameScreen.BASE_W), PoolGame.getInstance().convertToGameScreen(432));
        setPosition(0, PoolGame.getInstance().convertToGameScreen(48));
    }

    /**
     * @param mode 1 when the player lost, 2 when the player won
     */
    public void setMode(int mode) {
        // Every mode except 2 picks the lose title, not just mode 1.
        titleRegion = PoolGame.getInstance().getRegion(mode == 2 ? "win-title" : "lose-title");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The title keeps its atlas pixel size, read as design units and converted like the rest
        // of the layout. It is then centred by offsetting it by half of the spare width and
        // height.
        float titleWidth = PoolGame.getInstance().convertToGameScreen(titleRegion.getRegionWidth());
        float titleHeight = PoolGame.getInstance().convertToGameScreen(titleRegion.getRegionHeight());
        batch.setColor(Color.WHITE);
        batch.draw(darkRegion, getX(), getY(), getWidth(), getHeight());
        batch.draw(titleRegion, getX() + (getWidth() - titleWidth) / 2, getY() + (getHeight() - titleHeight) / 2,
                titleWidth, titleHeight);
    }
}
