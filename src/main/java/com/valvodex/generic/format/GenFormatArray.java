package com.valvodex.generic.format;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A section of a document read as one list of all its integers.
 */
public class GenFormatArray
{
    private boolean isParsing;
    private final StringBuilder text = new StringBuilder();
    private final ArrayList<Integer> cells = new ArrayList<>();

    public void startParse(Attributes attributes)
    {
        isParsing = true;
    }

    public void endParse()
    {
        readNumbers();
        isParsing = false;
    }

    public boolean getIsParsing()
    {
        return isParsing;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        readNumbers();
    }

    public void endElement(String uri, String localName, String qName)
    {
        readNumbers();
    }

    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    public ArrayList<Integer> getCells()
    {
        return cells;
    }

    // Element boundaries end a number, so text is read at each of them.
    private void readNumbers()
    {
        for (String number : text.toString().trim().split("\\s+"))
        {
            if (!number.isEmpty())
            {
                cells.add(Integer.valueOf(number));
            }
        }
        text.setLength(0);
    }
}
