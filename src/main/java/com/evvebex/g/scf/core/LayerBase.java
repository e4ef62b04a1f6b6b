package com.evvebex.g.scf.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.evvebex.g.scf.layer.AnalyticsEvent;
import com.evvebex.g.scf.ui.Popup;

import p.sunmes.les.manager.StageManager;

/**
 * Hooks of a full-screen layer on LayerManager's stack. They are declared in this package so that
 * LayerManager may call the protected ones; screens extend BaseLayer.
 */
public abstract class LayerBase extends Group implements Disposable {

    /**
     * The popups among this layer's children, rebuilt as a new array whenever the children change,
     * so a loop over it survives a popup removing itself.
     */
    protected Array<Popup> popups = new Array<Popup>();

    private boolean built;

    public LayerBase() {
        setSize(StageManager.stage.getWidth(), StageManager.stage.getHeight());
    }

    /**
     * Called by LayerManager.push. The first call builds the layer, after the subclass' field
     * initialisers have run.
     */
    public void onShow() {
        if (!built) {
            built = true;
            init();
            build();
        }
    }

    public void init() {
    }

    public void build() {
    }

    /**
     * Returns false when the key is consumed, true to hand it to the layer below. The topmost
     * visible popup takes it first and closes if it allows back.
     */
    protected boolean onBackKey() {
        for (int i = popups.size - 1; i >= 0; i--) {
            Popup popup = popups.get(i);
            if (popup.isVisible()) {
                if (popup.allowsBack()) {
                    popup.requestClose();
                }
                return false;
            }
        }
        return onBack();
    }

    protected boolean onBack() {
        return true;
    }

    /**
     * Hands the event to the layer's popups.
     */
    protected void onEvent(AnalyticsEvent event) {
        for (Popup popup : popups) {
            popup.onEvent(event);
        }
    }

    public void back() {
        onBackKey();
    }

    @Override
    public void dispose() {
    }

    @Override
    protected void childrenChanged() {
        Array<Popup> list = new Array<Popup>();
        for (Actor child : getChildren()) {
            if (child instanceof Popup) {
                list.add((Popup) child);
            }
        }
        popups = list;
    }
}
