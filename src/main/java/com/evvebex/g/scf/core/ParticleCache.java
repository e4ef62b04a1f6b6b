/*
 * Loads one particle emitter definition into a static map keyed by its file path, and hands out a
 * new ParticleActor around the cached emitter on request. getEmitter returns null until
 * loadEmitters has stored that path.
 */
package com.evvebex.g.scf.core;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.manager.ResourceManager;

/**
 * 缓存效果
 */

public final class ParticleCache {

    private static Map<String, ParticleEmitter> emitters = new HashMap<String, ParticleEmitter>();

    /**
     * The key is the full path, such as "pe/littleLight.p"; any other string gives null.
     */
    public static ParticleActor getEmitter(String path) {
        ParticleEmitter emitter = emitters.get(path);
        return emitter == null ? null : new ParticleActor(emitter);
    }

    public static void loadEmitters() {
            String path = "pe/littleLight" + ".p";
            BufferedReader reader = ResourceManager.file(path).reader(256);
            if (reader == null) {
                return;
            }
            try {
                emitters.put(path, new ParticleEmitter(reader));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }
}
