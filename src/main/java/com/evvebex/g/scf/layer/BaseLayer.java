package com.evvebex.g.scf.layer;

import com.evvebex.g.scf.core.LayerBase;

/**
 * A screen on LayerManager's stack, sized to the stage. Subclasses build in init or build.
 */
public abstract class BaseLayer extends LayerBase {
}
