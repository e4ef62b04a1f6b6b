/*
 * Actor that turns background music on and off: it draws the music icon and, while the saved
 * setting has music off, a close icon inset over it. Construction brings SoundManager into line
 * with the saved setting. Each tap inverts SoundManager's current state, applies the result,
 * stores it in the save data and saves.
 */
package com.evvebex.g.scf.shop.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.render.RenderUtil;

import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.util.Assets;

public final class MusicToggle extends Actor {
    
    private TextureRegion musicIcon, closeIcon;
    private float offsetX, offsetY;
    
    public MusicToggle() {
        musicIcon = Assets.getRegion("dialog/Z-yinyue.png");
        setSize(musicIcon.getRegionWidth(), musicIcon.getRegionHeight());
        
        closeIcon = Assets.getRegion("dialog/Z-guanbi.png");
        // The inset is kept as a fraction of the actor's size so the overlay follows any resizing:
        // an 80-wide actor with a 40-wide close icon gives (40 - 20) / 80 = 0.25, drawn from x +
        // 20 with width 80 * 0.5 = 40.
        offsetX = getWidth() / 2 - closeIcon.getRegionWidth() / 2;
        offsetY = getHeight() / 2 - closeIcon.getRegionHeight() / 2;
        offsetX /= getWidth();
        offsetY /= getHeight();
        
        // SoundManager is only touched when it disagrees with the saved flag.
        if (SoundManager.getInstance().isMusicEnabled() != SaveManager.getData().musicEnabled) {
            if (SaveManager.getData().musicEnabled) {
                SoundManager.getInstance().enableMusic();
            }
            else {
                SoundManager.getInstance().disableMusic();
            }
        }
        
        addListener(new CallbackListener(new Callback<Object>() {
            @Override
            public void call(Object param) {
                // The new setting is the inverse of what SoundManager reports, not of the saved
                // flag, so the two cannot drift apart on a tap.
                SaveManager.getData().musicEnabled = !SoundManager.getInstance().isMusicEnabled();
             
                if (SaveManager.getData().musicEnabled == false) {
                    SoundManager.getInstance().disableMusic();
                }
                else {
                	SoundManager.getInstance().enableMusic();
                }
                
                SaveManager.save();
            }
        }));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        RenderUtil.drawActor(batch, parentAlpha, musicIcon, this);
        
        // The saved flag is read on every draw, so the overlay follows changes made elsewhere. The
        // overlay uses the actor's colour, origin, scale and rotation.
        if (!SaveManager.getData().musicEnabled) {
            RenderUtil.drawColoredRegion(
                    batch,
                    parentAlpha,
                    closeIcon,
                    getColor(), 
                    getX() + offsetX * getWidth(),
                    getY() + offsetY * getHeight(),
                    getOriginX(),
                    getOriginY(),
                    getWidth() * (1f - 2 * offsetX),
                    getHeight() * (1f - 2 * offsetY),
                    getScaleX(),
                    getScaleY(),
                    getRotation());
        }
    }
}
