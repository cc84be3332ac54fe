/*
 * Base of a puzzle board over cells of type T, kept in three parallel lists of solution, initial
 * and current values indexed by cell. init takes the size from the puzzle data and allocates one
 * position slot per cell; subclasses fill the lists and call setCellIndex to map each index to its
 * row and column.
 */
package com.valvodex.generic.model;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;

public abstract class GenModelBoard<T>
{
    /**
     * Entries at the same index describe the same cell.
     */
    protected final ArrayList<T> cellsSolutionArray = new ArrayList<>();
    protected final ArrayList<T> cellsInitialArray = new ArrayList<>();
    protected final ArrayList<T> cellsCurrentArray = new ArrayList<>();

    private int colsCount;
    private int rowsCount;
    private GenModelPosition[] cellsPositions = new GenModelPosition[0];

    public void init(GenFormatData data, GenFormatSave save)
    {
        // With no data the board has zero cells.
        colsCount = data == null ? 0 : data.getWidth();
        rowsCount = data == null ? 0 : data.getHeight();
        cellsPositions = new GenModelPosition[colsCount * rowsCount];
    }

    public abstract T nullValue();

    public abstract T emptyValue();

    protected void setCellIndex(int index, int row, int col)
    {
        cellsPositions[index] = new GenModelPosition(row, col);
    }

    /** @return the number of cells whose current value is the solution. */
    public int calculateSolvedCellsCount()
    {
        int count = 0;
        // Stops at the shorter list, so a partly filled current list counts only its cells; equals
        // on T decides a match.
        for (int i = 0; i < cellsCurrentArray.size() && i < cellsSolutionArray.size(); i++)
        {
            if (cellsCurrentArray.get(i).equals(cellsSolutionArray.get(i)))
            {
                count++;
            }
        }
        return count;
    }

    public int getCellsCount()
    {
        return cellsPositions.length;
    }

    public T getCellCurrent(int index)
    {
        // An index past the end of the current list returns nullValue().
        return index < cellsCurrentArray.size() ? cellsCurrentArray.get(index) : nullValue();
    }

    public GenModelPosition getCellPosition(int index)
    {
        // Null until setCellIndex has filled that index.
        return cellsPositions[index];
    }

    public int getColsCount()
    {
        return colsCount;
    }

    public int getRowsCount()
    {
        return rowsCount;
    }
}
