/*
 * Player progress as a BaseData subclass. It keeps public hash maps for String-keyed counters and
 * labels, stars per level, Data objects by id and integer counts, plus flags for rating, sound,
 * music and one more switch. Sound and music start enabled.
 */
package com.evvebex.g.scf.data;

import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.data.BaseData;
import p.sunmes.les.data.Data;

/**
 * 进度数据
 */
public final class ProgressData extends BaseData {

    public Map<String,Integer> counters = new HashMap<String,Integer>();
    public Map<String,String> labels = new HashMap<String,String>();
    public Map<Integer,Integer> levelStars = new HashMap<Integer, Integer>();
    public Map<Integer,Data> dataById = new HashMap<Integer, Data>();
    public Map<Integer,Integer> counts = new HashMap<Integer,Integer>();

    public boolean rated;
    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean isnaFlag;

    /**
     * A level with nothing stored reads as 0 stars, so "unplayed" and "no stars" look the same.
     */
    public int getStars(int level){
        Integer stars = levelStars.get(level);
        return stars != null ? stars : 0;
    }

}
