/*
 * A scene2d screen that routes input to its stage once shown. Each frame it clears to black, then
 * advances and draws the stage with the shared sprite batch. Subclasses put actors on the stage
 * through addActor and extend render to draw more.
 */
package ua.com.lorletia.billiard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Base screen, a stage drawn with the given batch in window pixels.
 */
public class BaseScreen implements Screen {
    protected SpriteBatch batch;
    protected Stage stage;

    public BaseScreen(SpriteBatch batch) {
        this.batch = batch;
        // The stage draws with the batch passed in instead of making its own, so the stage's
        // dispose leaves the batch to whoever created it.
        stage = new Stage(new ScreenViewport(), batch);
    }

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    @Override
    public void show() {
        // The stage's actors get touches only after show has run; Game.setScreen is what calls it.
        Gdx.input.setInputProcessor(stage);
    }

    // the stage ends the batch after drawing, so subclasses may begin it again
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera, so stage coordinates start at the window's lower left
        // corner and match window pixels.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
