/*
 * SurfaceView component that shows an image sequence as pages in a cycle. Two threads share its
 * fields: PageLoader loads the bitmap for pageIndex into currentBitmap whenever the index changes,
 * and FlipThread draws that bitmap, fires the page's behaviors and advances pageIndex. play must
 * run before the surface is created, because surfaceCreated reads pagePaths. The volatile running
 * flag stops both loops when the surface is destroyed.
 */
package com.wellavo.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.wellavo.android.controller.BehaviorHelper;
import com.wellavo.android.model.entity.ComponentEntity;
import com.wellavo.android.resource.loader.DrawableLoader;
import com.wellavo.android.util.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class Hor3DFlipperView extends SurfaceView implements
		SurfaceHolder.Callback, com.wellavo.android.view.component.base.ComponentView {
	ComponentEntity book = null;

	/**
	 * Last bitmap FlipThread drew, compared by reference with currentBitmap to tell whether a new
	 * page is ready.
	 */
	Bitmap lastBitmap;
	Bitmap currentBitmap;

	PageLoader pageLoader = new PageLoader(this);
	/**
	 * Image paths set by play; pageIndex wraps within its size.
	 */
	ArrayList pagePaths = null;

	int pageIndex = 0;

	volatile boolean running = true;

	/**
	 * Index PageLoader last loaded. A value of -1 forces a load for any index, 0 included.
	 */
	int lastIndex = -1;

	public Hor3DFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Hor3DFlipperView(Context context, ComponentEntity book) {
		super(context);
		this.book = book;
		setBackgroundColor(Color.TRANSPARENT);
		getHolder().addCallback(this);
	}

	/**
	 * Polls every 50 ms. When pageIndex differs from lastIndex, it loads that path, sized to the
	 * layout width and height, into currentBitmap.
	 */
	class PageLoader extends Thread {
		final Hor3DFlipperView view;

		PageLoader(Hor3DFlipperView view) {
			this.view = view;
		}

		@Override
		public void run() {
			try {
				while (view.running) {
					if (pageIndex != view.lastIndex) {
						lastIndex = pageIndex;
						String pagePath = (String) pagePaths.get(lastIndex);
						view.currentBitmap = DrawableLoader.loadBitmap(
								view.getContext(), pagePath,
								view.getLayoutParams().width,
								view.getLayoutParams().height);
					}
					sleep(50);
				}
			} catch (Exception e) {
				// A loading error ends both loops, because FlipThread also checks running.
				running = false;
			}
		}
	}

	// Runs the behaviors bound to the given page index
	void triggerPageBehaviors(int pageIndex) {
		// A behavior runs when its value, parsed by CommonUtils.parseIntField, equals the page
		// index. All matches run in list order.
		for (com.wellavo.android.model.entity.BehaviorEntity behavior : book.behaviors) {
			if (pageIndex == CommonUtils.parseIntField(behavior.value, 0, -100)) {
				BehaviorHelper.getInstance().executeBehavior(behavior);

			}
		}
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void play() {
		// Casts the entity to ImageSequenceEntity, so play requires that type.
		pagePaths = ((com.wellavo.android.model.entity.component.ImageSequenceEntity) book).getImagePaths();
		PageLoader pageLoader = new PageLoader(this);
		pageLoader.start();
	}

	@Override
	public void setDegree(float degree) {
	}

	@Override
	public void setComposer(com.wellavo.android.view.component.composer.ComponentComposer composer) {

	}

	@Override
	public void load(InputStream stream) {
	}

	@Override
	public void hide() {
		// Hides the view without stopping the threads, then fires the hide event for the entity.
		setVisibility(GONE);
		BehaviorHelper.getInstance()
				.fireEvent(this.book,
						"BEHAVIOR_ON_HIDE");
	}

	@Override
	public void show() {
		setVisibility(VISIBLE);
		BehaviorHelper.getInstance()
				.fireEvent(this.book,
						"BEHAVIOR_ON_SHOW");
	}

	@Override
	public void playAnimation() {
	}

	@Override
	public void stopAnimation() {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setEntity(ComponentEntity book) {

	}

	@Override
	public ComponentEntity getEntity() {
		return book;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Page 0 is drawn at once, then FlipThread takes over drawing. A surface made again after
		// surfaceDestroyed starts the loader again too.
		if (!running) {
			running = true;
			// Resetting lastIndex to -1 makes the new loader load the current page even if
			// pageIndex has not changed.
			lastIndex = -1;
			new PageLoader(this).start();
		}
		pageIndex = 0;
		Bitmap bitmap = DrawableLoader.loadBitmap(getContext(),
				(String) pagePaths.get(pageIndex), getLayoutParams().width, getLayoutParams().height);
		Canvas canvas = getHolder().lockCanvas();
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		getHolder().unlockCanvasAndPost(canvas);
		// A new FlipThread starts on each surface creation and ends when running turns false.
		FlipThread flipThread = new FlipThread(this);
		flipThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Returning true consumes every touch event, so none are passed on.
		return true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; each thread exits at its next loop check.
		running = false;
	}

}
