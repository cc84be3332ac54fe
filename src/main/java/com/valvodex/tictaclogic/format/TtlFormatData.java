/*
 * Parses a SAX-driven puzzle document into two parts: a flat list of cell values and a grid of
 * rows. Each callback first runs the base handler. A source or placement tag, matched without
 * regard to case, starts or ends its own sub-parser. Nested elements and character data go to
 * whichever sub-parser is active, with source checked first. Both sub-parsers are rebuilt at each
 * document start, and the getters read their results once parsing is done.
 */
package com.valvodex.tictaclogic.format;

import com.valvodex.generic.format.GenFormatArray;
import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatGrid;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TtlFormatData extends GenFormatData
{
    private GenFormatArray source;
    private GenFormatGrid placement;

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();

        // New parsers for each document keep a reused handler from mixing cells from an earlier
        // parse into this one.
        source = new GenFormatArray();
        placement = new GenFormatGrid();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (qName.equalsIgnoreCase("source"))
        {
            source.startParse(attributes);
        }
        else if (qName.equalsIgnoreCase("placement"))
        {
            placement.startParse(attributes);
        }
        else
        {
            // Only one sub-parser receives a nested element; if both report parsing, source takes
            // it and placement sees nothing.
            if (source.getIsParsing())
            {
                source.startElement(uri, localName, qName, attributes);
            }
            else if (placement.getIsParsing())
            {
                placement.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if (qName.equalsIgnoreCase("source"))
        {
            source.endParse();
        }
        else if (qName.equalsIgnoreCase("placement"))
        {
            placement.endParse();
        }
        else
        {
            if (source.getIsParsing())
            {
                source.endElement(uri, localName, qName);
            }
            else if (placement.getIsParsing())
            {
                placement.endElement(uri, localName, qName);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // Text outside both sections reaches only the base handler.
        if (source.getIsParsing())
        {
            source.characters(ch, start, length);
        }
        else if (placement.getIsParsing())
        {
            placement.characters(ch, start, length);
        }
    }

    /**
     * Valid only after startDocument has run, since the parsers are created there.
     */
    public ArrayList<Integer> getSource()
    {
        return source.getCells();
    }

    /**
     * Returns the grid rows in document order; the board reads them indexed by row and then by
     * column.
     */
    public ArrayList<ArrayList<Integer>> getPlacement()
    {
        return placement.getRows();
    }
}
