package com.evvebex.scf.element;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.types.ElemType;

// Base class of the elements placed in the boxes.
public class Elem extends Actor {

	// 所属格子
	ElemBox box;
	
	// 内容类型
	ElemType elemType;

	// Whether this elem can be moved from one grid to another
	boolean movable;
	
	// Whether this elem is glowing.
	boolean glowing;
	
	/**
	 * Created lazily by getMoveSequence and added as an action. act drops the reference once that
	 * action is gone, so the next call builds a new sequence.
	 */
	private SequenceAction sequence;
	
	// 表示内容所占据的所有格子
	private Array<ElemBox> path = new Array<ElemBox>();
	
	public final ElemBox getBox() {
		return box;
	}
	
	public final ElemType getElemType() {
		return elemType;
	}
	
	public final Array<ElemBox> getPath() {
		return path;
	}
	
	public boolean isMovable() {
		return movable;
	}
	
	public final void setGlowing(boolean glowing) {
		this.glowing = glowing;
	}
	
	public final SequenceAction getMoveSequence() {
		if (sequence == null) {
			sequence = new SequenceAction();	
			addAction(sequence);
		}
		return sequence;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (sequence != null) {
			// Identity lookup, so only this exact SequenceAction instance keeps the reference
			// alive.
			if (!(hasActions() && getActions().contains(sequence, true))) {
				sequence = null;
			}
		}
	}
	
	@Override
	public String toString() {
		return "{Elem>T[" + elemType + "]H[" + hashCode() + "]}";
	}
	
	// 后面子类要重写的方法
	public int getTargetId() {
		return 0;
	}
	
	public void startPulse() {
		
	}
	
	public void stopPulse() {
		
	}
}
