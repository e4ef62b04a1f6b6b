package com.evvebex.g.scf.core;

import p.sunmes.les.actor.ParticleActor;

/**
 * Particle effects made from the cached emitters.
 */
public final class Effects {

    /**
     * A new actor on its own copy of the cached emitter. The cache is filled first when it does
     * not hold the path yet, as on the debug start that skips the loading layer.
     */
    public static ParticleActor createParticle(String path) {
        ParticleActor particle = ParticleCache.getEmitter(path);
        if (particle == null) {
            ParticleCache.loadEmitters();
            particle = ParticleCache.getEmitter(path);
        }
        return particle;
    }
}
