/*
 * Fills one CityBookModel from a book detail XML answer, acting as the SAX ContentHandler that
 * DataManager.decodeModel drives. characters appends all text into val. Each endElement then uses
 * val for the closed tag, compared in upper case, and clears it, so the value is the text since
 * the previous closing tag. Known child tags set fields, with URLs prefixed by the download base
 * URL and numbers parsed. The closing BOOK tag then downloads the cover, so mBookID and mCoverUrl
 * must arrive before it. Unknown tags are ignored.
 */
package com.wellavo.bookcity.data;

import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.common.HttpManager;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class BookModelXMLHandler implements ContentHandler
{
    /**
     * The caller's model, written in place; the caller reads the result from it after parsing.
     */
    private CityBookModel  curModel;
    /**
     * Starts empty rather than null, so the first append does not produce the text "null".
     */
    private String val      = "";
    private String tagName  = null;

    BookModelXMLHandler(CityBookModel model)
    {
        curModel = model;
    }


    public void setDocumentLocator(Locator locator)
    {
    }

    public void startDocument() throws SAXException
    {
    }

    public void endDocument() throws SAXException
    {
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
    }

    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    public void startForeheadElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {

    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        tagName = localName;

    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // localName is filled because decodeModel makes the parser namespace aware; the tagName
        // set in startElement is replaced here.
        tagName = localName.toUpperCase(Locale.ENGLISH);
        // Text between tags also accumulates into val, so white space around it is dropped before
        // use; spaces inside names and descriptions stay.
        val = val.trim();
        if (!tagName.equals("BOOK"))
        {
            if (tagName.equals("BOOKID"))
            {
                curModel.mBookID = val;
            }
            else if (tagName.equals("BOOKNAME"))
            {
                curModel.mBookName = val;
            }
            else if (tagName.equals("COVERURL"))
            {
                // Example: with val "covers/12.jpg" the URL is the download base followed by
                // "covers/12.jpg"; the cover file name later takes its extension from this URL.
                curModel.mCoverUrl = Constants.BOOK_DOWNLOAD_BASE_URL + val;
            }
            else if (tagName.equals("DESCRIPTION"))
            {
                curModel.mDescripation = val;
            }
            else if (tagName.equals("CATEGORYID"))
            {
                curModel.mCategory = val;
            }
            else if (tagName.equals("BOOKURL"))
            {
                curModel.mBookUrl = Constants.BOOK_DOWNLOAD_BASE_URL   + val;
            }
            else if (tagName.equals("PUBLISHERNAME"))
            {
                curModel.mPublisherName = val;
            }
            else if (tagName.equals("IPADPRICE"))
            {
                // Text that is not a number, empty text included, throws NumberFormatException;
                // that ends the parse, and decodeModel logs it and returns false, leaving the
                // fields set so far.
                curModel.mPrice = Double.parseDouble(val);
            }
            else if (tagName.equals("COMMENTSUM"))
            {
                // Integer.parseInt fails the same way on empty or non-numeric text.
                curModel.mCommentSum = Integer.parseInt(val);
            }
            else if (tagName.equals("COMMENTLEVEL"))
            {
                curModel.mLevel = Double.parseDouble(val);
            }
            else if (tagName.equals("BOOKAUTHORS"))
            {
                curModel.mAuthor = val;
            }
            else if (tagName.equals("PUBLISHDT"))
            {
                curModel.mPublishDT = val;
            }
            else if (tagName.equals("PREVIEWID"))
            {
                curModel.mTryBookID = val;
            }
            else if (tagName.equals("PREVIEWURL"))
            {
                // Unlike BOOKURL and COVERURL, the preview URL is stored as sent, without the base
                // prefix.
                curModel.mTryBookUrl = val;
            }
        }
        else
        {
            // The cover is stored as the book lists store it.
            String localPath = ModelXMLHandler.localbookbasepath + curModel.mBookID + DataManager.getFileType(curModel.mCoverUrl);
            // The download runs only when this check of localPath against the base folder passes;
            // otherwise mCoverPath keeps its previous value, empty by default.
            if (ModelXMLHandler.isInsideBase(ModelXMLHandler.localbookbasepath, localPath))
            {
                curModel.mCoverPath = HttpManager.downLoadResource(curModel.mCoverUrl, localPath);
            }
        }
        // Reset after every closing tag, BOOK included, so the next field starts from empty text.
        val = "";
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // SAX may deliver one text node in several calls, so the pieces are appended rather than
        // assigned.
        String temp = new String(ch, start, length);
        val += temp;
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    public void skippedEntity(String name) throws SAXException
    {
    }

}
