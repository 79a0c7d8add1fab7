/*
 * Parses one of several server XML feeds with SAX into model objects, downloading the images that
 * ad, banner, book and book-image records name into folders on external storage. The constructor
 * fixes the feed type, and startElement and endElement dispatch on it to a per-feed pair of
 * handlers. A start tag creates the current model, characters accumulates element text in val, and
 * a recognised end tag trims that text and stores it into a field of the current model before val
 * is cleared. A record's closing tag triggers its download and appends the result to the caller's
 * list, which is filled in place while the parse runs.
 */
package com.wellavo.bookcity.data;

import android.os.Environment;

import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.common.HttpManager;
import com.wellavo.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ModelXMLHandler implements ContentHandler {

	/**
	 * Selects which start/end handler pair runs; set once in the constructor and compared against
	 * the MODEL_ constants below.
	 */
	private int mModelType = 0;
	/**
	 * True while inside a CHILDLIST element, so CATAGORY tags build child categories instead of
	 * parents; a single flag, so only one level of nesting is tracked.
	 */
	private boolean isChildCategory = false;

	public static int MODEL_AD = 1001;
	public static int MODEL_BANNER = 1002;
	public static int MODEL_CITYBOOK = 1003;
	public static int MODEL_CATEGORY = 1004;
	public static int MODEL_BOOK_IMG = 1006;
	/**
	 * Record being built between its opening and closing tag; the end handlers cast it to their
	 * own model type.
	 */
	private Object curModel;
	/**
	 * Download folders are fixed once, when the class loads, from the external storage root at
	 * that time.
	 */
	public static String localFlipbasepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/moueecitiy/flipad/";
	public static String localfixbasepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/moueecitiy/fixad/";
	public static String localbookbasepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/moueecitiy/book/";
	private ArrayList<Object> mModelList;
	private CategoryModel parentCategory, childCategory;

	private String val = "";
	private String tagName = null;
	private String mBookID;

	/**
	 * Paging values read from the END and BOOKSUM elements of a book feed; they keep these
	 * defaults if the feed omits them, and the caller reads them after the parse.
	 */
	public int endIndex = -1;
	public int sum = 999999;

	/**
	 * For MODEL_BOOK_IMG the list must arrive holding the book ID as a String at index 0; it is
	 * taken out and the list is cleared, then refilled with the local paths of downloaded images.
	 */
	ModelXMLHandler(ArrayList<Object> modelList, int modelType) {
		this.mModelList = modelList;
		this.mModelType = modelType;
		if (modelType == MODEL_BOOK_IMG) {
			mBookID = (String) modelList.get(0);
			modelList.clear();
		}
	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {

	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Stored as the raw local name here; each start helper upper-cases it for its comparison,
		// while endElement stores it already upper-cased.
		tagName = localName;
		if (mModelType == MODEL_AD) {
			startForeheadElement(uri, localName, qName, attributes);
		} else if (mModelType == MODEL_BANNER) {
			startBannerElement(uri, localName, qName, attributes);
		} else if (mModelType == MODEL_CITYBOOK) {
			startBookElement(uri, localName, qName, attributes);
		} else if (mModelType == MODEL_CATEGORY) {
			startCategoryElement(uri, localName, qName, attributes);
		}
	}

	public void startForeheadElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (tagName.toUpperCase(Locale.ENGLISH).equals("IMAGE")) {
			curModel = new ADModel();
		}
	}

	public void startBannerElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (tagName.toUpperCase(Locale.ENGLISH).equals("IMAGE")) {
			curModel = new BannerModel();
		}
	}

	public void startBookElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (tagName.toUpperCase(Locale.ENGLISH).equals("BOOK")) {
			curModel = new CityBookModel();
		}
	}

	public void startCategoryElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (tagName.toUpperCase(Locale.ENGLISH).equals("CHILDLIST")) {
			isChildCategory = true;
		} else if (tagName.toUpperCase(Locale.ENGLISH).equals("CATAGORY")) {
			if (isChildCategory) {
				childCategory = new CategoryModel();
			} else {
				parentCategory = new CategoryModel();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		// Trims white space around the text before any field is set; spaces inside names and
		// descriptions stay.
		val = val.trim();
		if (mModelType == MODEL_AD) {
			endForeHeadElement(uri, localName, qName);
		} else if (mModelType == MODEL_BANNER) {
			endBannerElement(uri, localName, qName);
		} else if (mModelType == MODEL_CITYBOOK) {
			endBookElement(uri, localName, qName);
		} else if (mModelType == MODEL_CATEGORY) {
			endCategoryElement(uri, localName, qName);
		} else if (mModelType == MODEL_BOOK_IMG) {
			endBookImgElement(uri, localName, qName);
		}
		// Cleared after every end tag, so text of one element never carries into the next field.
		val = "";
	}

	public void endBookImgElement(String uri, String localName, String qName) throws SAXException {
		if (tagName.equals("FILEPATH")) {
			String imgPath = Constants.BOOK_DOWNLOAD_BASE_URL + "/" + val;
			// Files go under book/<bookID>/FILEPATH/ with the element text as the file name.
			String localPath = localbookbasepath + mBookID + "/FILEPATH/" + val + DataManager.getFileType(uri);
			if (StringUtils.isEmpty(imgPath)) {
			} else if (!isInsideBase(localbookbasepath, localPath)) {
				localPath = null;
			} else {
				localPath = HttpManager.downLoadResource(imgPath, localPath);
			}
			if (!StringUtils.isEmpty(localPath)) {
				mModelList.add(localPath);
			}
		}
		val = "";
	}

	public void endForeHeadElement(String uri, String localName, String qName) throws SAXException {
		ADModel cur = (ADModel) curModel;

		// Image text is only downloaded when a URL was given, and the record is kept only if the
		// download returned a non-empty local path, so a failed download drops the ad.
		if (tagName.equals("IMAGE")) {// 结束表示一个产品结束 表示一个产品进入另一个Model)
			if (StringUtils.isEmpty(cur.mImgUrl)) {
			} else {
				// Named after the top bar ID plus the type DataManager.getFileType derives from
				// the image URL.
				String localPath = localFlipbasepath + cur.mTopBarID + DataManager.getFileType(cur.mImgUrl);
				if (isInsideBase(localFlipbasepath, localPath)) {
					cur.mImgPath = HttpManager.downLoadResource(cur.mImgUrl, localPath);
				}
			}
			if (!StringUtils.isEmpty(cur.mImgPath)) {
				mModelList.add(curModel);
			}
		} else if (tagName.equals("URL")) {
			cur.mImgUrl = Constants.BOOK_DOWNLOAD_BASE_URL + val;
		} else if (tagName.equals("IMAGETYPE")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// escapes the parse.
			cur.mImgType = Integer.parseInt(val);
		} else if (tagName.equals("BOOKID")) {
			cur.mBookID = val;
		} else if (tagName.equals("TOPBARID")) {
			cur.mTopBarID = val;
		}
	}

	public void endBannerElement(String uri, String localName, String qName) throws SAXException {
		BannerModel cur = (BannerModel) curModel;
		if (tagName.equals("IMAGE")) {// 结束表示一个产品结束 表示一个产品进入另一个Model)
			if (StringUtils.isEmpty(cur.mImgUrl)) {
			} else {
				// Banner files are named after the ad ID and kept in the fixad folder.
				String localPath = localfixbasepath + cur.mAdID + DataManager.getFileType(cur.mImgUrl);
				if (isInsideBase(localfixbasepath, localPath)) {
					cur.mImgPath = HttpManager.downLoadResource(cur.mImgUrl, localPath);
				}
			}
			if (!StringUtils.isEmpty(cur.mImgPath)) {
				mModelList.add(curModel);
			}
		} else if (tagName.equals("URL")) {
			cur.mImgUrl = Constants.BOOK_DOWNLOAD_BASE_URL + val;
		} else if (tagName.equals("TYPE")) {
			cur.mImgType = Integer.parseInt(val);
		} else if (tagName.equals("BOOKID")) {
			cur.mBookID = val;
		} else if (tagName.equals("ADID")) {
			cur.mAdID = val;
		}
	}

	public void endBookElement(String uri, String localName, String qName) throws SAXException {
		CityBookModel cur = (CityBookModel) curModel;
		// Unlike ads and banners, a book is added whatever the cover download returns.
		if (tagName.equals("BOOK")) {// 结束表示一个产品结束 表示一个产品进入另一个Model)
			String localPath = localbookbasepath + cur.mBookID + DataManager.getFileType(cur.mCoverUrl);
			if (isInsideBase(localbookbasepath, localPath)) {
				cur.mCoverPath = HttpManager.downLoadResource(cur.mCoverUrl, localPath);
			}
			mModelList.add(curModel);
		} else if (tagName.equals("BOOKID")) {
			cur.mBookID = val;
		} else if (tagName.equals("BOOKNAME")) {
			cur.mBookName = val;
		} else if (tagName.equals("COVERURL")) {
			cur.mCoverUrl = Constants.BOOK_DOWNLOAD_BASE_URL + val;
		} else if (tagName.equals("DESCRIPTION")) {
			cur.mDescripation = val;
		} else if (tagName.equals("CATEGORYID")) {
			cur.mCategory = val;
		} else if (tagName.equals("BOOKURL")) {
			cur.mBookUrl = Constants.BOOK_DOWNLOAD_BASE_URL + val;
		} else if (tagName.equals("PUBLISHERNAME")) {
			cur.mPublisherName = val;
		} else if (tagName.equals("END")) {
			// END and BOOKSUM describe the whole page, so they set handler fields rather than the
			// current book.
			endIndex = Integer.parseInt(val);
		} else if (tagName.equals("BOOKSUM")) {
			sum = Integer.parseInt(val);
		} else if (tagName.equals("PREVIEWID")) {
			cur.mTryBookID = val;
		} else if (tagName.equals("PREVIEWURL")) {
			// The preview URL is stored as sent, without the download base prefix used for the
			// cover and book URLs.
			cur.mTryBookUrl = val;
		} else if (tagName.equals("COMMENTSUM")) {
			cur.mCommentSum = Integer.parseInt(val);
		} else if (tagName.equals("COMMENTLEVEL")) {
			cur.mLevel = Double.parseDouble(val);
		} else if (tagName.equals("BOOKAUTHORS")) {
			cur.mAuthor = val;
		} else if (tagName.equals("PUBLISHDT")) {
			cur.mPublishDT = val;
		} else if (tagName.equals("IPADPRICE")) {
			cur.mPrice = Double.parseDouble(val);
		}
	}

	public void endCategoryElement(String uri, String localName, String qName) throws SAXException {
		CategoryModel curCat;
		// The target is chosen before the tag is examined, so while inside CHILDLIST, fields go to
		// the child built by the last CATAGORY start.
		if (isChildCategory) {
			curCat = childCategory;
		} else {
			curCat = parentCategory;
		}
		if (tagName.toUpperCase(Locale.ENGLISH).equals("CHILDLIST")) {
			isChildCategory = false;
		} else if (tagName.equals("CATAGORY")) {
			if (isChildCategory) {
				// A closing CATAGORY inside CHILDLIST attaches the child to the open parent;
				// outside it the finished parent goes to the result list.
				parentCategory.childList.add(childCategory);
			} else {
				mModelList.add(parentCategory);
			}
		} else if (tagName.equals("CATAGORYID")) {
			curCat.mCatID = val;
		} else if (tagName.equals("CATAGORYCODE")) {
			curCat.mCatCode = val;
		} else if (tagName.equals("CATAGORYNAME")) {
			curCat.mName = val;

		} else if (tagName.equals("CATAGORYPARENTID")) {
			curCat.mParentCat = val;

		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String temp = new String(ch, start, length);
		// SAX may split one element's text over several calls, so pieces are appended and only
		// used at the end tag.
		val = val + temp;
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	/**
	 * Compares canonical forms, which resolve "." and ".." segments and links, and requires the
	 * path to lie strictly below base: with base ".../book/", ".../book/42.jpg" passes while
	 * ".../book" itself or ".../book/../x" fails. Any IOException counts as outside.
	 */
	static boolean isInsideBase(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
