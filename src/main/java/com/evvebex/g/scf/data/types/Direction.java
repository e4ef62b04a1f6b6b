package com.evvebex.g.scf.data.types;

/**
 * The 8 neighbours of a cell. Up is row + 1, since rows count upward on screen.
 */
public enum Direction {
    Up, Down, Left, Right, LeftUp, LeftDown, RightUp, RightDown;

    /**
     * The orthogonal neighbours: indexes 0 and 2 form the vertical axis, 1 and 3 the horizontal.
     */
    public static final Direction[] CROSS = {Up, Left, Down, Right};
}
