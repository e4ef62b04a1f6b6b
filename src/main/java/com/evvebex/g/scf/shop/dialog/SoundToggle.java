/*
 * Actor that turns sound effects on and off: it draws the sound icon and, while the saved setting
 * has sound off, the close icon inset over it. Construction aligns SoundManager with the saved
 * setting. Each tap inverts SoundManager's current state, applies it, stores it in the save data
 * and saves.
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

public final class SoundToggle extends Actor {
    
    private TextureRegion soundIcon, closeIcon;
    private float offsetX, offsetY;
    
    public SoundToggle() {
        soundIcon = Assets.getRegion("dialog/Z-yinxiao.png");
        setSize(soundIcon.getRegionWidth(), soundIcon.getRegionHeight());
        
        closeIcon = Assets.getRegion("dialog/Z-guanbi.png");
        // The inset is stored as a fraction of the size: an 80-high actor with a 40-high close
        // icon gives 0.25, so the overlay starts 20 up and is 40 high, and it scales if the actor
        // is resized.
        offsetX = getWidth() / 2 - closeIcon.getRegionWidth() / 2;
        offsetY = getHeight() / 2 - closeIcon.getRegionHeight() / 2;
        offsetX /= getWidth();
        offsetY /= getHeight();
        
        // The saved setting wins over SoundManager's state, and SoundManager is changed only when
        // the two differ.
        if (SoundManager.getInstance().isSoundEnabled() != SaveManager.getData().soundEnabled) {
            if (SaveManager.getData().soundEnabled) {
                SoundManager.getInstance().enableSound();
            }
            else {
                SoundManager.getInstance().disableSound();
            }
        }
        
        addListener(new CallbackListener(new Callback<Object>() {
            @Override
            public void call(Object param) {
                // The new flag is the inverse of what SoundManager reports, so a tap always moves
                // both to the same state.
                SaveManager.getData().soundEnabled = !SoundManager.getInstance().isSoundEnabled();
                
                if (SaveManager.getData().soundEnabled == false) {
                    SoundManager.getInstance().disableSound();
                }
                else {
                	SoundManager.getInstance().enableSound();
                }
                
                SaveManager.save();
            }
        }));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        RenderUtil.drawActor(batch, parentAlpha, soundIcon, this);
        
        // Checked on every draw, so the overlay tracks the saved flag whatever changed it. The
        // overlay uses the actor's colour, origin, scale and rotation.
        if (!SaveManager.getData().soundEnabled) {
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
