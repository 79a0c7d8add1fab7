/*
 * Picks the reader activity for a downloaded book from the file type of its download URL and
 * starts it with a file URI of the local copy.
 */
package com.wellavo.book;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wellavo.bookcity.data.DataManager;
import com.wellavo.data.Book;
import com.wellavo.epub.EpubActivity;
import com.wellavo.interbook.InterBookActivity;
import com.wellavo.pdf.PdfActivity;

import java.io.File;

/**
 * 按文件类型打开一本下载完的书。
 */
public class WellavoReadActivity {

	/**
	 * ".epub" and ".pdf" open their reader on the file; anything else is an interactive book
	 * read from its unzipped folder.
	 */
	public static void show(Context context, Book book) {
		String type = DataManager.getFileType(book.downUrl);
		// Base path plus book id, with the extension added for epub and pdf: id 42 with ".pdf"
		// opens localbookbasepath + "42.pdf", while an interactive book opens the folder
		// localbookbasepath + "42".
		String path = DataManager.localbookbasepath + book.bookID;
		Intent intent;
		if (".epub".equals(type)) {
			intent = new Intent(context, EpubActivity.class);
			path += type;
		} else if (".pdf".equals(type)) {
			intent = new Intent(context, PdfActivity.class);
			path += type;
		} else {
			intent = new Intent(context, InterBookActivity.class);
		}
		intent.setData(Uri.fromFile(new File(path)));
		context.startActivity(intent);
	}
}
