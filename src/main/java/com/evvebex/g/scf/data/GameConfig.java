package com.evvebex.g.scf.data;

import com.evvebex.g.scf.data.types.ItemType;

/**
 * [游戏系统常量配置]
 */

public final class GameConfig {

    /**
     * Mutable globals shared by every user of this class.
     */
    public static boolean flagA = false;
    public static boolean flagB = false;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean flagE = false;

    /**
     * Read from ItemType once, when this class loads, so later changes to the enum value need a
     * restart.
     */
    public static final int diamondItemId = ItemType.Diamond.getItemId(); // 钻石的id
    public static final int[] basicItemIds = new int[]{1, 2, 3, 4, 5, 6};

    /**
     * Fixed item id groups; the arrays are public and mutable.
     */
    public static final int[] groupAIds = new int[]{61, 62, 63, 64, 65};
    public static final int[] groupBIds = new int[]{101, 102};
    public static final int[] groupCIds = new int[]{104, 105};
    public static final int[] groupDIds = new int[]{121, 122};
    public static final int[] groupEIds = new int[]{141,162,164};
    public static final int[] groupFIds = new int[]{41, 42};

}
