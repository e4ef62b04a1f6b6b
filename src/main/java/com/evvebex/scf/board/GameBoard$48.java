/*
 * Supplies images while a map loads: every name maps to one TextureRegion, which is built once in
 * the constructor.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.ImageResolver;
import p.sunmes.les.manager.ResourceManager;

// Resolves every map image to the same placeholder region.
final class GameBoard$48 implements ImageResolver
{
    private TextureRegion texture;
    
    @Override
    public final TextureRegion getImage(final String s) {
        return this.texture;
    }
    
    GameBoard$48(final GameBoard gameBoard) {
        // The region starts at the texture's top-left corner and spans 1000 by 1000 pixels.
        this.texture = new TextureRegion(ResourceManager.getInstance().getTexture(), 1000, 1000);
    }
}
