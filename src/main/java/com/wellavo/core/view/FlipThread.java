/*
 * Background loop that draws each newly loaded page bitmap onto the view's surface, runs that
 * page's behaviors, then steps pageIndex forward or backward with wraparound, pausing 300 ms per
 * flip. It shares fields with the view and its loader thread, which loads the bitmap for whatever
 * index this sets.
 */
package com.wellavo.core.view;

import android.graphics.Canvas;
import android.graphics.Paint;

class FlipThread extends Thread {
	final Hor3DFlipperView view;
	private boolean reverse = false;

	FlipThread(Hor3DFlipperView view) {
		this.view = view;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	@Override
	public void run() {
		try {
			while (view.running) {
				// Draws only once the loader has stored a bitmap other than the one last drawn.
				if (view.currentBitmap != null
						&& view.lastBitmap != view.currentBitmap) {
					Canvas canvas = view.getHolder().lockCanvas();
					canvas.drawBitmap(view.currentBitmap, 0, 0, new Paint());
					view.getHolder().unlockCanvasAndPost(canvas);
					view.triggerPageBehaviors(view.pageIndex);

					view.lastBitmap = view.currentBitmap;
					// With 5 paths, going in reverse from 0 gives 4, and going forward from 4
					// gives 0.
					if (reverse) {
						if (view.pageIndex == 0)
							view.pageIndex = view.pagePaths.size() - 1;
						else
							view.pageIndex--;
					} else {
						if (view.pageIndex < view.pagePaths.size() - 1)
							view.pageIndex++;
						else
							view.pageIndex = 0;
					}
					sleep(300);
				}
			}
		} catch (Exception e) {
			// Any failure, interrupted sleep included, clears the shared flag and so ends the
			// loader's loop too.
			view.running = false;
		}
	}
}
