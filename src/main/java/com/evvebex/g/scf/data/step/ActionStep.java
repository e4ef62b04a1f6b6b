/*
 * Tree of steps driven by repeated update calls. Each step owns a queue of child steps that run
 * one at a time, and a nextStep chain whose steps follow it in whatever queue it sits in. A step
 * is finished once its queue drains during an update. Subclasses wait on time, actors or a
 * callback before running their queue.
 */
package com.evvebex.g.scf.data.step;

import com.badlogic.gdx.utils.Array;

/**
 * 动作步骤
 */
public class ActionStep {
    public boolean finished = false;        // 完成

    private String name;                    //name of Step
    private ActionStep nextStep;            // 单项步骤下一个
    private Array<ActionStep> queue = new Array<ActionStep>();  // 步骤队列

    public ActionStep(String name){
        this.name = name;
    }

    public final void addStep(ActionStep step){
        this.queue.add(step);
        if(finished)
            this.finished = false;
    }

    public void update(float delta){
        boolean isAllDone = true;
        // 依次处理队列中的步骤
        ActionStep step;
        // Only the head step runs. If it finishes in this call, it is replaced by its nextStep and
        // the loop continues, so several steps can complete in one frame. An empty queue finishes
        // immediately.
        while(queue.size > 0){
            step = queue.get(0);
            if(step.finished){
                queue.removeIndex(0);
                if(step.nextStep != null)
                    queue.insert(0,step.nextStep);
                continue;
            }

            step.update(delta);
            if(!step.finished){
                isAllDone = false;
                break;
            }

            queue.removeIndex(0);
            if(step.nextStep != null)
                queue.insert(0,step.nextStep);
        }

        this.finished = isAllDone;
    }

    // 返回后续链上的最后一个步骤
    public final ActionStep getLast(){
        ActionStep root = this;
        ActionStep currentLink = this.nextStep;
        if(this.nextStep != null){
            int time = 0;
            do{
                // Stops after 10000 links, so a cyclic chain throws instead of looping forever.
                if(time >= 10000){
                    throw new RuntimeException("DEAD LOOP!");
                }

                time++;
                root = currentLink;
                currentLink = currentLink.nextStep;
            }while(currentLink != null);
        }

        return root;
    }

    /** 插入下一个步骤 */
    public final ActionStep insertNext(ActionStep step){
        if(step == null)
            return this.nextStep;

        // Splices in the whole chain of step: this→X combined with S→T becomes this→S→T→X.
        ActionStep root = step.getLast();
        ActionStep backup = this.nextStep;
        this.nextStep  = step;
        root.nextStep = backup;

        return this.nextStep;
    }

    @Override
    public String toString(){
        return name;
    }
}
