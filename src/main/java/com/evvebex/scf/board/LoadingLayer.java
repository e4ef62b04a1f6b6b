/*
 * Shows the loading screen: a white background, a blue progress bar at the layer's bottom-left and
 * a logo that fades in. After the fade, one action steps the asset manager each frame and widens
 * the bar to match its progress. When loading is done, it waits out the rest of at least one
 * second and then switches to the menu screen. init also queues music, sounds and particle
 * emitters, sets the button click sound and starts ads.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.ParticleCache;
import com.evvebex.g.scf.layer.BaseLayer;
import com.evvebex.g.scf.render.ImagePaths;
import p.sunmes.les.action.Task;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.manager.ResourceManager;
import p.sunmes.les.util.Assets;

import java.util.ArrayList;
import java.util.Arrays;

public final class LoadingLayer extends BaseLayer
{
    /**
     * Counts seconds spent in the loading action only; the 0.5s fade-in is not included.
     */
    float elapsedTime;
    private Image logoImage;
    Image progressBar;
    
    @Override
    public final void init() {
        Assets.fitScreen(this);
        final Image background = Assets.createBlankImage();
        background.setColor(Color.WHITE);
        this.addActor(background);
        (this.progressBar = Assets.createBlankImage()).setOrigin(Align.bottomLeft);
        this.progressBar.setColor(Color.BLUE);
        this.progressBar.setSize(0.0f, 5.0f);
        this.addActor(this.progressBar);
        this.addActor(this.logoImage = Assets.createImage("kuyou-logo.png"));
        this.logoImage.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f, Align.center);
        // Starting at zero alpha lets the 0.5s fadeIn bring the logo up from invisible.
        this.logoImage.getColor().a = 0.0f;
        // Local reference for the anonymous action, where this would mean the action itself.
        final LoadingLayer layer = this;
        // Example: if loading takes 0.3s the delay becomes 0.7s, and if it takes 1.5s the delay
        // becomes 0.
        final DelayAction rest = Actions.delay(1.0f);
        // Fade in the logo, then keep updating the asset loading until it is finished.
        this.logoImage.addAction(Actions.sequence(Actions.fadeIn(0.5f), new Action() {
            @Override
            public final boolean act(final float delta) {
                layer.elapsedTime += delta;
                // getProgress is a fraction from 0 to 1, so a value of 0.5 fills half the layer's
                // width.
                layer.progressBar.setWidth(ResourceManager.getInstance().getAssetManager().getProgress() * layer.getWidth());
                // update() loads a bit more each frame and returns true only once all queued
                // assets are loaded. That ends this action and lets the sequence move on to the
                // delay, which waits out what is left of one second of loading.
                rest.setDuration(Math.max(1.0f - layer.elapsedTime, 0.0f));
                return ResourceManager.getInstance().getAssetManager().update();
            }
        }, rest, new Task() {
            @Override
            public final void run() {
                LayerManager.transitionTo(new MenuScreen());
            }
        }));
        // The sequence only starts stepping the asset manager after the 0.5s fade-in, so every
        // load requested from here on is queued before its first update().
        ParticleCache.loadEmitters();
        ResourceManager.getInstance().prepare();
        final ArrayList<String> musicList = new ArrayList<String>(Arrays.asList("mfx/candyBgm_1.mp3", "mfx/candyBgm_2.mp3", "mfx/music_fail.mp3", "mfx/candyMainBgm_1.mp3", "mfx/music_succ.mp3", "mfx/sound_bonus_time.mp3"));
        // The five combo sounds come from ImagePaths.comboSounds at indexes 0 to 4.
        final ArrayList<String> soundList = new ArrayList<String>(Arrays.asList("mfx/sound_tool_bomb.mp3", "mfx/sound_create.mp3", "mfx/sound_tool_bomb_line.mp3", "mfx/sound_button_clicked.mp3", "mfx/sound_clear_move_stone.mp3", "mfx/sound_clear_stone.mp3", "mfx/sound_dialog_out.mp3", "mfx/sound_starshow.mp3", "mfx/sound_progress_star.mp3", "mfx/sound_clear_box.mp3", "mfx/sound_tool_same.mp3", "mfx/sound_switch.mp3", "mfx/sound_no_swap.mp3", "mfx/sound_target_collect.mp3", "mfx/sound_warning.mp3", "mfx/sound_warn_move.mp3", "mfx/sound_combo.mp3", ImagePaths.comboSounds[0], ImagePaths.comboSounds[1], ImagePaths.comboSounds[2], ImagePaths.comboSounds[3], ImagePaths.comboSounds[4]));
        ResourceManager.getInstance().loadMusics(musicList);
        ResourceManager.getInstance().loadSounds(soundList);
        // Same path as in the sound list, so the click sound is one of the loaded sounds.
        CallbackListener.clickSound = "mfx/sound_button_clicked.mp3";
        AdManager.initAds();
        GameState.soundEnabled = false;
        GameState.homeAdShown = false;
    }
    
    /**
     * Nothing is released here.
     */
    @Override
    public final void dispose() {
    }
}
