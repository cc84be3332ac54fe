/*
 * Reads a save as GenFormatSave does and also gathers every integer inside the source element into
 * one list through a GenFormatArray. Each SAX event goes to the parent first and then to the array
 * only while it is parsing, so the solved flag and the source numbers come from one pass.
 */
package com.valvodex.tictaclogic.format;

import com.valvodex.generic.format.GenFormatArray;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TtlFormatSave extends GenFormatSave
{
    private GenFormatArray source;

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        // A new array per document, so a reused handler carries no numbers over; before any parse,
        // source is null and getSource throws.
        source = new GenFormatArray();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Child elements of source are forwarded because their boundaries end one number and start
        // the next.
        if (qName.equalsIgnoreCase("source"))
        {
            source.startParse(attributes);
        }
        else if (source.getIsParsing())
        {
            source.startElement(uri, localName, qName, attributes);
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
        else if (source.getIsParsing())
        {
            source.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        if (source.getIsParsing())
        {
            source.characters(ch, start, length);
        }
    }

    public ArrayList<Integer> getSource()
    {
        // Empty when the document had no source element.
        return source.getCells();
    }
}
