/*
 * Handles SAX events by setting solved from the solved attribute of any element named save, in any
 * letter case.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puzzle save: solved is an attribute of the root element.
 */
public class GenFormatSave extends DefaultHandler
{
    private boolean solved;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (qName.equalsIgnoreCase("save"))
        {
            // parseBoolean is true only for the text true in any case; a missing attribute gives
            // false.
            solved = Boolean.parseBoolean(attributes.getValue("solved"));
        }
    }

    public boolean isSolved()
    {
        return solved;
    }
}
