package com.evvebex.g.scf.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.evvebex.g.scf.layer.AnalyticsEvent;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.manager.StageManager;

/**
 * Base of the dialogs: a group the size of the stage, so it can lay itself out in its constructor.
 */
public class Popup extends Group {

    /**
     * Run by the dialog's close, after it is hidden.
     */
    public VoidCallback hideListener;

    private Callback closeCallback;

    public Popup() {
        setSize(StageManager.stage.getWidth(), StageManager.stage.getHeight());
    }

    public boolean requestClose() {
        if (!canClose()) {
            return false;
        }
        close();
        return true;
    }

    public boolean canClose() {
        return true;
    }

    /**
     * Whether the back key may close this popup.
     */
    public boolean allowsBack() {
        return true;
    }

    public void setCloseCallback(Callback closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Removes the popup, then runs the close callback.
     */
    public void close() {
        remove();
        if (closeCallback != null) {
            closeCallback.call(this);
        }
    }

    public void onEvent(AnalyticsEvent event) {
    }
}
