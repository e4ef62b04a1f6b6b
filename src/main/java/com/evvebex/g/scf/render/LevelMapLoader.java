/*
 * Loads Tiled maps through the resource manager's file resolver instead of the TMX files' own
 * paths. Tile images are looked up as atlas regions through an ImageResolver, by default
 * LevelImageResolver, which keeps only the file name and places it under "level/".
 */
package com.evvebex.g.scf.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.ImageResolver;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

import com.badlogic.gdx.utils.SerializationException;

import p.sunmes.les.manager.ResourceManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

/**
 * 关卡地图加载器
 */

public final class LevelMapLoader extends TmxMapLoader {

    private ImageResolver imageResolver;

    public LevelMapLoader() {
        super(ResourceManager.fileResolver);
        this.imageResolver = new LevelImageResolver();
    }

    public LevelMapLoader(ImageResolver imageResolver) {
        super(ResourceManager.fileResolver);
        this.imageResolver = imageResolver;
    }

    /**
     * On a parse error the error is only printed, and the method returns whatever the inherited map
     * field holds.
     */
    @Override
    public TiledMap load(String fileName) {
        System.out.println("Load Map :" + fileName);
        try {
            // Sets the inherited XML root before the map is built from the same file with default
            // Parameters.
            root = xml.parse(ResourceManager.file(fileName));
            map = loadTiledMap(ResourceManager.file(fileName), new Parameters(), imageResolver);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
        return map;
    }

    public final class LevelImageResolver implements ImageResolver {

        @Override
        public TextureRegion getImage(String name) {
            // Drops everything up to the last slash, so "../tiles/floor.png" becomes
            // "level/floor.png"; a name without a slash is used whole, because lastIndexOf gives
            // -1 and the substring starts at 0.
            return Assets.getRegion(TextUtil.format("level/%s",
                    name.substring(name.lastIndexOf('/') + 1)));
        }
    }
}
