// Stand-in for the bookstore server the app talks to, which can't be had: a small HTTP server over
// the catalog in stubs/data. Port 8080 answers every endpoint of phenix.Constants in the XML that
// the app's handlers parse, computed from the catalog and the request; port 80 serves stubs/data/files.
package bookstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookstoreServer {

	private static final String DATA = "stubs/data";
	private static final String API = "/bookstore/bookandroidphone/";
	// columns of books.tsv; categories.tsv has CATAGORYID, CATAGORYCODE, CATAGORYNAME, CATAGORYPARENTID (0: top level)
	private static final int ID = 0, NAME = 1, AUTHOR = 2, PUBLISHER = 3, CAT = 4, PRICE = 5, DATE = 6, URL = 7, PREVIEWID = 8, PREVIEWFILE = 9, DESC = 10;

	private final String mHost;
	private final List<String[]> mBooks = read("books.tsv");
	private final List<String[]> mCategories = read("categories.tsv");
	private final List<String[]> mAds = read("ads.tsv");
	private final List<String[]> mKeywords = read("keywords.txt");
	// book id -> comments {COMMENTID, USERNAME, COMMENTDESC, COMMENTLEVEL, OBJECTID, CREATEDT}
	private final Map<String, List<String[]>> mComments = new HashMap<String, List<String[]>>();
	private int mCommentCount = 0;
	private HttpServer mApi, mFiles;
	private ExecutorService mExecutor;

	private BookstoreServer(String host) {
		mHost = host;
	}

	public static void main(String[] args) throws InterruptedException {
		BookstoreServer server = start();
		System.out.println("bookstore stand-in on " + server.mHost + ":8080 (API) and :80 (files)");
		Thread.currentThread().join();
	}

	public static BookstoreServer start() {
		BookstoreServer server = new BookstoreServer(System.getProperty("bookstore.host", "127.0.0.1"));
		try {
			server.mExecutor = Executors.newFixedThreadPool(4);
			server.mApi = HttpServer.create(new InetSocketAddress(server.mHost, 8080), 0);
			server.mApi.createContext("/", server::handleApi);
			server.mApi.setExecutor(server.mExecutor);
			server.mFiles = HttpServer.create(new InetSocketAddress(server.mHost, 80), 0);
			server.mFiles.createContext("/", server::handleFile);
			server.mFiles.setExecutor(server.mExecutor);
		} catch (IOException e) {
			server.stop();
			throw new UncheckedIOException(e);
		}
		server.mApi.start();
		server.mFiles.start();
		return server;
	}

	public void stop() {
		if (mApi != null)
			mApi.stop(0);
		if (mFiles != null)
			mFiles.stop(0);
		mExecutor.shutdownNow();
	}

	private static List<String[]> read(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#"))
					rows.add(line.split("\t", -1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	private void handleFile(HttpExchange ex) throws IOException {
		File file = new File(DATA + "/files", ex.getRequestURI().getPath());
		if (!file.isFile())
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, Files.readAllBytes(file.toPath()));
	}

	private void handleApi(HttpExchange ex) throws IOException {
		String xml = answer(ex);
		if (xml == null) {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			send(ex, 200, xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The XML answer, or null for an unknown path or book. */
	private String answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> raw = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), raw);
		if ("POST".equals(ex.getRequestMethod()))
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), raw);
		int start = intParam(raw, "start", 0);
		int size = intParam(raw, "pageSize", 10);

		if (path.equals(API + "getTopBar.wellavo")) {
			StringBuilder sb = new StringBuilder("<TOPBAR>");
			for (String[] ad : mAds)
				sb.append("<IMAGE>").append(tag("URL", ad[1])).append(tag("IMAGETYPE", "1")).append(tag("BOOKID", ad[2])).append(tag("TOPBARID", ad[0])).append("</IMAGE>");
			return sb.append("</TOPBAR>").toString();
		} else if (path.equals(API + "getHotReferenceListForFlip.wellavo")) {
			return bookList(mBooks, start, size);
		} else if (path.equals(API + "getBookListByCatagoryCodeForFlipPage.wellavo")) {
			String[] cat = category(1, param(raw, "categoryCode"));
			return bookList(cat == null ? new ArrayList<String[]>() : booksOf(cat), start, size);
		} else if (path.equals(API + "getCatagoryList.wellavo")) {
			StringBuilder sb = new StringBuilder("<CATAGORYLIST>");
			for (String[] parent : mCategories) {
				if (!parent[3].equals("0"))
					continue;
				sb.append("<CATAGORY>").append(categoryFields(parent)).append("<CHILDLIST>");
				for (String[] child : mCategories) {
					if (child[3].equals(parent[0]))
						sb.append("<CATAGORY>").append(categoryFields(child)).append("</CATAGORY>");
				}
				sb.append("</CHILDLIST></CATAGORY>");
			}
			return sb.append("</CATAGORYLIST>").toString();
		} else if (path.equals(API + "getBookByID.wellavo")) {
			String[] book = book(param(raw, "bookID"));
			return book == null ? null : bookXml(new StringBuilder(), book).toString();
		} else if (path.equals(API + "getRefList.wellavo")) {
			String[] book = book(param(raw, "bookID"));
			if (book == null)
				return null;
			List<String[]> same = new ArrayList<String[]>(), others = new ArrayList<String[]>();
			for (String[] b : mBooks) {
				if (b != book)
					(topCategory(b[CAT]).equals(topCategory(book[CAT])) ? same : others).add(b);
			}
			List<String[]> related = same.isEmpty() ? others : same;
			return bookList(related, 0, related.size());
		} else if (path.equals(API + "search.wellavo")) {
			// the key is Base64 taken raw from the query: '+' stays '+'
			String key = raw.containsKey("key") ? new String(Base64.getDecoder().decode(raw.get("key")), StandardCharsets.UTF_8) : "";
			List<String[]> found = new ArrayList<String[]>();
			for (String[] b : mBooks) {
				if (b[NAME].contains(key) || b[AUTHOR].contains(key) || b[DESC].contains(key))
					found.add(b);
			}
			return bookList(found, start, size);
		} else if (path.equals(API + "getHotKeywordList.wellavo")) {
			StringBuilder sb = new StringBuilder("<KEYWORDLIST>");
			for (String[] k : mKeywords)
				sb.append(tag("KEYWORD", k[0]));
			return sb.append("</KEYWORDLIST>").toString();
		} else if (path.equals("/home/getCommentsByObjectID.wellavo")) {
			List<String[]> comments = comments(param(raw, "objectID"));
			StringBuilder sb = new StringBuilder("<COMMENTLIST>");
			synchronized (this) {
				int from = Math.min(Math.max(start, 0), comments.size());
				for (String[] c : comments.subList(from, from + Math.min(Math.max(size, 0), comments.size() - from))) {
					sb.append("<COMMENT>").append(tag("COMMENTID", c[0])).append(tag("USERNAME", c[1])).append(tag("COMMENTDESC", c[2]))
							.append(tag("COMMENTLEVEL", c[3])).append(tag("OBJECTID", c[4])).append(tag("CREATEDT", c[5])).append("</COMMENT>");
				}
			}
			return sb.append("</COMMENTLIST>").toString();
		} else if (path.equals("/home/comments/addComment.wellavo")) {
			String id = param(raw, "objectID");
			if (book(id) == null)
				return null;
			String level = param(raw, "commentLevel");
			synchronized (this) {
				mCommentCount++;
				comments(id).add(new String[] { Integer.toString(mCommentCount), param(raw, "userName"), param(raw, "commentDesc"), level, id, LocalDate.now().toString() });
			}
			return "<RESULT>1</RESULT>";
		}
		return null;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null)
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	private static String param(Map<String, String> raw, String name) {
		String value = raw.get(name);
		return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	private static int intParam(Map<String, String> raw, String name, int def) {
		String value = param(raw, name);
		return value.isEmpty() ? def : Integer.parseInt(value);
	}

	private String[] book(String id) {
		for (String[] b : mBooks) {
			if (b[ID].equals(id))
				return b;
		}
		return null;
	}

	/** The category whose column col equals value, or null. */
	private String[] category(int col, String value) {
		for (String[] c : mCategories) {
			if (c[col].equals(value))
				return c;
		}
		return null;
	}

	private String topCategory(String catId) {
		String[] cat = category(0, catId);
		return cat == null || cat[3].equals("0") ? catId : cat[3];
	}

	/** Books in this category or, for a parent, in its children. */
	private List<String[]> booksOf(String[] cat) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] b : mBooks) {
			if (b[CAT].equals(cat[0]) || topCategory(b[CAT]).equals(cat[0]))
				list.add(b);
		}
		return list;
	}

	private synchronized List<String[]> comments(String bookId) {
		List<String[]> list = mComments.get(bookId);
		if (list == null) {
			list = new ArrayList<String[]>();
			mComments.put(bookId, list);
		}
		return list;
	}

	private String bookList(List<String[]> books, int start, int size) {
		int from = Math.min(Math.max(start, 0), books.size());
		int end = from + Math.min(Math.max(size, 0), books.size() - from);
		StringBuilder sb = new StringBuilder("<BOOKLIST>").append(tag("END", Integer.toString(end))).append(tag("BOOKSUM", Integer.toString(books.size())));
		for (String[] b : books.subList(from, end))
			bookXml(sb, b);
		return sb.append("</BOOKLIST>").toString();
	}

	private StringBuilder bookXml(StringBuilder sb, String[] b) {
		int sum;
		double levels = 0;
		synchronized (this) {
			List<String[]> comments = comments(b[ID]);
			sum = comments.size();
			for (String[] c : comments)
				levels += Double.parseDouble(c[3]);
		}
		sb.append("<BOOK>").append(tag("BOOKID", b[ID])).append(tag("BOOKNAME", b[NAME])).append(tag("COVERURL", "covers/" + b[ID] + ".png"))
				.append(tag("DESCRIPTION", b[DESC])).append(tag("CATEGORYID", b[CAT])).append(tag("BOOKURL", b[URL]))
				.append(tag("PUBLISHERNAME", b[PUBLISHER])).append(tag("PREVIEWID", b[PREVIEWID]))
				.append(tag("PREVIEWURL", b[PREVIEWFILE].isEmpty() ? "" : "http://" + mHost + "/" + b[PREVIEWFILE]))
				.append(tag("COMMENTSUM", Integer.toString(sum))).append(tag("COMMENTLEVEL", String.format(Locale.ROOT, "%.1f", sum == 0 ? 0 : levels / sum)))
				.append(tag("BOOKAUTHORS", b[AUTHOR])).append(tag("PUBLISHDT", b[DATE])).append(tag("IPADPRICE", b[PRICE]));
		return sb.append("</BOOK>");
	}

	private static String categoryFields(String[] c) {
		return tag("CATAGORYID", c[0]) + tag("CATAGORYCODE", c[1]) + tag("CATAGORYNAME", c[2]) + tag("CATAGORYPARENTID", c[3]);
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
