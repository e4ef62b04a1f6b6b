package com.evvebex.g.scf.core;

import p.sunmes.les.data.Data;

/**
 * Global state shared by all screens. The arrays have no initializer, so they stay null until
 * assigned, and the counts start at 0.
 */
public final class GameState {

    public static int worldIndex; // the world chosen on the level select

    public static int stageIndex; // 章节编号


    // 用户信息
    public static int levelOfWorld; // the level's number within its world

    public static int[] colorTypes; // 本关的颜色种类

    public static int[] colorWeights; // 颜色的生成权重

    public static int[] targetIds; // 关卡目标编号

    public static int[] targetCounts; // 关卡目标数量

    public static int score; // 本关得分

    public static int[] starScores; // 三颗星的分数要求

    // 设置
    public static boolean homeAdShown = false; // the home interstitial was scheduled this run

    public static boolean soundEnabled; // 是否开启音效

    // 剩余步数
    public static final Data moves = new Data();
}
