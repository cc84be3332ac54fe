/*
 * Holds an integer board with cells 0 for empty, 1 for O and 2 for X. It fills the solution,
 * initial and current cell arrays from parsed puzzle data and a save. It then records a placement
 * value for each grid position and counts the solved cells.
 */
package com.valvodex.tictaclogic.model;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;
import com.valvodex.generic.model.GenModelBoard;
import com.valvodex.tictaclogic.format.TtlFormatData;
import com.valvodex.tictaclogic.format.TtlFormatSave;

import java.util.ArrayList;

public class TtlModelBoard extends GenModelBoard<Integer>
{
    public static final int TTL_CELL_EMPTY = 0;
    public static final int TTL_CELL_O = 1;
    public static final int TTL_CELL_X = 2;

    @Override
    public void init(GenFormatData data, GenFormatSave save)
    {
        super.init(data, save);
        initCells(data, save);
    }

    @Override
    public Integer nullValue()
    {
        // Integer.MIN_VALUE cannot clash with the cell values 0, 1 and 2.
        return Integer.MIN_VALUE;
    }

    @Override
    public Integer emptyValue()
    {
        return TTL_CELL_EMPTY;
    }

    //====================================================================================================
    // TtlModelBoard private methods
    //====================================================================================================

    private void initCells(GenFormatData data, GenFormatSave save)
    {
        TtlFormatData fmtData = (TtlFormatData) data;
        TtlFormatSave fmtSave = (TtlFormatSave) save;

        // Casting null succeeds, so this check still catches absent inputs; the arrays are then
        // left as the base init set them.
        if (fmtData == null || fmtSave == null)
        {
            return;
        }

        cellsSolutionArray.addAll(fmtData.getSource());

        // Only negative source values are kept as givens; every other value starts empty, so
        // source [-1, 2, 0] gives initial [-1, 0, 0].
        for (Integer x : fmtData.getSource())
            if(x<0)
                cellsInitialArray.add(x);
            else
                cellsInitialArray.add(emptyValue());


        // A solved save wins over stored progress, and an empty save source falls back to the
        // initial givens.
        if (fmtSave.isSolved())
        {
            cellsCurrentArray.addAll(cellsSolutionArray);
        }
        else if (fmtSave.getSource().size() > 0)
        {
            cellsCurrentArray.addAll(fmtSave.getSource());
        }
        else
        {
            cellsCurrentArray.addAll(cellsInitialArray);
        }

        // Placement must have at least height rows of width entries, or get throws
        // IndexOutOfBoundsException.
        for (int row = 0; row < fmtData.getHeight(); ++row)
        {
            ArrayList<Integer> placementRow = fmtData.getPlacement().get(row);
            for (int col = 0; col < fmtData.getWidth(); ++col)
            {
                setCellIndex(placementRow.get(col), row, col);
            }
        }

        // Runs last because it depends on the current cells filled above.
        calculateSolvedCellsCount();
    }
}
