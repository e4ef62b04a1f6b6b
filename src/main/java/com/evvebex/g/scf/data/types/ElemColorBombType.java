package com.evvebex.g.scf.data.types;

/**
 * Bomb carried by a color element: Horizon clears its row, Vertical its column, Surround the 8
 * cells around it. No bomb is null.
 */
public enum ElemColorBombType {
    Horizon, Vertical, Surround
}
