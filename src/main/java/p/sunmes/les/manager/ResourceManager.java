/*
 * Keeps one lazily built AssetManager that resolves every path through GameResources.getFile, plus
 * a name-keyed map of other disposables, behind a lazily created singleton. prepare, loadMusics
 * and loadSounds only queue work for the caller to drive, while getTexture blocks until the atlas
 * is loaded. dispose releases the named disposables, then the asset manager, and clears the
 * singleton, so later calls start from an empty manager.
 */
package p.sunmes.les.manager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import p.sunmes.les.core.GameResources;

/**
 * Owns the AssetManager (paths relative to the resource folder) and other disposables by name.
 */
public class ResourceManager implements Disposable {

    /** Resolves asset paths like file(). */
    public static final FileHandleResolver fileResolver = ResourceManager::file;

    private static ResourceManager instance;

    private AssetManager assetManager;
    /**
     * Insertion order is kept, so dispose releases entries in the order they were added; adding
     * under an existing name replaces the entry.
     */
    private final Map<String, Disposable> disposables = new LinkedHashMap<String, Disposable>();

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public static FileHandle file(String path) {
        return GameResources.getFile(path);
    }

    public AssetManager getAssetManager() {
        if (assetManager == null) {
            // Built on first request and again after dispose sets it to null, so a call after
            // dispose gets a fresh, empty manager.
            assetManager = new AssetManager(fileResolver);
        }
        return assetManager;
    }

    /**
     * Queues the atlas; the caller drives getAssetManager().update() until it is loaded.
     */
    public void prepare() {
        AssetManager manager = getAssetManager();
        String path = GameResources.atlasPath;
        // The contains check keeps repeated prepare calls from queuing the atlas a second time.
        if (GameResources.useAtlas && path != null && !manager.contains(path)) {
            manager.load(path, TextureAtlas.class);
        }
    }

    public void loadMusics(List<String> paths) {
        for (String path : paths) {
            getAssetManager().load(path, Music.class);
        }
    }

    public void loadSounds(List<String> paths) {
        for (String path : paths) {
            getAssetManager().load(path, Sound.class);
        }
    }

    /** The first page of the atlas, loaded at once if it is not yet. */
    public Texture getTexture() {
        AssetManager manager = getAssetManager();
        String path = GameResources.atlasPath;
        if (!manager.contains(path)) {
            manager.load(path, TextureAtlas.class);
        }
        // Blocks, running the loader, until this asset is loaded.
        TextureAtlas atlas = manager.finishLoadingAsset(path);
        return atlas.getTextures().first();
    }

    public Disposable getDisposable(String name) {
        return disposables.get(name);
    }

    public void addDisposable(String name, Disposable disposable) {
        disposables.put(name, disposable);
    }

    /**
     * Disposes the named disposables, then every asset. The next getInstance() starts afresh.
     */
    @Override
    public void dispose() {
        // A copy is iterated so that a dispose which adds or removes named entries does not break
        // the loop.
        for (Disposable disposable : new ArrayList<Disposable>(disposables.values())) {
            disposable.dispose();
        }
        disposables.clear();
        if (assetManager != null) {
            assetManager.dispose();
            assetManager = null;
        }
        if (instance == this) {
            instance = null;
        }
    }
}
