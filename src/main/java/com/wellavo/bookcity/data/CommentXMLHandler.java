/*
 * Fills the caller's list as SAX events arrive. Text is buffered in val, and each child end tag
 * copies it into the current CommentModel. The COMMENT end tag appends that model. Tag names match
 * regardless of case.
 */
package com.wellavo.bookcity.data;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a book's comment list. Each COMMENT becomes a CommentModel whose grade starts at
 * 0, so mGrade is always set.
 */
public class CommentXMLHandler extends DefaultHandler {
	private ArrayList<CommentModel> mCommentList;
	private CommentModel curModel;
	private String val = "";

	/**
	 * The list belongs to the caller and is filled in place; the constructor is package-private,
	 * so only this package builds handlers.
	 */
	CommentXMLHandler(ArrayList<CommentModel> commentList) {
		mCommentList = commentList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Upper-casing with Locale.ENGLISH keeps the match stable under locales such as Turkish,
		// where "i" would not become "I".
		if (localName.toUpperCase(Locale.ENGLISH).equals("COMMENT")) {
			curModel = new CommentModel();
			curModel.mGrade = 0.0;
		}
		// Reset at every start tag so only text after the latest tag is kept.
		val = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String tagName = localName.toUpperCase(Locale.ENGLISH);
		if (tagName.equals("COMMENT")) {
			mCommentList.add(curModel);
		} else if (tagName.equals("COMMENTID")) {
			curModel.mID = val;
		} else if (tagName.equals("USERNAME")) {
			curModel.mUserName = val;
		} else if (tagName.equals("COMMENTDESC")) {
			curModel.mContent = val;
		} else if (tagName.equals("COMMENTLEVEL")) {
			// Parsed from the raw text; a non-numeric level throws NumberFormatException out of
			// the parse.
			curModel.mGrade = Double.parseDouble(val);
		} else if (tagName.equals("OBJECTID")) {
			curModel.mBookID = val;
		} else if (tagName.equals("CREATEDT")) {
			curModel.mDate = val;
		}
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text run across several calls, so the pieces are joined.
		val = val + new String(ch, start, length);
	}
}
