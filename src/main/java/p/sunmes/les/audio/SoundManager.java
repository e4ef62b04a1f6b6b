package p.sunmes.les.audio;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import p.sunmes.les.manager.ResourceManager;

/**
 * Plays the sounds and music loaded by ResourceManager, with one switch for each.
 */
public class SoundManager {

    private static SoundManager instance;

    private boolean musicEnabled = true;
    private boolean soundEnabled = true;
    private String musicPath;
    private Music music;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /** Plays the sound once; nothing when sound is off or the sound is not loaded yet. */
    public void playSound(String path) {
        AssetManager manager = ResourceManager.getInstance().getAssetManager();
        if (soundEnabled && manager.isLoaded(path, Sound.class)) {
            manager.get(path, Sound.class).play();
        }
    }

    /**
     * Makes path the current looping track, stopping the old one. It plays only while music is on,
     * and a track that is already playing goes on undisturbed.
     */
    public void playMusic(String path) {
        AssetManager manager = ResourceManager.getInstance().getAssetManager();
        if (!manager.isLoaded(path, Music.class)) {
            if (!manager.contains(path)) {
                manager.load(path, Music.class);
            }
            manager.finishLoadingAsset(path);
        }
        Music next = manager.get(path, Music.class);
        Music current = getMusic();
        if (current != null && current != next) {
            current.stop();
        }
        musicPath = path;
        music = next;
        next.setLooping(true);
        if (musicEnabled && !next.isPlaying()) {
            next.play();
        }
    }

    /** The current track, or null before the first playMusic (or after the resources went). */
    public Music getMusic() {
        if (music != null) {
            AssetManager manager = ResourceManager.getInstance().getAssetManager();
            if (!manager.isLoaded(musicPath, Music.class) || manager.get(musicPath, Music.class) != music) {
                music = null;
                musicPath = null;
            }
        }
        return music;
    }

    public void pause() {
        Music current = getMusic();
        if (current != null) {
            current.pause();
        }
    }

    public void resume() {
        Music current = getMusic();
        if (current != null && musicEnabled) {
            current.play();
        }
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void enableMusic() {
        musicEnabled = true;
        resume();
    }

    public void disableMusic() {
        musicEnabled = false;
        pause();
    }

    public void enableSound() {
        soundEnabled = true;
    }

    public void disableSound() {
        soundEnabled = false;
    }
}
