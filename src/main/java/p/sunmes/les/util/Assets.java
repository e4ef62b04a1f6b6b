package p.sunmes.les.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import p.sunmes.les.core.GameResources;
import p.sunmes.les.manager.ResourceManager;
import p.sunmes.les.manager.StageManager;

/**
 * Images and regions by their resource path, and small actor helpers.
 */
public final class Assets {

    /** Min and mag filter of every loose texture loaded here. */
    public static Texture.TextureFilter textureFilter = Texture.TextureFilter.Linear;

    private static final String BLANK = "Assets_Blank_Texture";

    private Assets() {
    }

    /**
     * The region for a resource path with folder and extension, e.g. "dialog/Z-play.png": the atlas
     * region of that exact name, else the loose file of that path. Both stay cached in
     * ResourceManager's AssetManager.
     */
    public static TextureRegion getRegion(String key) {
        TextureAtlas atlas = atlas();
        if (atlas != null) {
            TextureRegion region = atlas.findRegion(key);
            if (region != null) {
                return region;
            }
        }
        AssetManager manager = ResourceManager.getInstance().getAssetManager();
        if (!manager.contains(key)) {
            TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
            parameter.minFilter = textureFilter;
            parameter.magFilter = textureFilter;
            manager.load(key, Texture.class, parameter);
        }
        Texture texture = manager.finishLoadingAsset(key);
        return new TextureRegion(texture);
    }

    /** A new image of the region, at the region's size. */
    public static Image createImage(String key) {
        return new Image(getRegion(key));
    }

    /** A stage-sized image of plain white, for the caller to tint. */
    public static Image createBlankImage() {
        ResourceManager resources = ResourceManager.getInstance();
        Texture texture = (Texture) resources.getDisposable(BLANK);
        if (texture == null) {
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            texture = new Texture(pixmap);
            pixmap.dispose();
            resources.addDisposable(BLANK, texture);
        }
        Image image = new Image(texture);
        fitScreen(image);
        return image;
    }

    /** Touches go through the actor and its children to what lies below. */
    public static void passThroughTouch(Actor a) {
        a.setTouchable(Touchable.disabled);
    }

    /** Sizes a still empty (0x0) actor to the stage and centres its origin. */
    public static void prepareActor(Actor a) {
        if (a.getWidth() == 0 && a.getHeight() == 0) {
            fitScreen(a);
        }
        a.setOrigin(Align.center);
    }

    public static void fitScreen(Actor a) {
        Stage stage = StageManager.stage;
        if (stage != null) {
            a.setSize(stage.getWidth(), stage.getHeight());
        }
    }

    /**
     * The main atlas, loaded at once on first need when autoLoad is set (the loading screen asks for
     * its logo before the queue runs); null without an atlas.
     */
    private static TextureAtlas atlas() {
        String path = GameResources.atlasPath;
        if (!GameResources.useAtlas || path == null) {
            return null;
        }
        AssetManager manager = ResourceManager.getInstance().getAssetManager();
        if (manager.isLoaded(path, TextureAtlas.class)) {
            return manager.get(path, TextureAtlas.class);
        }
        if (!GameResources.autoLoad) {
            return null;
        }
        if (!manager.contains(path)) {
            manager.load(path, TextureAtlas.class);
        }
        return manager.finishLoadingAsset(path);
    }
}
