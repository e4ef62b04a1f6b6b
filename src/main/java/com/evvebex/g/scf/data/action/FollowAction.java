/*
 * Moves its target each frame to keep a fixed offset from an anchor actor, and removes the target
 * once the anchor is null or detached.
 */
package com.evvebex.g.scf.data.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 跟随
 */
public final class FollowAction extends Action {

    private Actor anchor;
    private float offsetX,offsetY;

    public void bind(Actor anchor,Actor agent){
        this.anchor = anchor;
        // The offset is anchor minus agent. An anchor at (100,50) and an agent at (80,40) give
        // (20,10), so when the anchor moves to (120,50) the target is placed at (100,40).
        this.offsetX = anchor.getX() - agent.getX();
        this.offsetY = anchor.getY() - agent.getY();
    }

    @Override
    public boolean act(float delta) {
        if(anchor == null || anchor.getParent() == null){
            target.remove();
            return true;
        }

        target.setPosition(anchor.getX() - offsetX,anchor.getY() - offsetY);
        return false;
    }
}
