package p.sunmes.les.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import p.sunmes.les.action.Task;

/**
 * A dot of a row where one is selected, e.g. a page indicator. A click runs the task, which
 * decides whether to select.
 */
public class ToggleDot extends Group {

    private final Image off, on;
    private boolean selected;

    public ToggleDot(Image off, Image on, final Task onClick) {
        this.off = off;
        this.on = on;
        setSize(off.getWidth(), off.getHeight());
        addActor(off);
        addActor(on);
        on.setVisible(false);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    /** Selects this dot and deselects the other dots of the same parent. */
    public void select() {
        if (getParent() != null) {
            for (Actor sibling : getParent().getChildren()) {
                if (sibling instanceof ToggleDot && sibling != this) {
                    ((ToggleDot) sibling).show(false);
                }
            }
        }
        show(true);
    }

    private void show(boolean selected) {
        this.selected = selected;
        on.setVisible(selected);
        off.setVisible(!selected);
    }
}
