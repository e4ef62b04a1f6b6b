/*
 * Parses one level's settings from a string map (id, target pairs, move limit, star requirements,
 * element kinds and their ratios) and exposes them through getters. parse reports success only
 * when the id is non-zero and there are as many ratios as kinds.
 */
package com.evvebex.g.scf.data.level;

import p.sunmes.les.util.TextUtil;

import java.util.List;
import java.util.Map;

import p.sunmes.les.data.Parsable;

/**
 * LevelConfig
 * [关卡配置]
 */

public class LevelConfig implements Parsable {

    private int levelId;
    private int moveLimit;
    private List<int[]> targets;
    private int[] stars;
    private int[] kinds;
    private int[] ratios;

    @Override
    public final boolean parse(Map<String, String> args) {

        levelId = TextUtil.parseInt(args.get("id"),0);
        TextUtil.parseInt(args.get("type"),0);// 关卡类型（读取但不保存）
        targets = TextUtil.parseIntPairs(args.get("target"));
        moveLimit = TextUtil.parseInt(args.get("move"),0);
        stars = TextUtil.parseInts(args.get("star"));
        kinds = TextUtil.parseInts(args.get("cady"));
        ratios = TextUtil.parseInts(args.get("ratio"));

        boolean isOk = true;
        // An id that parses to 0, including the default, fails without any message.
        if(levelId == 0){
            isOk = false;
        }
        else if(ratios.length != kinds.length){
            isOk = false;
            System.err.println("关卡["+levelId+"]配置 存在错误！ 概率和种类数量不匹配！");
        }

        return isOk;
    }
    @Override
    public final int getId() {
        return levelId;
    }

    /** 关卡目标 */
    public final List<int[]> getTargets(){
        return this.targets;
    }

    /** 关卡星级要求 */
    public final int[] getStars(){
        return this.stars;
    }

    /** 关卡种类 */
    public final int[] getKinds(){
        return this.kinds;
    }

    /** 概率 */
    public final int[] getRatios(){
        return this.ratios;
    }

    /** 可执行步数 */
    public final int getMoveLimit(){
        return this.moveLimit;
    }
}
