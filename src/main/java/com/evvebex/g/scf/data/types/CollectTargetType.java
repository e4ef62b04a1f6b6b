package com.evvebex.g.scf.data.types;

/**
 * Level targets. The ids are the ones data/level.txt and the maps' itemBox rewards use; each
 * collectible's id is the map tile id of the element that yields it.
 */
public enum CollectTargetType {
    Color1(1), Color2(2), Color3(3), Color4(4), Color5(5), Color6(6),
    CollectItem1(101), CollectItem2(102),
    Bread(82), Cake(61), BoxCake(106), ColorBox(41), Honey(103), Monster(81),
    Mask1(121), Mask2(122), UnderBread(141);

    private final int targetId;

    CollectTargetType(int targetId) {
        this.targetId = targetId;
    }

    public int getTargetId() {
        return targetId;
    }

    /**
     * Returns null for an id that is no target.
     */
    public static CollectTargetType getCollectTypeByTargetId(int targetId) {
        for (CollectTargetType type : values()) {
            if (type.targetId == targetId) {
                return type;
            }
        }
        return null;
    }
}
