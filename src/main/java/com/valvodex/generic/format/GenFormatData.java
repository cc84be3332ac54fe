/*
 * Handles SAX events by reading the width and height attributes of any element named puzzle, in
 * any letter case, and ignoring all other elements.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puzzle data: width and height are attributes of the root element.
 */
public class GenFormatData extends DefaultHandler
{
    /**
     * Zero until a puzzle element is seen.
     */
    private int width;
    private int height;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // A later puzzle element overwrites the values; a missing attribute makes parseInt throw
        // and ends the parse.
        if (qName.equalsIgnoreCase("puzzle"))
        {
            width = Integer.parseInt(attributes.getValue("width"));
            height = Integer.parseInt(attributes.getValue("height"));
        }
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
