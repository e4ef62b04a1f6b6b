/*
 * Holds game-wide static settings: boolean switches that other code can flip at runtime, the
 * diamond item id read from ItemType, and fixed arrays of tile ids grouped by tile kind.
 */
package com.evvebex.g.scf.data;

import com.evvebex.g.scf.data.types.ItemType;

/**
 * [游戏系统常量配置]
 */

public final class GameConfig {

    public static boolean testLevel = false;
    public static boolean debug = false;
    public static boolean unlockAll = false;
    public static boolean firstRun = false;
    public static boolean devBuild = false;

    public static final int diamondItemId = ItemType.Diamond.getItemId(); // 钻石的id
    /**
     * Each array lists the ids of one tile kind; the arrays are final, but their elements can
     * still be changed.
     */
    public static final int[] colorTileIds = new int[]{1, 2, 3, 4, 5, 6};

    public static final int[] cakeTileIds = new int[]{61, 62, 63, 64, 65};
    public static final int[] icecreamTileIds = new int[]{101, 102};
    public static final int[] itemBoxTileIds = new int[]{104, 105};
    public static final int[] maskTileIds = new int[]{121, 122};
    public static final int[] underTileIds = new int[]{141,162,164};
    public static final int[] upperTileIds = new int[]{41, 42};

}
