package p.sunmes.les.actor;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A label for numbers, such as the moves left.
 */
public class NumberLabel extends Label {

    public NumberLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }
}
