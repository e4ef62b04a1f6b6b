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

    public static int[] levelScores; // 每关最高分数

    public static int[] levelStars; // 每关星星数

    public static int[] levelUnlocks; // 关卡解锁状态

    public static int[] levelTimes;

    public static int coinCount; // 用户银币总数

    public static int[] itemCounts; // 道具数量

    // 设置
    public static boolean musicEnabled = false; // 是否启用背景音乐

    public static boolean soundEnabled; // 是否开启音效

    // 本地数据
    public static final Data gameData = new Data();
}
