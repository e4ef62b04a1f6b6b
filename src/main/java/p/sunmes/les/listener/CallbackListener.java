package p.sunmes.les.listener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.callback.Callback;

/**
 * A click listener that plays the click sound and hands the actor it is attached to to the
 * callback.
 */
public class CallbackListener extends ClickListener {

    /** Sound played on every click; null plays none. */
    public static String clickSound;

    private final Callback<? super Actor> callback;

    public CallbackListener(Callback<? super Actor> callback) {
        this.callback = callback;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (clickSound != null) {
            SoundManager.getInstance().playSound(clickSound);
        }
        callback.call(event.getListenerActor());
    }
}
