/*
 * Finds possible swap-to-match moves on a board of ElemBox cells stored as boxes[col][row]. Each
 * of the sixteen shared patterns names two cells by their offset from a base cell, which of the
 * three cells is the anchor, and the direction the anchor swaps in. matches checks that all three
 * cells hold Color elements and that the anchor and its neighbour can move. matchesSameColor also
 * requires all three to share one color index. Both methods write the cells into a buffer that
 * getMatched exposes.
 */
package com.evvebex.g.scf.data;

import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.types.Direction;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.ElemBox;

/**
 * Match pattern.
 */
public final class MatchPattern {

    // 3消的各种类型 (dx1,dy1,dx2,dy2,锚定点,交换方向)
    public final static Array<MatchPattern> patterns = new Array<MatchPattern>();
    static {
        patterns.addAll(
                new MatchPattern(-1,1,-1,2,0,Direction.Left),
                new MatchPattern(-1,1,0,2,1,Direction.Right),
                new MatchPattern(0,1,-1,2,2,Direction.Right),
                new MatchPattern(0,1,0,3,2, Direction.Down),
                new MatchPattern(0,2,0,3,0,Direction.Up),
                new MatchPattern(0,1,1,2,2,Direction.Left),
                new MatchPattern(1,1,0,2,1,Direction.Left),
                new MatchPattern(1,1,1,2,0,Direction.Right),
                new MatchPattern(1,1,2,1,0,Direction.Up),
                new MatchPattern(1,1,2,0,1,Direction.Down),
                new MatchPattern(1,0,2,1,2,Direction.Down),
                new MatchPattern(1,0,3,0,2,Direction.Left),
                new MatchPattern(2,0,3,0,0,Direction.Right),
                new MatchPattern(1,0,2,-1,2,Direction.Up),
                new MatchPattern(1,-1,2,-1,0,Direction.Down),
                new MatchPattern(1,-1,2,0,1,Direction.Up));
    }

    private int dx1, dy1;       // 基于相对位置的偏移   click => match[0](base) => match[1](dx1,dy1) => match[2](dx2,dy2)
    private int dx2, dy2;
    /**
     * An index from 0 to 2 into matched. For example, (0,1,0,3,2,Down) takes the base at (c,r),
     * then (c,r+1) and (c,r+3), and anchors on (c,r+3).
     */
    private int anchorIndex;    // 锚定点
    private Direction direction;

    /**
     * Every call on this shared instance reuses this buffer, so getMatched reflects only the
     * latest call. After a false return caused by the bound check, it still holds cells from an
     * earlier call.
     */
    private ElemBox[] matched = new ElemBox[3]; // 符合的ElemBox

    private MatchPattern(int dx1, int dy1, int dx2, int dy2, int anchorIndex, Direction direction){
        this.dx1 = dx1;
        this.dy1 = dy1;
        this.dx2 = dx2;
        this.dy2 = dy2;

        this.anchorIndex = anchorIndex;
        this.direction = direction;
    }

    public ElemBox[] getMatched(){ return this.matched; }
    public int getAnchorIndex(){return  this.anchorIndex; }

    /**
     * 检查矩阵布局是否匹配
     * @param box 需要检查的
     * @return 是否匹配
     */
    public boolean matches(ElemBox[][] boxes, ElemBox box) {
        if (box == null || box.getElem() == null || box.getElem().getElemType() != ElemType.Color)
            return false;

        int col1 = box.getCol() + dx1; int row1 = box.getRow() + dy1;
        int col2 = box.getCol() + dx2; int row2 = box.getRow() + dy2;
        // cols and rows come from the array shape, so boxes must have at least one column. A base
        // in column 0 with dx1 of -1 gives col1 of -1 and fails the bound check.
        int cols = boxes.length;
        int rows = boxes[0].length;
        if (col1 < 0 || col1 >= cols || row1 < 0 || row1 >= rows
                || col2 < 0 || col2 >= cols || row2 < 0 || row2 >= rows)
            return false;

        matched[0] = box;
        matched[1] = boxes[col1][row1];
        matched[2] = boxes[col2][row2];

        // 判断一下是否可产生消除
        ElemBox mb;
        // matched[0] was already checked as a Color element above, so the loop starts at 1.
        for(int i=1;i<matched.length;i++){
            mb = matched[i];
            if(mb == null || mb.getElem() == null || mb.getElem().getElemType() != ElemType.Color){
                return false;
            }
        }

        ElemBox anchor = matched[anchorIndex];
        ElemBox neighbor = anchor.getNeighbor(direction);
        // Returns true only when the anchor's element is movable and the anchor has a neighbour in
        // the given direction whose element exists and is movable. The anchor's element is known
        // to be non-null from the checks above.
        return !(!anchor.getElem().isMovable() || neighbor == null
                || neighbor.getElem() == null || !neighbor.getElem().isMovable());
    }

    /**
     * 检查匹配上的元素是否有相同图标
     * @param boxes 所有元素box合集
     * @param box 进行比较的box
     * @return 是否存在一个图标3消
     */
    public boolean matchesSameColor(ElemBox[][] boxes, ElemBox box) {
        if (box == null || box.getElem() == null || box.getElem().getElemType() != ElemType.Color)
            return false;

        // The cast assumes every Color-typed element is a ColorBombElem; any other class here
        // throws ClassCastException.
        ColorBombElem baseElem = (ColorBombElem)box.getElem();

        int col1 = box.getCol() + dx1; int row1 = box.getRow() + dy1;
        int col2 = box.getCol() + dx2; int row2 = box.getRow() + dy2;
        int cols = boxes.length;
        int rows = boxes[0].length;

        if (col1 < 0 || col1 >= cols || row1 < 0 || row1 >= rows
                || col2 < 0 || col2 >= cols || row2 < 0 || row2 >= rows)
            return false;


        matched[0] = box;
        matched[1] = boxes[col1][row1];
        matched[2] = boxes[col2][row2];

        // 判断一下是否可产生消除
        ElemBox mb;
        ColorBombElem currentElem;
        for(int i=1;i<matched.length;i++){
            mb = matched[i];
            if(mb == null || mb.getElem() == null || mb.getElem().getElemType() != ElemType.Color)
                return false;

            currentElem = (ColorBombElem)mb.getElem();
            // A single differing color index rejects the pattern, so all three cells must share
            // the base cell's color.
            if(currentElem.getColorIndex() != baseElem.getColorIndex())
                return false;
        }

        ElemBox anchor = matched[anchorIndex];
        ElemBox neighbor = anchor.getNeighbor(direction);
        return !(!anchor.getElem().isMovable() || neighbor == null
                || neighbor.getElem() == null || !neighbor.getElem().isMovable());
    }
}
