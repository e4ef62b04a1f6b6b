package p.sunmes.les;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.core.GameResources;
import p.sunmes.les.core.GameStage;
import p.sunmes.les.manager.ResourceManager;
import p.sunmes.les.manager.StageManager;

/**
 * The application: calls the game's hooks in the order initialize, (stage globals and input),
 * loadData, initScreens, then acts and draws the stage every frame.
 */
public abstract class BaseGame implements ApplicationListener {

    protected float worldWidth, worldHeight;
    protected Stage stage;

    /** Sets worldWidth/worldHeight and the resource settings; may build the stage. */
    protected abstract void initialize();

    protected abstract void initScreens();

    protected abstract void loadData();

    protected abstract void onDispose();

    @Override
    public void create() {
        initialize();
        if (stage == null) {
            stage = new Stage(new ExtendViewport(worldWidth, worldHeight));
        }
        StageManager.stage = stage;
        GameStage.root = stage.getRoot();
        GameStage.overlay = new Group();
        stage.addActor(GameStage.overlay);
        Gdx.input.setInputProcessor(stage);
        loadData();
        initScreens();
    }

    /**
     * The frame time is capped at 1/30 s, so a long stall does not make actions jump.
     */
    @Override
    public void render() {
        ScreenUtils.clear(0, 0, 0, 1);
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
        SoundManager.getInstance().pause();
    }

    @Override
    public void resume() {
        SoundManager.getInstance().resume();
    }

    /**
     * The shared batch and fonts of GameResources are disposed after the stage and then dropped.
     */
    @Override
    public void dispose() {
        onDispose();
        ResourceManager.getInstance().dispose();
        stage.dispose();
        GameResources resources = GameResources.getInstance();
        BitmapFont numberFont = resources.getNumberFont();
        BitmapFont textFont = resources.getTextFont();
        if (numberFont != null) {
            numberFont.dispose();
        }
        if (textFont != null && textFont != numberFont) {
            textFont.dispose();
        }
        resources.setNumberFont(null);
        resources.setTextFont(null);
        Batch batch = resources.getBatch();
        if (batch != null) {
            batch.dispose();
            resources.setBatch(null);
        }
    }
}
