package com.evvebex;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.layer.BaseLayer;
import com.evvebex.game.scene.MainGame;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import p.sunmes.les.manager.ResourceManager;
import p.sunmes.les.manager.StageManager;

/**
 * Starts MainGame the way the launcher does, on the headless backend with a GL20 stand-in that
 * reports shaders compiled and linked and answers zero elsewhere, and drives it frame by frame.
 */
public final class GameHarness {

    public static final float FRAME = 1 / 30f;

    /** URIs the game asked to open. */
    public static final List<String> openedUris = new ArrayList<String>();

    /** Whether the game asked the application to exit. */
    public static boolean exitRequested;

    private static HeadlessApplication application;

    public final MainGame game = new MainGame();

    /**
     * A fresh game with no save file, run until the loading layer has handed over to the menu.
     */
    public static GameHarness startAtMenu() {
        GameHarness harness = start(true);
        // The loader threads run on wall-clock time; finish their queue so frames need not wait.
        ResourceManager.getInstance().getAssetManager().finishLoading();
        harness.runUntil(() -> LayerManager.peek() instanceof com.evvebex.scf.board.MenuScreen, 10);
        return harness;
    }

    /**
     * A game started as the launcher starts it; the save file is deleted first when fresh.
     */
    public static GameHarness start(boolean fresh) {
        if (application == null) {
            application = new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                    }
                    return type == boolean.class ? false : type == String.class ? "" : type == float.class ? 0f : null;
                });
        Gdx.graphics = new MockGraphics() {
            @Override
            public float getDeltaTime() {
                return FRAME;
            }

            @Override
            public int getWidth() {
                return 720;
            }

            @Override
            public int getHeight() {
                return 1280;
            }

            @Override
            public int getBackBufferWidth() {
                return 720;
            }

            @Override
            public int getBackBufferHeight() {
                return 1280;
            }
        };
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("openURI")) {
                        openedUris.add((String) args[0]);
                        return true;
                    }
                    return null;
                });
        final Application real = application;
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("exit")) {
                        exitRequested = true;
                        return null;
                    }
                    return method.invoke(real, args);
                });
        openedUris.clear();
        exitRequested = false;
        GameConfig.testLevel = false;
        AdManager.setAdProvider(null);
        if (fresh) {
            new File(Gdx.files.getLocalStoragePath(), "save.js.dat").delete();
        }
        forgetSave();
        GameHarness harness = new GameHarness();
        harness.game.create();
        return harness;
    }

    /**
     * Drops SaveManager's cached progress, as a restart of the program does.
     */
    public static void forgetSave() {
        try {
            Field instance = SaveManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Stage stage() {
        return StageManager.stage;
    }

    public void step(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) {
            game.render();
        }
    }

    /**
     * Renders frames until the condition holds; fails after maxSeconds of game time.
     */
    public void runUntil(BooleanSupplier condition, float maxSeconds) {
        for (float t = 0; !condition.getAsBoolean(); t += FRAME) {
            if (t > maxSeconds) {
                throw new AssertionError("condition not reached in " + maxSeconds + " s");
            }
            game.render();
        }
    }

    /**
     * Runs until a layer of that type is on top and the screen transition has settled.
     */
    public <T extends BaseLayer> T waitForLayer(Class<T> type) {
        runUntil(() -> type.isInstance(LayerManager.peek()), 10);
        step(0.5f);
        return type.cast(LayerManager.peek());
    }

    /**
     * Presses and releases at the actor's centre, through the stage.
     */
    public void tap(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        touch(p.x, p.y);
    }

    public void touch(float stageX, float stageY) {
        Vector2 s = stage().stageToScreenCoordinates(new Vector2(stageX, stageY));
        stage().touchDown((int) s.x, (int) s.y, 0, 0);
        stage().touchUp((int) s.x, (int) s.y, 0, 0);
        step(FRAME);
    }

    /**
     * Presses on from, drags to to and releases there, letting the stage fire enter and exit.
     */
    public void drag(Actor from, Actor to) {
        Vector2 a = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
        Vector2 b = to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2));
        a = stage().stageToScreenCoordinates(a);
        b = stage().stageToScreenCoordinates(b);
        stage().touchDown((int) a.x, (int) a.y, 0, 0);
        step(FRAME);
        stage().touchDragged((int) b.x, (int) b.y, 0);
        step(FRAME);
        stage().touchUp((int) b.x, (int) b.y, 0, 0);
        step(FRAME);
    }

    public void key(int keycode) {
        stage().keyDown(keycode);
        stage().keyUp(keycode);
        step(FRAME);
    }

    public void dispose() {
        game.dispose();
    }
}
