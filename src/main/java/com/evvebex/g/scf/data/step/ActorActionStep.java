/*
 * Holds while any listed actor that still has a parent is running actions, then runs its queue
 * through the base update.
 */
package com.evvebex.g.scf.data.step;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * ActorActionStep
 * [行动步骤(并行)]
 */

public final class ActorActionStep extends ActionStep{

    private Array<Actor> actors;    // target中有动作的话就等待
    private boolean paused = false;

    public ActorActionStep(Array<Actor> targets){
        super("ActorActionStep");
        this.actors = targets;
    }

    /**
     * 若还有角色在执行动作，则保持未完成状态等待
     * 否则正常处理
     */
    @Override
    public final void update(float delta) {
        if(actors != null){
            for(Actor target : actors){
                if(target.hasActions() && target.getParent() != null){
                    finished = false;
                    return;
                }
            }
            super.update(delta);
            return;
        }

        // 没有角色时队列推进两次
        super.update(delta);
        super.update(delta);
    }

}
