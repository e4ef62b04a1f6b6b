/*
 * Counts remaining down by each delta and starts running its queue only on the update after it
 * reaches zero. For example, a 0.5 delay with 0.3 steps runs on the third update.
 */
package com.evvebex.g.scf.data.step;

/**
 * DelayStep
 * [延迟至一定时间后进行下一步]
 */

public final class DelayStep extends ActionStep{

    private float remaining;

    public DelayStep(float delay){
        super("DelayStep");
        this.remaining = delay;
    }

    @Override
    public final void update(float delta) {
        if(remaining <= 0f)
            super.update(delta);
        else this.remaining -= delta;
    }
}
