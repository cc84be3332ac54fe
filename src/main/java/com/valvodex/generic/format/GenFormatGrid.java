package com.valvodex.generic.format;

import java.util.ArrayList;

/**
 * One section of a document read as one list of integers per child row element.
 */
public class GenFormatGrid extends GenFormatArray
{
    private final ArrayList<ArrayList<Integer>> rows = new ArrayList<>();

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        super.endElement(uri, localName, qName);
        rows.add(new ArrayList<>(getCells()));
        getCells().clear();
    }

    public ArrayList<ArrayList<Integer>> getRows()
    {
        return rows;
    }
}
