/*
 * Turns a book.xml stream into a BookEntity in one pass of a pull parser. A component start tag
 * opens the current component, later image and behavior tags attach to it, and its end tag closes
 * it. Image and behavior tags outside a component are ignored. Components are kept in document
 * order, and the decoder keeps no state between calls, so one shared instance serves every book.
 */
package com.wellavo.android.book;

import android.util.Xml;

import com.wellavo.android.model.entity.BehaviorEntity;
import com.wellavo.android.model.entity.BookEntity;
import com.wellavo.android.model.entity.BookInfoEntity;
import com.wellavo.android.model.entity.ComponentEntity;
import com.wellavo.android.model.entity.component.ImageSequenceEntity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads book.xml: {@code <book><bookinfo name=".."/><component id=".." type="imagesequence" x y
 * width height><image>p1.png</image>...<behavior event function target value/></component></book>}.
 */
public class BookDecoder {
	private static final BookDecoder sInstance = new BookDecoder();

	public static BookDecoder getInstance() {
		return sInstance;
	}

	/**
	 * A malformed book (bad XML or a non-numeric position or size) throws IOException, as an
	 * unreadable one does. The stream is closed.
	 */
	public BookEntity decode(InputStream is) throws IOException {
		BookEntity book = new BookEntity();
		// The component open at the parser's position, or null outside any component, so stray
		// behavior tags are skipped.
		ComponentEntity component = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the stream itself.
			parser.setInput(is, null);
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("bookinfo".equals(tag)) {
						book.setBookInfo(new BookInfoEntity(parser.getAttributeValue(null, "name")));
					} else if ("component".equals(tag)) {
						// Any other type, or none, yields a plain ComponentEntity, which collects
						// behaviors but no images.
						component = "imagesequence".equals(parser.getAttributeValue(null, "type"))
								? new ImageSequenceEntity() : new ComponentEntity();
						component.id = parser.getAttributeValue(null, "id");
						// A missing attribute reaches parseInt as null, which throws
						// NumberFormatException and so fails the whole decode.
						component.x = Integer.parseInt(parser.getAttributeValue(null, "x"));
						component.y = Integer.parseInt(parser.getAttributeValue(null, "y"));
						component.width = Integer.parseInt(parser.getAttributeValue(null, "width"));
						component.height = Integer.parseInt(parser.getAttributeValue(null, "height"));
						// Added at the start tag, so the entity already in the list keeps filling
						// as its child tags are read.
						book.getComponents().add(component);
					} else if ("image".equals(tag) && component instanceof ImageSequenceEntity) {
						((ImageSequenceEntity) component).getImagePaths().add(parser.nextText().trim());
					} else if ("behavior".equals(tag) && component != null) {
						BehaviorEntity behavior = new BehaviorEntity();
						behavior.event = parser.getAttributeValue(null, "event");
						behavior.function = parser.getAttributeValue(null, "function");
						behavior.target = parser.getAttributeValue(null, "target");
						behavior.value = parser.getAttributeValue(null, "value");
						component.behaviors.add(behavior);
					}
				} else if (type == XmlPullParser.END_TAG && "component".equals(parser.getName())) {
					component = null;
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException("malformed book.xml", e);
		} catch (NumberFormatException e) {
			throw new IOException("malformed book.xml", e);
		} finally {
			// Runs on every path, including the rethrows above.
			is.close();
		}
		// Checked after parsing, so a book without bookinfo fails even when its components were
		// read; with several bookinfo tags the last one wins.
		if (book.getBookInfo() == null)
			throw new IOException("malformed book.xml: no bookinfo");
		return book;
	}
}
