/*
 * Parses an RSS document with SAX, with this class acting as its own handler. parse resets the
 * entry list and the open entry, then the parser's callbacks fill them. startElement opens an
 * entry on item and clears the text buffer, characters collects text, and endElement copies the
 * trimmed text into the open entry or, at the item's end, appends the entry to the list. Because
 * these fields are shared across callbacks, one instance runs one parse at a time.
 */
package com.nornevio.superheroskinsminecraft.utils;

import com.nornevio.superheroskinsminecraft.models.rss.RSSEntry;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the items of an RSS 2.0 channel; the channel's own title and link are no entry.
 */
public class RSSParser extends DefaultHandler {
    private List<RSSEntry> entries;
    private RSSEntry entry;
    /**
     * Cleared at every start tag and appended to by characters, because SAX may deliver one
     * element's text in several pieces.
     */
    private final StringBuilder text = new StringBuilder();

    /**
     * Returns one entry for each item, in order; malformed XML throws SAXException.
     */
    public List<RSSEntry> parse(InputSource source)
            throws ParserConfigurationException, SAXException, IOException {
        entries = new ArrayList<>();
        entry = null;
        SAXParserFactory.newInstance().newSAXParser().parse(source, this);
        return entries;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("item".equals(qName)) {
            entry = new RSSEntry();
        }
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Outside an item, as for the channel's own title and link, closing tags are ignored.
        if (entry == null) {
            return;
        }
        String value = text.toString().trim();
        // Matched on qName; any other tag inside an item is dropped, and a prefixed name such as
        // media:title does not match.
        switch (qName) {
            case "title":
                entry.setTitle(value);
                break;
            case "link":
                entry.setLink(value);
                break;
            case "description":
                entry.setDescription(value);
                break;
            case "item":
                entries.add(entry);
                entry = null;
                break;
        }
    }
}
