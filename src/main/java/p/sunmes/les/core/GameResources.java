package p.sunmes.les.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * The resource settings the game makes at start, and its shared fonts and batch.
 */
public class GameResources {

    /** Look images up in the atlas at atlasPath first. */
    public static boolean useAtlas;
    /** Load the atlas at once when it is needed before the loading screen has loaded it. */
    public static boolean autoLoad;
    public static boolean debugMode, logLoading, compressTextures;
    public static String atlasPath;
    /** The internal folder that every resource path is relative to. */
    public static String resourceDir;
    public static int cellWidth, cellHeight;

    private static GameResources instance;

    private BitmapFont numberFont, textFont;
    private Batch batch;

    public static GameResources getInstance() {
        if (instance == null) {
            instance = new GameResources();
        }
        return instance;
    }

    /** The internal file at path below resourceDir. */
    public static FileHandle getFile(String path) {
        return Gdx.files.internal(resourceDir + "/" + path);
    }

    public BitmapFont getNumberFont() {
        return numberFont;
    }

    public void setNumberFont(BitmapFont numberFont) {
        this.numberFont = numberFont;
    }

    public BitmapFont getTextFont() {
        return textFont;
    }

    public void setTextFont(BitmapFont textFont) {
        this.textFont = textFont;
    }

    public Batch getBatch() {
        return batch;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }
}
