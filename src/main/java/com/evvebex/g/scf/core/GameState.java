package com.evvebex.g.scf.core;

import p.sunmes.les.data.Data;

/**
 * Global state shared by all screens. The arrays have no initializer, so they stay null until
 * assigned, and the counts start at 0.
 */
public final class GameState {

    public static int levelIndex; // 选择进入的游戏关卡

    public static int stageIndex; // 章节编号


    // 用户信息
    public static int starCount; // 用户星星总数

    public static int[] colorTypes; // 本关的颜色种类

    public static int[] colorWeights; // 颜色的生成权重

    public static int[] targetIds; // 关卡目标编号

    public static int[] targetCounts; // 关卡目标数量

    public static int score; // 本关得分

    public static int[] starScores; // 三颗星的分数要求

    // 设置
    public static boolean musicEnabled = false; // 是否启用背景音乐

    public static boolean soundEnabled; // 是否开启音效

    // 剩余步数
    public static final Data moves = new Data();
}
