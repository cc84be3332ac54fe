/*
 * Immutable row and column pair; GenModelBoard keeps one per cell index.
 */
package com.valvodex.generic.model;

public class GenModelPosition
{
    private final int row;
    private final int col;

    public GenModelPosition(int row, int col)
    {
        this.row = row;
        this.col = col;
    }

    public int getRow()
    {
        return row;
    }

    public int getCol()
    {
        return col;
    }
}
