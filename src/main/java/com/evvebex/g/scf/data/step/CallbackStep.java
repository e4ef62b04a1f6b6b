/*
 * Calls the onStart hook once on the first update, then runs its queue; because update is final,
 * subclasses customise behaviour through onStart.
 */
package com.evvebex.g.scf.data.step;

/**
 * 包含回调方法的步骤
 */

public class CallbackStep extends ActionStep {
    public CallbackStep(String name) {
        super(name);
    }

    private boolean started = false;// 开始过

    public void onStart(){}

    @Override
    public final void update(float delta) {
        if(!started){
            started = true;
            onStart();
        }

        super.update(delta);
    }
}
