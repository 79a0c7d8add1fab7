/*
 * Builds the reader screen for an interactive book. onPostCreate picks the book's source and
 * points AssetStreamProvider and AssetConfig at it. It then decodes book.xml with BookDecoder and
 * adds a Hor3DFlipperView for each image sequence at its absolute position. Each view is
 * registered with BehaviorHelper so behaviors can reach it by component id, and onDestroy clears
 * that registry. The source settings are process-wide statics, so they follow the last book
 * opened.
 */
package com.wellavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.wellavo.android.book.BookDecoder;
import com.wellavo.android.common.AssetConfig;
import com.wellavo.android.common.Logger;
import com.wellavo.android.controller.BehaviorHelper;
import com.wellavo.android.model.entity.BookEntity;
import com.wellavo.android.model.entity.ComponentEntity;
import com.wellavo.android.model.entity.component.ImageSequenceEntity;
import com.wellavo.android.resource.loader.AssetStreamProvider;
import com.wellavo.core.view.Hor3DFlipperView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an interactive book: one Hor3DFlipperView per image sequence, placed as book.xml says.
 * With isShelves the book is the unzipped folder in the Intent's data, otherwise the bundled
 * assets folder book/.
 */
@SuppressWarnings("deprecation")
public class WellavoActivity extends Activity {
	protected boolean isShelves;
	private AbsoluteLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new AbsoluteLayout(this);
		setContentView(mLayout);
	}

	/**
	 * Subclasses set isShelves after super.onCreate, so the book loads here, after onCreate.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Set before decoding and before any view is built, because DrawableLoader reads this flag
		// to choose files over assets.
		AssetConfig.loadWithoutContext = isShelves;
		BookEntity book;
		try {
			InputStream is;
			if (isShelves) {
				String folder = getIntent().getData().getPath();
				// The folder becomes the base that resource names are resolved against; setFolder
				// adds the trailing slash if it is missing.
				AssetStreamProvider.getInstance().setFolder(folder);
				is = new FileInputStream(new File(folder, "book.xml"));
			} else {
				AssetStreamProvider.getInstance().setFolder("book/");
				is = getAssets().open("book/book.xml");
			}
			book = BookDecoder.getInstance().decode(is);
		} catch (IOException e) {
			Logger.log("wellavo", "loadBook", e.toString());
			Toast.makeText(this, "无法打开此书", Toast.LENGTH_SHORT).show();
			return;
		}
		setTitle(book.getBookInfo().getName());
		// Components of other types are decoded but get no view here.
		for (ComponentEntity entity : book.getComponents()) {
			if (entity instanceof ImageSequenceEntity) {
				Hor3DFlipperView view = new Hor3DFlipperView(this, entity);
				// The layout params take width and height first, then x and y, all as given in
				// book.xml.
				mLayout.addView(view, new AbsoluteLayout.LayoutParams(entity.width, entity.height, entity.x, entity.y));
				// Registration maps the component id to this view; a later component with the same
				// id replaces it in the map.
				BehaviorHelper.getInstance().register(view);
				view.play();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared registry so the next book's behaviors cannot reach this screen's
		// views.
		BehaviorHelper.getInstance().clear();
		super.onDestroy();
	}
}
