/*
 * Collects keyword texts in document order into a list the caller owns; duplicates and empty
 * keywords are kept.
 */
package com.wellavo.bookcity.data;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the hot keyword list: each KEYWORD's text is added to the caller's list.
 */
public class KeyWordsXMLHandler extends DefaultHandler {
	private ArrayList<String> mKeyWordList;
	private String val = "";

	KeyWordsXMLHandler(ArrayList<String> keyWordList) {
		mKeyWordList = keyWordList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset per element, so a parent's text never mixes into a child's.
		val = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.toUpperCase(Locale.ENGLISH).equals("KEYWORD")) {
			// Drops whitespace and line breaks left around the text by the XML layout.
			mKeyWordList.add(val.trim());
		}
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Joins text that SAX delivers in several pieces.
		val = val + new String(ch, start, length);
	}
}
