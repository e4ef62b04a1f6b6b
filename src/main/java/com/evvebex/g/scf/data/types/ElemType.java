package com.evvebex.g.scf.data.types;

/**
 * Kind of an element on the board; each element class sets its own.
 */
public enum ElemType {
    Color, SuperCandy, Bread, Cake, Icecreams, Honey, ItemBox, Monster
}
