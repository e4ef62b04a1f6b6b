package com.evvebex.g.scf.data.types;

/**
 * Diamonds and the five boosters. The booster ids 2..6 follow the item bar, whose slot i holds id
 * i + 2.
 */
public enum ItemType {
    Diamond(1, "dialog/zuanshi.png"),
    StepAppend(2, "element/daoju-jiabu.png"),
    Hammer(3, "element/daoju-chuizi.png"),
    Magic(4, "element/daoju-mofa.png"),
    Switcher(5, "element/daoju-jiaohuan.png"),
    Bomb(6, "element/daoju-zhadan.png");

    private final int itemId;
    private final String picPath;

    ItemType(int itemId, String picPath) {
        this.itemId = itemId;
        this.picPath = picPath;
    }

    public int getItemId() {
        return itemId;
    }

    public String getPicPath() {
        return picPath;
    }

    /**
     * Returns null for an unknown id.
     */
    public static ItemType getItemTypeById(int id) {
        for (ItemType type : values()) {
            if (type.itemId == id) {
                return type;
            }
        }
        return null;
    }
}
