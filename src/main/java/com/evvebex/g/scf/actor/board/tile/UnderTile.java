package com.evvebex.g.scf.actor.board.tile;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.scf.element.ElemBox;

import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

/**
 * Bread buried under the floor masks. Its picture spans one or more cells from the anchor cell
 * up and to the right, and it is exposed once none of those cells has a mask left.
 */
public final class UnderTile extends Image {

    private Array<ElemBox> covered = new Array<ElemBox>();

    public UnderTile(int kind, ElemBox box) {
        super(Assets.getRegion(TextUtil.format("element/mianbao%d.png", kind + 1)));
        ElemBox[][] grid = box.getGrid();
        int cols = Math.max(1, Math.round(getWidth() / box.getWidth()));
        int rows = Math.max(1, Math.round(getHeight() / box.getHeight()));
        for (int x = box.getCol(); x < box.getCol() + cols && x < grid.length; x++) {
            for (int y = box.getRow(); y < box.getRow() + rows && y < grid[x].length; y++) {
                if (grid[x][y] != null) {
                    covered.add(grid[x][y]);
                }
            }
        }
    }

    public boolean isExposed() {
        for (ElemBox box : covered) {
            if (box.getLayer() != null) {
                return false;
            }
        }
        return true;
    }

    public static int getTargetId() {
        return CollectTargetType.UnderBread.getTargetId();
    }
}
