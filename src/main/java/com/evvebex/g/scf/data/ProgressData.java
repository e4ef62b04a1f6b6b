package com.evvebex.g.scf.data;

import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.data.BaseData;
import p.sunmes.les.data.Data;

/**
 * 进度数据
 */
public final class ProgressData extends BaseData {

    /**
     * Mutable maps are exposed directly. Callers must keep keys and values non-null themselves.
     */
    public Map<String,Integer> counters = new HashMap<String,Integer>();
    public Map<String,String> labels = new HashMap<String,String>();
    public Map<Integer,Integer> scores = new HashMap<Integer, Integer>();
    public Map<Integer,Data> dataById = new HashMap<Integer, Data>();
    public Map<Integer,Integer> counts = new HashMap<Integer,Integer>();

    public boolean levelUnlocks;
    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean isnaFlag;

    /**
     * A level with no stored score reads as 0, so "unplayed" and "scored zero" look the same.
     */
    public int getStars(int level){
        Integer score = scores.get(level);
        return score != null ? score : 0;
    }

}
